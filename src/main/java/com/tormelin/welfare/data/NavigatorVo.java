package com.tormelin.welfare.data;

import nullness.Nullable2;

/**
 * Unlike the other entries here it keeps identity hashCode. successorType and successorContent are
 * stored as given, with no check that they match.
 */
public final class NavigatorVo {
	@Nullable2
	private String image;
	@Nullable2
	private String title;
	@Nullable2
	private String successorContent;
	private int successorType;

	@Nullable2
	public final String getImage() {
		return this.image;
	}

	@Nullable2
	public final String getSuccessorContent() {
		return this.successorContent;
	}

	public final int getSuccessorType() {
		return this.successorType;
	}

	@Nullable2
	public final String getTitle() {
		return this.title;
	}

	public final void setImage(@Nullable2 String image) {
		this.image = image;
	}

	public final void setSuccessorContent(@Nullable2 String successorContent) {
		this.successorContent = successorContent;
	}

	public final void setSuccessorType(int successorType) {
		this.successorType = successorType;
	}

	public final void setTitle(@Nullable2 String title) {
		this.title = title;
	}
}
