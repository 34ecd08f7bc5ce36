/*
 * Task reward result: public task type, task id and reward popup fields marked @ExposedField, plus
 * private dataType and gameId behind accessors.
 */
package com.tormelin.welfare.data;

import annotations.ExposedField;

import androidx.annotation.Nullable;

public final class GetTaskRewardVo {
	@ExposedField
	public int taskType;
	@ExposedField
	public int taskId;
	@ExposedField
	@Nullable
	public RewardPopupVo rewardPopup;
	private int dataType;
	private long gameId;

	public final int getDataType() {
		return this.dataType;
	}

	public final long getGameId() {
		return this.gameId;
	}

	public final void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public final void setGameId(long gameId) {
		this.gameId = gameId;
	}

	// Holder for the annotations of the dataType property
	public static void getDataType$annotations() {
	}
}
