/*
 * Backs a font picker list in which each FontItem becomes a row inflated from font_pay_face_item.
 * Each row's icons are switched by the item's kind, needPay flag, name and source. The row whose
 * name matches the current font in ReadSettings shows the hasPayIcon mark. Rows are recycled, so
 * getView sets view visibility in every branch and keeps a ViewHolder in each row's tag. A click
 * calls the static handleItemClick, which passes the item's needPay, position and kind on to
 * onBuyClick.
 */
package com.tormelin.bookread.setting;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.color.FontManager;

import java.util.ArrayList;

public class FontListAdapter extends BaseAdapter {
	/**
	 * The list is held by reference from the constructor or setFontList, and getCount and getView
	 * read it directly.
	 */
	private ArrayList<FontItem> fontList;
	Context context;

	/**
	 * Caches a row's child views so findViewById runs once per inflated row.
	 */
	public class ViewHolder {
		RelativeLayout payBg;
		ImageView hasPayIcon;
		ImageView fontBgImage;
		TextView fontName;
		ImageView downloadIcon;
		TextView fontText;
		ProgressBar downloadBar;
		ImageView needPayIcon;
		ImageView priceZeroIcon;
		ImageView needLoadIcon;

		void bindViews(View view) {
			payBg = (RelativeLayout) view
					.findViewById(R.id.font_pay_bg);
			hasPayIcon = (ImageView) view
					.findViewById(R.id.has_pay_font);
			fontBgImage = (ImageView) view
					.findViewById(R.id.img_bg_font);
			fontName = (TextView) view.findViewById(R.id.font_name);
			downloadIcon = (ImageView) view
					.findViewById(R.id.download_img);
			fontText = (TextView) view.findViewById(R.id.font_text);
			downloadBar = (ProgressBar) view
					.findViewById(R.id.download_bar);
			needLoadIcon = (ImageView) view
					.findViewById(R.id.font_need_load);
			needPayIcon = (ImageView) view
					.findViewById(R.id.font_need_pay);
			priceZeroIcon = (ImageView) view
					.findViewById(R.id.font_price_zero);
		}
	}

	private LayoutInflater inflater;
	private ReadSettings settings;

	public FontListAdapter(Context context, ArrayList<FontItem> fonts) {
		inflater = LayoutInflater.from(context);
		fontList = fonts;
		this.context = context;
		// Settings are fetched once and read again on every getView, so the selected mark follows
		// the font name at bind time.
		settings = ReadSettings.getInstance();
		checkDefaultFont();
	}

	private void checkDefaultFont() {
		if (!FontManager.isBuiltin(settings.getFontName())) {
			Activity activity = (Activity) this.context;
		}
	}

	private ArrayList<FontItem> loadFontList() {
		return FontManager.getFontList();
	}

	public ArrayList<FontItem> getFontList() {
		return fontList;
	}

	private void onFontLoad(int itemKind, int operation) {
	}

	private void onBuyClick(boolean needPay, int operation, int itemKind) {

	}

	static void handleItemClick(FontListAdapter fla, boolean needPay,
			int operation, int itemKind) {
		fla.onBuyClick(needPay, operation, itemKind);
	}

	public void loadFontPreview(final ImageView ivFont, final String fontImg) {

	}

	public void onDataChanged() {
	}

	@Override
	public int getCount() {
		return fontList.size();
	}

	@Override
	public Object getItem(int location) {
		// A position at or past the end returns null; a negative position still reaches get and
		// throws.
		if (location >= fontList.size()) {
			return null;
		} else {
			return fontList.get(location);
		}
	}

	@Override
	public long getItemId(int id) {
		// The row id is simply the position.
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FontItem item = fontList.get(position);
		View view = convertView;
		ViewHolder holder;
		// The row is inflated with no parent, so the root's layout params from XML are not
		// applied.
		if (view == null) {
			view = inflater.inflate(R.layout.font_pay_face_item,
					null);
		}
		// A recycled row already holds its holder in the tag; a new row gets a freshly bound
		// holder, which is stored at the end.
		if (view.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) view.getTag();
		} else {
			holder = new ViewHolder();
			holder.bindViews(view);
		}
		final int kind = item.kind;
		// Kind -3 shows the fixed default-font image. It is marked when the current font name
		// equals the string_defaule resource text.
		if (kind == -3) {
			if (settings.getFontName().equals(
					context.getResources().getString(
							R.string.string_defaule))) {
				holder.hasPayIcon.setVisibility(View.VISIBLE);
			} else {
				holder.hasPayIcon.setVisibility(View.GONE);
			}
			holder.fontBgImage.setVisibility(View.VISIBLE);
			holder.fontBgImage.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.font_pay_default));
			holder.fontName.setText(item.name);
			holder.needPayIcon.setVisibility(View.GONE);
			holder.downloadBar.setVisibility(View.GONE);
			holder.payBg.setBackgroundResource(R.drawable.font_bg);
			holder.fontText.setVisibility(View.GONE);
			holder.priceZeroIcon.setVisibility(View.GONE);
			holder.needLoadIcon.setVisibility(View.GONE);
		} else if (kind == -2) {
			holder.payBg.setBackgroundResource(R.drawable.add_font);
			holder.fontName.setText(item.name);
			holder.hasPayIcon.setVisibility(View.GONE);
			holder.needLoadIcon.setVisibility(View.GONE);
			holder.fontBgImage.setVisibility(View.GONE);
			holder.priceZeroIcon.setVisibility(View.GONE);
			holder.fontText.setVisibility(View.GONE);
			holder.downloadBar.setVisibility(View.GONE);
			holder.needPayIcon.setVisibility(View.GONE);
		} else {
			holder.fontText.setVisibility(View.GONE);
			holder.payBg.setBackgroundResource(R.drawable.font_bg);
			// downloadBar is hidden only for kind -1; for other kinds it keeps the recycled row's
			// visibility, which then decides needLoadIcon below.
			if (item.kind == -1) {
				holder.downloadBar.setVisibility(View.GONE);
			}
			// If needPay is true, needPayIcon is hidden, and needLoadIcon shows only for a
			// non-builtin font that is not kind -1 and has no visible download bar. If needPay is
			// false, needPayIcon shows instead.
			if (item.needPay) {
				holder.needPayIcon.setVisibility(View.GONE);
				if (FontManager.isBuiltin(item.name)) {
					holder.needLoadIcon.setVisibility(View.GONE);
				} else if (item.kind == -1) {// 自带字体
					holder.needLoadIcon.setVisibility(View.GONE);
				} else if (holder.downloadBar.getVisibility() == View.VISIBLE) {
					holder.needLoadIcon.setVisibility(View.GONE);
				} else {
					holder.needLoadIcon.setVisibility(View.VISIBLE);
				}
			} else {
				holder.needPayIcon.setVisibility(View.VISIBLE);
				holder.needLoadIcon.setVisibility(View.GONE);
			}
			// Only kind 0 gets priceZeroIcon.
			if (item.kind == 0) {
				holder.priceZeroIcon.setVisibility(View.VISIBLE);
			} else {
				holder.priceZeroIcon.setVisibility(View.GONE);
			}
			if (settings.getFontName().equals(item.name)) {
				holder.hasPayIcon.setVisibility(View.VISIBLE);
			} else {
				holder.hasPayIcon.setVisibility(View.GONE);
			}
			// A source of local renders the sample text in the font's own typeface; any other
			// source is handed to loadFontPreview for the image view.
			if (item.source.equals("local")) {
				holder.fontBgImage.setVisibility(View.GONE);
				holder.fontText.setVisibility(View.VISIBLE);
				holder.fontText.setTypeface(FontManager
						.getTypeface(item.name));
			} else {
				holder.fontText.setVisibility(View.GONE);
				holder.fontBgImage.setVisibility(View.VISIBLE);
				loadFontPreview(holder.fontBgImage, item.source);
			}
			holder.fontName.setText(item.name);
		}
		// The listener captures this row's item and position, and the position is passed as the
		// operation argument.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				handleItemClick(FontListAdapter.this, item.needPay, position,
						item.kind);
			}
		});
		// The row id is set to its position, and the holder is stored so the next reuse skips
		// bindViews.
		view.setId(position);
		view.setTag(holder);
		return view;
	}

	public void setFontList(ArrayList<FontItem> fontList) {
		this.fontList = fontList;
	}

}
