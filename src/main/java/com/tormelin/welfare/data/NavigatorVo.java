/*
 * Navigation entry holding an image, a title, and a successor type paired with successor content;
 * unlike its sibling classes it does not override hashCode, so instances hash by identity.
 */
package com.tormelin.welfare.data;

import androidx.annotation.Nullable;

public final class NavigatorVo {
	@Nullable
	private String image;
	@Nullable
	private String title;
	@Nullable
	private String successorContent;
	/**
	 * An int kept exactly as set, and 0 until setSuccessorType is called.
	 */
	private int successorType;

	@Nullable
	public final String getImage() {
		return this.image;
	}

	@Nullable
	public final String getSuccessorContent() {
		return this.successorContent;
	}

	public final int getSuccessorType() {
		return this.successorType;
	}

	@Nullable
	public final String getTitle() {
		return this.title;
	}

	public final void setImage(@Nullable String image) {
		this.image = image;
	}

	public final void setSuccessorContent(@Nullable String successorContent) {
		this.successorContent = successorContent;
	}

	public final void setSuccessorType(int successorType) {
		this.successorType = successorType;
	}

	public final void setTitle(@Nullable String title) {
		this.title = title;
	}
}
