/*
 * Loads reading color schemes from two sources and keeps a per-scheme page background color in a
 * shared preferences store named back_page_color. Bundled schemes come from numbered asset
 * folders, and their cfg.ini lines are read in a fixed order. User schemes come from a scheme.ini
 * inside a folder under SettingScheme in app storage. Loading a bundled scheme also writes its
 * background color into the store, and an init flag stops loadDefaultColors from rewriting those
 * colors once they are set. getCurrentColor gives image schemes their stored color and other
 * schemes the reading settings' back color with a fixed alpha.
 */
package com.tormelin.bookread.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;

import com.tormelin.bookread.ColorPickerView;
import com.tormelin.bookread.ReaderApp;
import com.tormelin.bookread.lib.util.LogUtil;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.bookread.util.SchemeKeyUtil;
import com.tormelin.commonlib.storage.StorageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

import prefs.PreferenceStore;

public class ColorSchemeLoader {

	/**
	 * Asset folders are named by a 1-based index under this directory, for example
	 * TextBackImage/1/cfg.ini.
	 */
	private static final String ASSET_DIR = "TextBackImage/";

	public static final String KEY_BACK_PAGE_COLOR = "back_page_color";
	/**
	 * Key of a flag in the same store as the scheme colors; the value 1 means the bundled schemes'
	 * colors have already been written.
	 */
	public static final String KEY_BACK_PAGE_COLOR_INIT = "back_page_color_init";
	
	public static final int TYPE_PLAIN = 0;
	public static final int TYPE_IMAGE = 1;
	
	/**
	 * These are packed ARGB ints; getCurrentColor picks one by night mode as the fallback when no
	 * color is stored for an image scheme.
	 */
	public static final int DEFAULT_COLOR_DAY = 0xa0fbfbe3;
	public static final int DEFAULT_COLOR_NIGHT = 0xb5222222;
	
	/**
	 * This is the number of bundled asset schemes; the loops run folder indices 1 through this
	 * value.
	 */
	private static final int SCHEME_COUNT = 2;
	
	private ColorSchemeLoader(){}
	
	public static int parseColor(String strColor) {
		// DEFAULT_COLOR_DAY is passed to BitmapUtil as the fallback argument.
		return BitmapUtil.parseColor(strColor, DEFAULT_COLOR_DAY);
	}
	
	public static void markDefaultsInitialized(){
		SharedPreferences pref = PreferenceStore.instance.getPreferences(KEY_BACK_PAGE_COLOR, Context.MODE_PRIVATE);
		// commit writes synchronously, so a later loadDefaultColors call sees the flag at once and
		// returns early.
		pref.edit().putInt(KEY_BACK_PAGE_COLOR_INIT, 1).commit();
	}
	
	public static int getCurrentColor(){
		int backColor = ReadSettings.getInstance().getBackColor();
		String schemeName = ReadSettings.getInstance().getSchemeName();
		// An empty stored name falls back to BitmapUtil's default name only for loading the
		// scheme; the preference lookup below still uses the stored name as it is.
		ColorScheme v = loadSchemeByName(BitmapUtil.isEmpty(schemeName) ? BitmapUtil.getDefaultSchemeName() : schemeName);
		int nvalue;
		if(v != null && v.getType() == TYPE_IMAGE){
			SharedPreferences pref = PreferenceStore.instance.getPreferences(KEY_BACK_PAGE_COLOR, Context.MODE_PRIVATE);
			int defVal = ReadSettings.getInstance().isNightMode() ? DEFAULT_COLOR_NIGHT : DEFAULT_COLOR_DAY;
			// This reads the color saved under the scheme name by saveSchemeColor or
			// loadDefaultColors; a missing entry yields the night or day default.
			nvalue = pref.getInt(schemeName, defVal);
			if(nvalue == DEFAULT_COLOR_DAY || nvalue == DEFAULT_COLOR_NIGHT){
				LogUtil.debug("%%  *** topic: default back page color by '" + schemeName + "'!!! ***");
			}
		}else{
			// Keeps the RGB of the settings color and forces alpha 0xa0. For example, 0xFF336699
			// becomes 0x00336699 | 0xa0000000 = 0xa0336699. The & binds tighter than |, so no
			// parentheses are needed.
			nvalue = backColor & 0x00FFFFFF | 0xa0000000;
		}
		LogUtil.debug("%%  *** schemeName: " + nvalue);
		return nvalue;
	}
	
	/**
	 * The first three comma-separated parts are 0 to 1 fractions for red, green and blue, scaled
	 * by 256 and capped at 255. For example, 0.5,0.25,1.0 gives 128, 64, and 256 capped to 255.
	 * Fewer than three parts throw, and the caller's catch absorbs the error.
	 */
	private static int toRgbColor(String []split){
		String ss = split[0];
		String rr = split[1];
		String gg = split[2];
		int r = Math.min(255, (int) (Float.parseFloat(ss) * 256.0F));
		int g = Math.min(255, (int) (Float.parseFloat(rr) * 256.0F));
		int b = Math.min(255, (int) (Float.parseFloat(gg) * 256.0F));
		return Color.rgb(r, g, b); 
	}
	
	public static void loadDefaultColors(){
		SharedPreferences pref = PreferenceStore.instance.getPreferences(KEY_BACK_PAGE_COLOR, Context.MODE_PRIVATE);
		// Any stored value other than 1 counts as not yet done, including the DEFAULT_COLOR_DAY
		// returned when the key is missing.
		int isInited = pref.getInt(KEY_BACK_PAGE_COLOR_INIT, DEFAULT_COLOR_DAY);
		if(isInited == 1)
			return;
		
		// One editor collects every scheme's color, and they are committed together with the flag
		// at the end.
		SharedPreferences.Editor editor = pref.edit();
		for (int i = 1; i <= SCHEME_COUNT; i++) {
			
			BufferedReader reader = null;
			try {
				String cfgFile = ASSET_DIR + i + "/cfg.ini";
				
				AssetManager am = ReaderApp.getAppContext().getAssets();
			
				reader = new BufferedReader(new InputStreamReader(am.open(cfgFile)));
				String line = null;
				
				// In cfg.ini the first line is ignored and the second holds the name after '='.
				// The third is skipped, and the fourth holds the background color after '='.
				reader.readLine();
				line = reader.readLine();
				// The key is the name passed through SchemeKeyUtil.encodeKey, while
				// loadSchemeFromAssets saves under the plain name.
				String name = SchemeKeyUtil.getInstance().encodeKey(line.substring(line.indexOf("=") + 1));
				line = reader.readLine();
				line = reader.readLine();
				String strBackColor = line.substring(line.indexOf("=") + 1);
				// The literal text null selects the day default instead of being parsed.
				int backColor = "null".equals(strBackColor) ? DEFAULT_COLOR_DAY : ColorSchemeLoader.parseColor(strBackColor);
				editor.putInt(name, backColor);
				
			}catch (Exception e) {
				// A missing or short cfg.ini skips only that scheme; the loop goes on and the flag
				// is still set.
				LogUtil.debug(e);
			}finally{
				if(reader != null){
					try {
						reader.close();
						reader = null;
					} catch (Exception e) {
						LogUtil.error(e);
					}
				}
			}
			
		}
		// This is set even when some schemes failed, so later calls do not retry them.
		editor.putInt(KEY_BACK_PAGE_COLOR_INIT, 1);
		editor.commit();
	}

	/**
	 * The result is never null; any field the asset parse did not reach keeps ColorScheme's own
	 * default.
	 */
	public static ColorScheme loadScheme(int fileIndex) {
		ColorScheme settingScheme = new ColorScheme();
		loadSchemeFromAssets(settingScheme, fileIndex);
		return settingScheme;
	}

	public static ColorScheme readSchemeFile(File file) {
		// This returns null only when the folder is null or missing; otherwise a scheme comes back
		// however far parsing got.
		if (file == null || !file.exists())
			return null;

		ColorScheme settingScheme = new ColorScheme();
		// The folder path itself is stored on the scheme, and scheme.ini is then looked up inside
		// that folder.
		String path = file.getAbsolutePath();
		settingScheme.setPath(path);
		path += "/scheme.ini";
		RandomAccessFile schemeFile = null;
		try {
			// Mode "r" opens scheme.ini read-only; if none exists the open throws and the scheme
			// keeps only its path. RandomAccessFile.readLine turns
			// each byte into one char.
			schemeFile = new RandomAccessFile(new File(path), "r");
			// Each value is cut at a fixed character offset, so the text before it must keep its
			// exact length. The type then decides whether the second line is an image path or a
			// plain back color.
			settingScheme.setType(Integer.parseInt(schemeFile.readLine().substring(15)));
			if(settingScheme.getType() == TYPE_IMAGE){
				settingScheme.setImagePath(schemeFile.readLine().substring(20));
            }else{
            	settingScheme.setBackColor(Integer.parseInt(schemeFile.readLine().substring(16)));
            }
			// The scheme's name is the folder name, not a value from the file.
			settingScheme.setName(file.getName());
			settingScheme.setTextColor(Integer.parseInt(schemeFile.readLine().substring(10)));
			settingScheme.setLineSpacing(Integer.parseInt(schemeFile.readLine().substring(9)));
			settingScheme.setParagraphSpacing(Integer.parseInt(schemeFile.readLine().substring(11)));
			settingScheme.setPageMarginTop(Integer.parseInt(schemeFile.readLine().substring(9)));
			settingScheme.setPageMarginBottom(Integer.parseInt(schemeFile.readLine().substring(9)));
			// In the three font lines, the literal text null becomes a Java null.
			String tempData = schemeFile.readLine().substring(9);
			if (!tempData.equals("null")) {
				settingScheme.setFontName(tempData);
			} else {
				settingScheme.setFontName(null);
			}
			tempData = schemeFile.readLine().substring(14);
			if (!tempData.equals("null")) {
				settingScheme.setFontFile(tempData);
			} else {
				settingScheme.setFontFile(null);
			}
			tempData = schemeFile.readLine().substring(11);
			if (!tempData.equals("null")) {
				settingScheme.setFontStyle(tempData);
			} else {
				settingScheme.setFontStyle(null);
			}
			settingScheme.setUpdateTime(Long.parseLong(schemeFile.readLine().substring(11)));
			// The fontStyleName line is optional. If this line has that 14-character key, its
			// value is taken and the next line is read. Otherwise the same line is reused as the
			// first shadow coordinate.
			String fontStyleName = schemeFile.readLine();
			if (!TextUtils.isEmpty(fontStyleName) && fontStyleName.contains("fontStyleName=")) {
				try {
					settingScheme.setFontStyleName(fontStyleName.substring(14));
				}catch (Exception e){
				}
				fontStyleName = schemeFile.readLine();
			}
			// A shadow coordinate or offset line that is null at end of file, empty or the text
			// null uses ColorPickerView.DEFAULT_VALUE; every value then goes through
			// Float.parseFloat.
			String x1 = ColorPickerView.DEFAULT_VALUE;
			if (!TextUtils.isEmpty(fontStyleName) && !fontStyleName.equalsIgnoreCase("null")) {
				x1 = fontStyleName.substring(7);
			}
			String y1 = ColorPickerView.DEFAULT_VALUE;
			String x1str = schemeFile.readLine();
			if (!TextUtils.isEmpty(x1str) && !x1str.equalsIgnoreCase("null")) {
				y1 = x1str.substring(7);
			}
			String x2 = ColorPickerView.DEFAULT_VALUE;
			String y1str = schemeFile.readLine();
			if (!TextUtils.isEmpty(y1str) && !y1str.equalsIgnoreCase("null")) {
				x2 = y1str.substring(13);
			}
			String y2 = ColorPickerView.DEFAULT_VALUE;
			String x2str = schemeFile.readLine();
			if (!TextUtils.isEmpty(x2str) && !x2str.equalsIgnoreCase("null")) {
				y2 = x2str.substring(13);
			}

			PointF[] shadowPoints = new PointF[2];
			shadowPoints[0] = new PointF(Float.parseFloat(x1), Float.parseFloat(y1));
			shadowPoints[1] = new PointF(Float.parseFloat(x2), Float.parseFloat(y2));
			settingScheme.setShadowPoints(shadowPoints);

			String dxStr = ColorPickerView.DEFAULT_VALUE;
			String dx = schemeFile.readLine();
			if (!TextUtils.isEmpty(dx) && !dx.equalsIgnoreCase("null")) {
				dxStr = dx.substring(12);
			}

			String dyStr = ColorPickerView.DEFAULT_VALUE;
			String dy = schemeFile.readLine();
			if (!TextUtils.isEmpty(dy) && !dy.equalsIgnoreCase("null")) {
				dyStr = dy.substring(18);
			}
			float dxFloat = Float.parseFloat(dxStr);
			float dyFloat = Float.parseFloat(dyStr);
			settingScheme.setShadowOffset(new float[] { dxFloat, dyFloat });

			// Each of the four edge colors is the text after the first '=', parsed as a signed
			// int. A missing line throws here and leaves the remaining edge colors unset.
			String shadowTopColor = schemeFile.readLine();
			int shadowTopColorInt = Integer.parseInt(shadowTopColor.substring(shadowTopColor.indexOf("=") + 1));
			settingScheme.setTopColor(shadowTopColorInt);
			String shadowBottomColor = schemeFile.readLine();
			int shadowBottomColorInt = Integer.parseInt(shadowBottomColor.substring(shadowBottomColor.indexOf("=") + 1));
			settingScheme.setBottomColor(shadowBottomColorInt);
			String shadowLeftColor = schemeFile.readLine();
			int shadowLeftColorInt = Integer.parseInt(shadowLeftColor.substring(shadowLeftColor.indexOf("=") + 1));
			settingScheme.setLeftColor(shadowLeftColorInt);
			String shadowRightColor = schemeFile.readLine();
			int shadowRightColorInt = Integer.parseInt(shadowRightColor.substring(shadowRightColor.indexOf("=") + 1));
			settingScheme.setRightColor(shadowRightColorInt);

		} catch (Exception e) {
			// a partly read scheme is still returned
		} finally {
			if(schemeFile != null) {
				try {
					schemeFile.close();
					schemeFile = null;
				}catch (Exception ex){
					LogUtil.info(ex);
				}
			}
		}
		return settingScheme;
	}

	public static ColorScheme loadSchemeByName(String schemeName) {
		// User schemes live in folders named by the scheme name under SettingScheme in app
		// storage.
		return readSchemeFile(new File(StorageUtil.getFilePath("/SettingScheme/" + schemeName)));
	}

	/**
	 * Each loadScheme call also stores that scheme's background color, so setting the init flag
	 * afterwards keeps loadDefaultColors from writing the colors again.
	 */
	public static ColorScheme[] loadDefaultSchemes() {
		ColorScheme[] schemes = new ColorScheme[SCHEME_COUNT];
		for (int i = 1; i < SCHEME_COUNT + 1; i++) {
			schemes[i - 1] = loadScheme(i);
		}
		markDefaultsInitialized();
		return schemes;
	}

	public static void saveSchemeColor(String name, int color) {
		LogUtil.info("%%  >>> schemeName: " + name + ", color: " + color);
		SharedPreferences pref = PreferenceStore.instance.getPreferences(KEY_BACK_PAGE_COLOR, Context.MODE_PRIVATE);
		// commit is synchronous and replaces any color stored earlier under the same name.
		pref.edit().putInt(name, color).commit();
	}
	
	private static void loadSchemeFromAssets(ColorScheme settingScheme,	int fileIndex) {
		if (settingScheme == null) {
			return;
		}
		BufferedReader reader = null;
		try {
			// The image path is assigned only when cfg.ini's image entry is not null; the image
			// file itself is not opened here.
			String cfgFile = ASSET_DIR + fileIndex + "/cfg.ini";
			String imgPath = ASSET_DIR + fileIndex + "/image.jpg";
			
			AssetManager am = ReaderApp.getAppContext().getAssets();
		
			reader = new BufferedReader(
					new InputStreamReader(am.open(cfgFile)));
			String line = null;
			
			// The first cfg.ini line is ignored and the second gives the name. The third gives the
			// image entry after a 6-character offset; the text null there gives type 2 rather than
			// TYPE_IMAGE.
			reader.readLine();
			line = reader.readLine();
			String name = line.substring(line.indexOf("=") + 1);
			settingScheme.setName(name);
			line = reader.readLine();
            line = line.substring(6);
            if("null".equals(line)){
            	// no background image: plain color scheme
            	settingScheme.setType(2);
            }else{
            	settingScheme.setType(TYPE_IMAGE);
            	settingScheme.setImagePath(imgPath);
            }
			line = reader.readLine();
			String strBackColor = line.substring(line.indexOf("=") + 1);
			int backColor = "null".equals(strBackColor) ? DEFAULT_COLOR_DAY : ColorSchemeLoader.parseColor(strBackColor);
			// The color goes to preferences under the plain name before the rest is parsed, so it
			// is kept even if a later line throws.
			saveSchemeColor(name, backColor);
			line = reader.readLine();
			// The text and back colors are comma-separated fractions converted by toRgbColor.
			String[] temp = line.substring(line.indexOf("=") + 1).split(",");
			settingScheme.setTextColor(toRgbColor(temp));
			line = reader.readLine();
			temp = line.substring(line.indexOf("=") + 1).split(",");
			settingScheme.setBackColor(toRgbColor(temp));
			line = reader.readLine();
			settingScheme.setLineSpacing(Integer.parseInt(line.substring(line
					.indexOf("=") + 1)));
			line = reader.readLine();
			settingScheme.setParagraphSpacing(Integer.parseInt(line
					.substring(line.indexOf("=") + 1)));
			line = reader.readLine();
			settingScheme.setPageMarginTop(Integer.parseInt(line.substring(line
					.indexOf("=") + 1)));
			line = reader.readLine();
			settingScheme.setPageMarginBottom(Integer.parseInt(line
					.substring(line.indexOf("=") + 1)));
			line = reader.readLine();
			// The three font lines are cut at fixed offsets, and the literal null becomes a Java
			// null.
			String tempData = line.substring(9);
			if (!tempData.equals("null")) {
				settingScheme.setFontName(tempData);
			} else {
				settingScheme.setFontName(null);
			}
			line = reader.readLine();
			tempData = line.substring(14);
			if (!tempData.equals("null")) {
				settingScheme.setFontFile(tempData);
			} else {
				settingScheme.setFontFile(null);
			}
			line = reader.readLine();
			tempData = line.substring(11);
			if (!tempData.equals("null")) {
				settingScheme.setFontStyle(tempData);
			} else {
				settingScheme.setFontStyle(null);
			}
			line = reader.readLine();
			settingScheme.setUpdateTime(Long.parseLong(line.substring(11)));
			// The four edge colors use the same fraction format as the text color.
			line = reader.readLine();
			temp = line.substring(line.indexOf("=") + 1).split(",");
			settingScheme.setTopColor(toRgbColor(temp));
			line = reader.readLine();
			temp = line.substring(line.indexOf("=") + 1).split(",");
			settingScheme.setBottomColor(toRgbColor(temp));
			line = reader.readLine();
			temp = line.substring(line.indexOf("=") + 1).split(",");
			settingScheme.setLeftColor(toRgbColor(temp));
			line = reader.readLine();
			temp = line.substring(line.indexOf("=") + 1).split(",");
			settingScheme.setRightColor(toRgbColor(temp));

			// The fontStyleName line is optional; at end of file readLine returns null and it is
			// skipped.
			line = reader.readLine();
			if (line != null)
				settingScheme.setFontStyleName(line.substring(14));

		} catch (Exception e) {
			// Any read or parse failure stops filling the scheme but leaves the fields set so far.
			LogUtil.debug((Throwable) e);
		}finally{
			if(reader != null){
				try {
					reader.close();
					reader = null;
				} catch (Exception e) {
					LogUtil.error(e);
				}
			}
		}
	}

	/**
	 * Returns 2, the same type value that loadSchemeFromAssets gives a scheme without an image.
	 */
	public int getSchemeType() {
		return 2;
	}
}
