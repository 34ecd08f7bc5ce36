/*
 * One reward entry: display text plus an int type code, with hashCode combining the type first and
 * then the text.
 */
package com.tormelin.welfare.data;

import java.util.Objects;

import androidx.annotation.Nullable;

public final class TaskRewardVo {
	@Nullable
	private String rewardText;
	private int rewardType;

	@Nullable
	public final String getRewardText() {
		return this.rewardText;
	}

	public final int getRewardType() {
		return this.rewardType;
	}

	@Override
	public int hashCode() {
		// A null rewardText contributes 0 for its slot, so an entry with no text still hashes
		// without error.
		return Objects.hash(new Object[] { Integer.valueOf(this.rewardType), this.rewardText });
	}

	public final void setRewardText(@Nullable String rewardText) {
		this.rewardText = rewardText;
	}

	public final void setRewardType(int rewardType) {
		this.rewardType = rewardType;
	}
}
