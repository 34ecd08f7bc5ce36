/*
 * Mutable record for one game task row: game id, name, image, a player count string, a red flag,
 * button text and action string, and an int task status. Every field is set through a plain
 * setter, and hashCode combines all eight fields, boxing the primitives.
 */
package com.tormelin.welfare.data;

import java.util.Objects;

import androidx.annotation.Nullable;

public final class GameTaskInfoVo {
	private long appGameId;
	@Nullable
	private String gameName;
	@Nullable
	private String playUserStr;
	private boolean hasRed;
	@Nullable
	private String gameImg;
	@Nullable
	private String btnNdaction;

	/**
	 * An int with no range check; it holds whatever setTaskStatus last stored, and 0 on a fresh
	 * instance.
	 */
	private int taskStatus;
	@Nullable
	private String btnText;

	public final long getAppGameId() {
		return this.appGameId;
	}

	@Nullable
	public final String getBtnNdaction() {
		return this.btnNdaction;
	}

	@Nullable
	public final String getBtnText() {
		return this.btnText;
	}

	@Nullable
	public final String getGameImg() {
		return this.gameImg;
	}

	@Nullable
	public final String getGameName() {
		return this.gameName;
	}

	/**
	 * Named getHasRed rather than isHasRed, so code that reads this property must use that name.
	 */
	public final boolean getHasRed() {
		return this.hasRed;
	}

	@Nullable
	public final String getPlayUserStr() {
		return this.playUserStr;
	}

	public final int getTaskStatus() {
		return this.taskStatus;
	}

	@Override
	public int hashCode() {
		// Boolean's hash is 1231 for true and 1237 for false, so flipping hasRed alone changes the
		// result.
		return Objects.hash(new Object[] { Long.valueOf(this.appGameId), this.gameName, this.playUserStr, Boolean.valueOf(this.hasRed), this.gameImg, this.btnNdaction, Integer.valueOf(this.taskStatus), this.btnText });
	}

	public final void setAppGameId(long appGameId) {
		this.appGameId = appGameId;
	}

	public final void setBtnNdaction(@Nullable String btnNdaction) {
		this.btnNdaction = btnNdaction;
	}

	public final void setBtnText(@Nullable String btnText) {
		this.btnText = btnText;
	}

	public final void setGameImg(@Nullable String gameImg) {
		this.gameImg = gameImg;
	}

	public final void setGameName(@Nullable String gameName) {
		this.gameName = gameName;
	}

	public final void setHasRed(boolean hasRed) {
		this.hasRed = hasRed;
	}

	public final void setPlayUserStr(@Nullable String playUserStr) {
		this.playUserStr = playUserStr;
	}

	public final void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	// Holder for the annotations of the taskStatus property
	public static void getTaskStatus$annotations() {
	}
}
