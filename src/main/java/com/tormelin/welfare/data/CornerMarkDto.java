/*
 * Style for a corner badge: its text, day and night background and foreground colours kept as
 * strings, and a background opacity float; no parsing or range check happens here.
 */
package com.tormelin.welfare.data;

import java.util.Objects;

import androidx.annotation.Nullable;

public final class CornerMarkDto {
	@Nullable
	private String text;
	@Nullable
	private String backColor;
	@Nullable
	private String foreColor;
	@Nullable
	private String backColorNight;
	@Nullable
	private String foreColorNight;
	/**
	 * Stored as given with no clamp to any range, and 0f when never set.
	 */
	private float backOpacity;

	@Nullable
	public final String getBackColor() {
		return this.backColor;
	}

	@Nullable
	public final String getBackColorNight() {
		return this.backColorNight;
	}

	public final float getBackOpacity() {
		return this.backOpacity;
	}

	@Nullable
	public final String getForeColor() {
		return this.foreColor;
	}

	@Nullable
	public final String getForeColorNight() {
		return this.foreColorNight;
	}

	@Nullable
	public final String getText() {
		return this.text;
	}

	@Override
	public int hashCode() {
		// Night colours take part, so two marks that differ only in night styling hash
		// differently.
		return Objects.hash(new Object[] { this.text, this.backColor, this.foreColor, this.backColorNight, this.foreColorNight, Float.valueOf(this.backOpacity) });
	}

	public final void setBackColor(@Nullable String backColor) {
		this.backColor = backColor;
	}

	public final void setBackColorNight(@Nullable String backColorNight) {
		this.backColorNight = backColorNight;
	}

	public final void setBackOpacity(float backOpacity) {
		this.backOpacity = backOpacity;
	}

	public final void setForeColor(@Nullable String foreColor) {
		this.foreColor = foreColor;
	}

	public final void setForeColorNight(@Nullable String foreColorNight) {
		this.foreColorNight = foreColorNight;
	}

	public final void setText(@Nullable String text) {
		this.text = text;
	}
}
