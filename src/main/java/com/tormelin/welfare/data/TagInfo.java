/*
 * Tag label with an int type code; hashCode combines the name and the boxed type, so the same name
 * with a different type hashes differently.
 */
package com.tormelin.welfare.data;

import java.util.Objects;

import androidx.annotation.Nullable;

public final class TagInfo {
	@Nullable
	private String tagName;
	private int tagType;

	@Nullable
	public final String getTagName() {
		return this.tagName;
	}

	public final int getTagType() {
		return this.tagType;
	}

	@Override
	public int hashCode() {
		return Objects.hash(new Object[] { this.tagName, Integer.valueOf(this.tagType) });
	}

	public final void setTagName(@Nullable String tagName) {
		this.tagName = tagName;
	}

	public final void setTagType(int tagType) {
		this.tagType = tagType;
	}
}
