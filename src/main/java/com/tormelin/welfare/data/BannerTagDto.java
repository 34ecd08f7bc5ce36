package com.tormelin.welfare.data;

import java.util.Objects;

import nullness.Nullable2;

/**
 * Tag shown with a banner; any of its three fields may be null.
 */
public final class BannerTagDto {

	@Nullable2
	private String icon;
	@Nullable2
	private String blackIcon;
	@Nullable2
	private String name;

	@Nullable2
	public final String getBlackIcon() {
		return blackIcon;
	}

	@Nullable2
	public final String getIcon() {
		return icon;
	}

	@Nullable2
	public final String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		// Hash spans icon, blackIcon and name, and feeds BannerDto's hash.
		return Objects.hash(new Object[] { this.icon, this.blackIcon, this.name });
	}

	public final void setBlackIcon(@Nullable2 String blackIcon) {
		this.blackIcon = blackIcon;
	}

	public final void setIcon(@Nullable2 String icon) {
		this.icon = icon;
	}

	public final void setName(@Nullable2 String name) {
		this.name = name;
	}
}
