/*
 * Reads one chapter's text file and also carries that chapter's BookChapterInfo. The two shorter
 * constructors build or unpack that info and end in the three-argument one, which opens the file
 * at the given location through CharOffsetReader. chapterInfo is assigned before
 * ChapterReaderBuilder is created with this, so the builder can read it from the start.
 */
package com.tormelin.bookread.text.readfile;

import com.tormelin.bookread.lib.readfile.CharOffsetReader;

public class ChapterParagraph extends CharOffsetReader implements ChapterInfoProvider {
	ChapterReaderBuilder chapterPaging;

	BookChapterInfo chapterInfo;

	public ChapterReaderBuilder getChapterPaging() {
		return chapterPaging;
	}

	@Override
	public BookChapterInfo getChapterInfo() {
		return this.chapterInfo;
	}

	public ChapterParagraph(String tempFilePath, long location,
			String chapterUrl, String strBookId, String strBookName, int chapterIndex,
			String chapterName) {
		this(new BookChapterInfo(tempFilePath, strBookId, strBookName, chapterUrl,
				chapterIndex, chapterName), location);
	}
	
	public ChapterParagraph(BookChapterInfo chapterInfo, long location) {
		this(chapterInfo, chapterInfo.filePath, location);
	}
	
	public ChapterParagraph(BookChapterInfo chapterInfo, String tempFilePath,  long location) {
		super(tempFilePath, location);
		this.chapterInfo = chapterInfo;
		this.chapterPaging = new ChapterReaderBuilder(this);
		
	}
}
