/*
 * One rung of a tiered task: the required value as an int and as display text, an int status, and
 * the rewards for reaching it.
 */
package com.tormelin.welfare.data;

import java.util.List;
import java.util.Objects;

import androidx.annotation.Nullable;

public final class LadderTaskProgressVo {
	@Nullable
	private String needValueText;
	private int taskStatus;
	@Nullable
	private List<TaskRewardVo> taskRewards;
	private int needValue;

	public final int getNeedValue() {
		return this.needValue;
	}

	@Nullable
	public final String getNeedValueText() {
		return this.needValueText;
	}

	@Nullable
	public final List<TaskRewardVo> getTaskRewards() {
		// Returns the stored list itself, not a copy.
		return this.taskRewards;
	}

	public final int getTaskStatus() {
		return this.taskStatus;
	}

	@Override
	public int hashCode() {
		// needValue is hashed first though it is declared last; the rewards list contributes
		// through each TaskRewardVo's hashCode, and a null list adds 0 for its slot.
		return Objects.hash(new Object[] { Integer.valueOf(this.needValue), this.needValueText, Integer.valueOf(this.taskStatus), this.taskRewards });
	}

	public final void setNeedValue(int needValue) {
		this.needValue = needValue;
	}

	public final void setNeedValueText(@Nullable String needValueText) {
		this.needValueText = needValueText;
	}

	public final void setTaskRewards(@Nullable List<TaskRewardVo> taskRewards) {
		this.taskRewards = taskRewards;
	}

	public final void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}
}
