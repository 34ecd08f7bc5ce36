/*
 * Mutable holder for one banner entry: image, text, link, tag list, display flags and tracking
 * strings, read and written through plain getters and setters with no validation. hashCode mixes
 * every field, including each nested BannerTagDto through its own hashCode.
 */
package com.tormelin.welfare.data;

import java.util.ArrayList;
import java.util.Objects;

import androidx.annotation.Nullable;

public final class BannerDto {

	@Nullable
	private String img;
	@Nullable
	private String title;
	@Nullable
	private String id;
	@Nullable
	private String subTitle;
	/**
	 * Kept as an int, not a boolean; its getter is isShowBar() and its setter setShowBar(int), so
	 * neither follows the usual getX/setX naming of this field.
	 */
	private int isShowBar;

	private int timer;
	@Nullable
	private String href;
	@Nullable
	private ArrayList<BannerTagDto> tagItems;
	private int canNotChange;
	/**
	 * 神策数据
	 */
	@Nullable
	private String sensorsData;
	/**
	 * 位置埋点
	 */
	@Nullable
	private String trackPosition;

	public final int getCanNotChange() {
		return canNotChange;
	}

	@Nullable
	public final String getHref() {
		return href;
	}

	@Nullable
	public final String getId() {
		return id;
	}

	@Nullable
	public final String getImg() {
		return img;
	}

	@Nullable
	public final String getSensorsData() {
		return sensorsData;
	}

	@Nullable
	public final String getSubTitle() {
		return subTitle;
	}

	@Nullable
	public final ArrayList<BannerTagDto> getTagItems() {
		return tagItems;
	}

	public final int getTimer() {
		return timer;
	}

	@Nullable
	public final String getTitle() {
		return title;
	}

	@Nullable
	public final String getTrackPosition() {
		return trackPosition;
	}

	@Override
	public int hashCode() {
		// timer, isShowBar and canNotChange are autoboxed into the array; a null list or string
		// contributes 0 for its slot, so a fresh instance still hashes without error.
		return Objects.hash(new Object[] { this.id, this.title, this.subTitle, this.img, this.href, this.timer, this.tagItems, this.isShowBar, this.canNotChange, this.trackPosition, this.sensorsData });
	}

	public final int isShowBar() {
		return this.isShowBar;
	}

	public final void setCanNotChange(int canNotChange) {
		this.canNotChange = canNotChange;
	}

	public final void setHref(@Nullable String href) {
		this.href = href;
	}

	public final void setId(@Nullable String id) {
		this.id = id;
	}

	public final void setImg(@Nullable String img) {
		this.img = img;
	}

	public final void setSensorsData(@Nullable String sensorsData) {
		this.sensorsData = sensorsData;
	}

	public final void setShowBar(int isShowBar) {
		this.isShowBar = isShowBar;
	}

	public final void setSubTitle(@Nullable String subTitle) {
		this.subTitle = subTitle;
	}

	public final void setTagItems(@Nullable ArrayList<BannerTagDto> tagItems) {
		this.tagItems = tagItems;
	}

	public final void setTimer(int timer) {
		this.timer = timer;
	}

	public final void setTitle(@Nullable String title) {
		this.title = title;
	}

	public final void setTrackPosition(@Nullable String trackPosition) {
		this.trackPosition = trackPosition;
	}
}
