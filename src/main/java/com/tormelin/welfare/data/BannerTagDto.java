/*
 * Holds one banner tag: a name plus two icon strings, one of them a black variant, all nullable
 * and set freely.
 */
package com.tormelin.welfare.data;

import java.util.Objects;

import androidx.annotation.Nullable;

public final class BannerTagDto {

	@Nullable
	private String icon;
	@Nullable
	private String blackIcon;
	@Nullable
	private String name;

	@Nullable
	public final String getBlackIcon() {
		return blackIcon;
	}

	@Nullable
	public final String getIcon() {
		return icon;
	}

	@Nullable
	public final String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		// Order matters: swapping the icon and blackIcon values gives a different hash.
		return Objects.hash(new Object[] { this.icon, this.blackIcon, this.name });
	}

	public final void setBlackIcon(@Nullable String blackIcon) {
		this.blackIcon = blackIcon;
	}

	public final void setIcon(@Nullable String icon) {
		this.icon = icon;
	}

	public final void setName(@Nullable String name) {
		this.name = name;
	}
}
