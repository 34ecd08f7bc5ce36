package com.tormelin.welfare.data;

import java.util.ArrayList;
import java.util.Objects;

import nullness.Nullable2;

/**
 * Book entry: object fields may be null and numeric fields default to zero when absent.
 */
public final class BookInfoViewDto {
	private long bookId;
	@Nullable2
	private String title;
	@Nullable2
	private ArrayList<TagInfo> tags;
	@Nullable2
	private String introduce;
	@Nullable2
	private CornerMarkDto cornerMark;
	@Nullable2
	private String href;
	@Nullable2
	private String startReadingHref;
	@Nullable2
	private String img;
	@Nullable2
	private String readNum;
	@Nullable2
	private String author;
	@Nullable2
	private String wordCount;
	private int sort;
	private int price;
	private int priceType;
	private int buyoutPrice;
	@Nullable2
	private String trackPosition;
	private float star;
	/**
	 * Marked transient, so serializers that honour the modifier skip it; it is only ever set
	 * locally.
	 */
	private transient long contentHashCode;

	@Nullable2
	public final String getAuthor() {
		return this.author;
	}

	public final long getBookId() {
		return this.bookId;
	}

	public final int getBuyoutPrice() {
		return this.buyoutPrice;
	}

	/**
	 * Stays zero until setContentHashCode is called; nothing in this class computes it.
	 */
	public final long getContentHashCode() {
		return this.contentHashCode;
	}

	@Nullable2
	public final CornerMarkDto getCornerMark() {
		return this.cornerMark;
	}

	@Nullable2
	public final String getHref() {
		return this.href;
	}

	@Nullable2
	public final String getImg() {
		return this.img;
	}

	@Nullable2
	public final String getIntroduce() {
		return this.introduce;
	}

	public final int getPrice() {
		return this.price;
	}

	public final int getPriceType() {
		return this.priceType;
	}

	@Nullable2
	public final String getReadNum() {
		return this.readNum;
	}

	public final int getSort() {
		return this.sort;
	}

	public final float getStar() {
		return this.star;
	}

	@Nullable2
	public final String getStartReadingHref() {
		return this.startReadingHref;
	}

	@Nullable2
	public final ArrayList<TagInfo> getTags() {
		return this.tags;
	}

	@Nullable2
	public final String getTitle() {
		return this.title;
	}

	@Nullable2
	public final String getTrackPosition() {
		return this.trackPosition;
	}

	@Nullable2
	public final String getWordCount() {
		return this.wordCount;
	}

	@Override
	public int hashCode() {
		// Hashes every field except contentHashCode, so items with equal content hash alike
		// whatever contentHashCode holds. A change inside any tag or the corner mark also changes
		// this value, because TagInfo and CornerMarkDto hash all of their own fields. The list of
		// tags is hashed in order.
		return Objects.hash(new Object[] { Long.valueOf(this.bookId), this.title, this.tags, this.introduce, this.cornerMark, this.href, this.startReadingHref, this.img, this.readNum, this.author, this.wordCount, Integer.valueOf(this.sort), Integer.valueOf(this.price), Integer.valueOf(this.priceType), Integer.valueOf(this.buyoutPrice), this.trackPosition, Float.valueOf(this.star) });
	}

	public final void setAuthor(@Nullable2 String author) {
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

	public final void setCornerMark(@Nullable2 CornerMarkDto cornerMark) {
		this.cornerMark = cornerMark;
	}

	public final void setHref(@Nullable2 String href) {
		this.href = href;
	}

	public final void setImg(@Nullable2 String img) {
		this.img = img;
	}

	public final void setIntroduce(@Nullable2 String introduce) {
		this.introduce = introduce;
	}

	public final void setPrice(int price) {
		this.price = price;
	}

	public final void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public final void setReadNum(@Nullable2 String readNum) {
		this.readNum = readNum;
	}

	public final void setSort(int sort) {
		this.sort = sort;
	}

	public final void setStar(float star) {
		this.star = star;
	}

	public final void setStartReadingHref(@Nullable2 String startReadingHref) {
		this.startReadingHref = startReadingHref;
	}

	public final void setTags(@Nullable2 ArrayList<TagInfo> tags) {
		this.tags = tags;
	}

	public final void setTitle(@Nullable2 String title) {
		this.title = title;
	}

	public final void setTrackPosition(@Nullable2 String trackPosition) {
		this.trackPosition = trackPosition;
	}

	public final void setWordCount(@Nullable2 String wordCount) {
		this.wordCount = wordCount;
	}
}
