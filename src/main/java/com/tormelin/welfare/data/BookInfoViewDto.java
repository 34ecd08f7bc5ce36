/*
 * Mutable description of one book card: identity, text, tags, corner mark, links, counts kept as
 * display strings, price fields and a star rating. hashCode walks the nested tag list and corner
 * mark through their own hashCode methods. A separate transient contentHashCode slot lets callers
 * store a precomputed long without it taking part in that hash.
 */
package com.tormelin.welfare.data;

import java.util.ArrayList;
import java.util.Objects;

import androidx.annotation.Nullable;

public final class BookInfoViewDto {
	private long bookId;
	@Nullable
	private String title;
	@Nullable
	private ArrayList<TagInfo> tags;
	@Nullable
	private String introduce;
	@Nullable
	private CornerMarkDto cornerMark;
	@Nullable
	private String href;
	@Nullable
	private String startReadingHref;
	@Nullable
	private String img;
	/**
	 * Held as text rather than a number, so no arithmetic or ordering by value happens here; the
	 * same holds for wordCount.
	 */
	@Nullable
	private String readNum;
	@Nullable
	private String author;
	@Nullable
	private String wordCount;
	private int sort;
	private int price;
	private int priceType;
	private int buyoutPrice;
	@Nullable
	private String trackPosition;
	private float star;
	/**
	 * Transient and set only through setContentHashCode; nothing in this class computes it from
	 * the other fields, so it stays 0 until a caller stores a value.
	 */
	private transient long contentHashCode;

	@Nullable
	public final String getAuthor() {
		return this.author;
	}

	public final long getBookId() {
		return this.bookId;
	}

	public final int getBuyoutPrice() {
		return this.buyoutPrice;
	}

	public final long getContentHashCode() {
		return this.contentHashCode;
	}

	@Nullable
	public final CornerMarkDto getCornerMark() {
		return this.cornerMark;
	}

	@Nullable
	public final String getHref() {
		return this.href;
	}

	@Nullable
	public final String getImg() {
		return this.img;
	}

	@Nullable
	public final String getIntroduce() {
		return this.introduce;
	}

	public final int getPrice() {
		return this.price;
	}

	public final int getPriceType() {
		return this.priceType;
	}

	@Nullable
	public final String getReadNum() {
		return this.readNum;
	}

	public final int getSort() {
		return this.sort;
	}

	public final float getStar() {
		return this.star;
	}

	@Nullable
	public final String getStartReadingHref() {
		return this.startReadingHref;
	}

	@Nullable
	public final ArrayList<TagInfo> getTags() {
		// Returns the live list; adding or removing tags through it changes this object's
		// hashCode.
		return this.tags;
	}

	@Nullable
	public final String getTitle() {
		return this.title;
	}

	@Nullable
	public final String getTrackPosition() {
		return this.trackPosition;
	}

	@Nullable
	public final String getWordCount() {
		return this.wordCount;
	}

	@Override
	public int hashCode() {
		// contentHashCode is left out, so storing a value there never changes this result. Long's
		// hash folds bookId into 32 bits, so ids 1 and 1L << 32 both contribute 1. Float's hash
		// follows the bit pattern, so a star of 0.0f and -0.0f hash differently.
		return Objects.hash(new Object[] { Long.valueOf(this.bookId), this.title, this.tags, this.introduce, this.cornerMark, this.href, this.startReadingHref, this.img, this.readNum, this.author, this.wordCount, Integer.valueOf(this.sort), Integer.valueOf(this.price), Integer.valueOf(this.priceType), Integer.valueOf(this.buyoutPrice), this.trackPosition, Float.valueOf(this.star) });
	}

	public final void setAuthor(@Nullable String author) {
		this.author = author;
	}

	public final void setBookId(long bookId) {
		this.bookId = bookId;
	}

	public final void setBuyoutPrice(int buyoutPrice) {
		this.buyoutPrice = buyoutPrice;
	}

	public final void setContentHashCode(long contentHashCode) {
		this.contentHashCode = contentHashCode;
	}

	public final void setCornerMark(@Nullable CornerMarkDto cornerMark) {
		this.cornerMark = cornerMark;
	}

	public final void setHref(@Nullable String href) {
		this.href = href;
	}

	public final void setImg(@Nullable String img) {
		this.img = img;
	}

	public final void setIntroduce(@Nullable String introduce) {
		this.introduce = introduce;
	}

	public final void setPrice(int price) {
		this.price = price;
	}

	public final void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public final void setReadNum(@Nullable String readNum) {
		this.readNum = readNum;
	}

	public final void setSort(int sort) {
		this.sort = sort;
	}

	public final void setStar(float star) {
		this.star = star;
	}

	public final void setStartReadingHref(@Nullable String startReadingHref) {
		this.startReadingHref = startReadingHref;
	}

	public final void setTags(@Nullable ArrayList<TagInfo> tags) {
		this.tags = tags;
	}

	public final void setTitle(@Nullable String title) {
		this.title = title;
	}

	public final void setTrackPosition(@Nullable String trackPosition) {
		this.trackPosition = trackPosition;
	}

	public final void setWordCount(@Nullable String wordCount) {
		this.wordCount = wordCount;
	}
}
