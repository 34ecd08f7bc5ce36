package com.tormelin.welfare.data;

import java.util.Objects;

import nullness.Nullable2;

/**
 * Corner label style: day and night colours are separate strings, and any of them may be null.
 */
public final class CornerMarkDto {
	@Nullable2
	private String text;
	@Nullable2
	private String backColor;
	@Nullable2
	private String foreColor;
	@Nullable2
	private String backColorNight;
	@Nullable2
	private String foreColorNight;
	private float backOpacity;

	@Nullable2
	public final String getBackColor() {
		return this.backColor;
	}

	@Nullable2
	public final String getBackColorNight() {
		return this.backColorNight;
	}

	public final float getBackOpacity() {
		return this.backOpacity;
	}

	@Nullable2
	public final String getForeColor() {
		return this.foreColor;
	}

	@Nullable2
	public final String getForeColorNight() {
		return this.foreColorNight;
	}

	@Nullable2
	public final String getText() {
		return this.text;
	}

	@Override
	public int hashCode() {
		// Float.valueOf boxes backOpacity, and Float hashing is bit-based, so 0.0f and -0.0f give
		// different hashes.
		return Objects.hash(new Object[] { this.text, this.backColor, this.foreColor, this.backColorNight, this.foreColorNight, Float.valueOf(this.backOpacity) });
	}

	public final void setBackColor(@Nullable2 String backColor) {
		this.backColor = backColor;
	}

	public final void setBackColorNight(@Nullable2 String backColorNight) {
		this.backColorNight = backColorNight;
	}

	public final void setBackOpacity(float backOpacity) {
		this.backOpacity = backOpacity;
	}

	public final void setForeColor(@Nullable2 String foreColor) {
		this.foreColor = foreColor;
	}

	public final void setForeColorNight(@Nullable2 String foreColorNight) {
		this.foreColorNight = foreColorNight;
	}

	public final void setText(@Nullable2 String text) {
		this.text = text;
	}
}
