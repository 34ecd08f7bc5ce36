/*
 * Lays out one paragraph for a reading page. The constructor normalizes the text and has the panel
 * typeset it into two arrays: charX, holding one x position per character with marker values for
 * special characters, and lineStarts, holding the first character index of each line in slots
 * filled with -1 when unused. drawTypeset walks the characters from startLine and starts a new row
 * wherever x stops increasing. It stops at the page bottom, recording endLine so a later page can
 * resume, and hands blocks bracketed by MARK_START to BitmapUtils. startOffset and endOffset tie
 * the text to book offsets through ChapterData, so setChapterData must run before drawTypeset,
 * note rectangles or offset lookups.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.tormelin.bookread.book.BookNoteBean;
import com.tormelin.bookread.common.BitmapUtils;
import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.lib.readfile.ChapterData;
import com.tormelin.bookread.lib.util.LogUtil;
import com.tormelin.bookread.lib.util.TextBufferUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.textpanel.LayoutElement;
import com.tormelin.bookread.text.textpanel.PanelMetrics;
import com.tormelin.bookread.text.textpanel.TextPage;
import com.tormelin.bookread.text.textpanel.TextPanel2;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.commonlib.utils.LogUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ChineseTypesetParagraph extends TextParagraph implements HighlightParagraph, ContentBox, ReadPageLayout {
   /**
    * Paragraph characters after normalization. The copy constructor shares this same buffer
    * instead of copying it.
    */
   private StringBuffer text;
   private boolean hasLinks;
   /**
    * Slot in lineStarts of the first line shown on the current page. getLineCount also returns it.
    */
   private int startLine;
   /**
    * After drawTypeset, -1 means the paragraph finished on this page. Otherwise it holds the last
    * slot that fit, or 0 after an embedded block overflowed.
    */
   private int endLine;
   private static boolean logEnabled;
   /**
    * Text index of each line's first character. Slots past the last line stay -1, because
    * allocateLineStarts over-allocates and fills every slot with -1.
    */
   private int[] lineStarts;
   /**
    * Typeset x for each character. NO_POSITION, MARK_START, MARK_CONTINUE and MARK_SKIP flag
    * characters that are not drawn as plain glyphs, and an x that is not greater than the previous
    * one marks a new row.
    */
   private float[] charX;
   public int lineGap;
   private long startOffset;
   private long endOffset;
   /**
    * Height used by the last drawTypeset, measured from top. onHeightChanged also overwrites it.
    */
   private float contentHeight;
   private float viewWidth;
   /**
    * Number of used line slots, counted lazily by getCurrentLine. Zero means not counted yet.
    */
   private int lineCount;
   private int visibleLines;
   /**
    * Rows taken by an embedded block. It stays -1 until the first indexOfText call, which leaves
    * it at 0 or above.
    */
   private int pageCount;
   /**
    * Start indices of up to 300 search matches, each searchLength characters long. drawTypeset
    * highlights these.
    */
   private int[] searchHits;
   private int searchHitCount;
   private int searchLength;
   /**
    * Note markers with screen positions, rebuilt on each drawTypeset. getTextAt hit-tests against
    * them.
    */
   private ArrayList<NoteItem> notes;
   private ChapterData paragraphData;
   private ReadSettings settings;
   private String htmlPath;
   private String assistantPath;
   /**
    * True once the paragraph is known to hold an embedded block. Several queries then treat the
    * paragraph as a single unit.
    */
   private boolean hasBitmap;
   private boolean overflowed;
   private boolean isDirty;
   private boolean isLocked;
   private int noteTolerance;
   NoteHandler noteHandler;
   /**
    * Y of the paragraph's top edge, set by drawTypeset as its starting yOffset minus the text
    * size.
    */
   private float top;

   public ChineseTypesetParagraph(StringBuffer content, TextPanel2 mainPanel, ReadSettings settings, String htmlPath, String assistantPath, int emptyLineType) {
      this.text = null;
      this.hasLinks = false;
      this.startLine = 0;
      this.endLine = -1;
      this.startOffset = 0L;
      this.endOffset = 0L;
      this.contentHeight = 0.0F;
      this.viewWidth = 0.0F;
      this.lineCount = 0;
      this.visibleLines = 0;
      this.pageCount = -1;
      this.searchHits = null;
      this.searchHitCount = 0;
      this.searchLength = 0;
      this.paragraphData = null;
      this.overflowed = false;
      this.isDirty = false;
      this.isLocked = false;
      this.noteTolerance = 0;
      this.noteHandler = new NoteHandler();
      // Full-width U+3000 spaces become plain spaces before the text is stored.
      this.text = new StringBuffer(trimUnlessMarked(content.toString().replace('\u3000', ' ')));
      this.recycle();
      // The first table size is an estimate from the text length. A null result from typeset leads
      // to exactly one retry with the table doubled.
      this.lineStarts = this.allocateLineStarts(this.text.length(), false);
      this.charX = mainPanel.typeset(this.text, this.lineStarts, emptyLineType);
      this.viewWidth = (float)mainPanel.getWidth();
      if (this.charX == null) {
         this.lineStarts = this.allocateLineStarts(this.text.length(), true);
         this.charX = mainPanel.typeset(this.text, this.lineStarts, emptyLineType);
      }

      // Moves startLine past leading unused slots. If every slot is unused, the check below falls
      // back to slot 0.
      for(this.startLine = 0; this.startLine < this.lineStarts.length && this.lineStarts[this.startLine] == -1; ++this.startLine) {
      }

      if (this.startLine == this.lineStarts.length) {
         this.startLine = 0;
      }

      this.settings = settings;
      this.htmlPath = htmlPath;
      this.assistantPath = assistantPath;
      this.overflowed = false;
      this.noteHandler.bind(this);
      // A null settings argument falls back to the shared ReadSettings instance. This must happen
      // before loadSettings, which reads this.settings.
      if (this.settings == null) {
         this.settings = ReadSettings.getInstance();
      }

      this.loadSettings();
   }

   /**
    * Line gap plus a third of the font size plus 12, using integer division; for example font 24
    * gives 10 + 36/3 = 22 with a gap of 10.
    */
   private int getLineAdvance() {
      return this.lineGap + (ReadSettings.getInstance().getFontSize() + 12) / 3;
   }

   @Override
   public void drawNote(TextPage textPage, Canvas canvas, Paint paint, BookNoteBean note) {
      // Nothing is drawn for block paragraphs, a null note or empty text. Otherwise each rectangle
      // from getNoteRects is filled with the given paint.
      if (!this.hasBitmap) {
         if (note != null) {
            if (this.text != null && this.text.length() != 0) {
               List<Rect> rects = this.getNoteRects(textPage, note);
               if (rects != null && rects.size() > 0) {
                  for (Rect rect : rects) {
                     canvas.drawRect(rect, paint);
                  }
               }
            }

         }
      }
   }

   @Override
   public void onHeightChanged(float height) {
      // The height is divided by the font size, and lineGap is added afterwards rather than folded
      // into the divisor. For example, height 600, font 30 and gap 10 give 20 + 10 = 30 lines.
      this.visibleLines = (int)(height / this.getFontSize() + (float)this.lineGap);
      this.endLine = this.startLine + this.visibleLines;
      this.contentHeight = height;
   }

   @Override
   public void setLineCount(int offset) {
      // Picks the line slot that holds the character index offset. An exact match with a line
      // start selects that line; otherwise the slot before the first larger start or the first
      // unused slot is chosen. For example, with {0,12,25,-1} an offset of 15 gives slot 1.
      if (this.text.toString().isEmpty()) {
         this.startLine = 0;
         return;
      }

      int i = 0;
      while (i < this.lineStarts.length) {
         if (offset == this.lineStarts[i]) {
            this.startLine = i;
            return;
         }

         // the offset lies inside the previous line
         if (this.lineStarts[i] == -1 || offset < this.lineStarts[i]) {
            this.startLine = i - 1;
            return;
         }

         ++i;
      }
   }

   @Override
   public int indexOfText(int textSize, String filePath) {
      // The result is computed once and cached in pageCount. For every MARK_START whose following
      // MARK_CONTINUE characters end in another MARK_START, those characters form the block text,
      // and hasBitmap is set.
      if (this.pageCount == -1) {
         for (int i = 0; i < this.charX.length; ++i) {
            if (this.charX[i] == TextPanel2.MARK_START) {
               StringBuilder sb = new StringBuilder(this.text.length());

               float temp = TextPanel2.MARK_CONTINUE;
               // The pre-increment leaves i on the closing marker, so the outer scan resumes after
               // the block.
               while(i + 1 < this.charX.length && (temp = this.charX[++i]) == TextPanel2.MARK_CONTINUE) {
                  sb.append(this.text.charAt(i));
               }

               if (temp == TextPanel2.MARK_START) {
                  this.hasBitmap = true;
                  float h = (float)(BitmapUtils.countLines(sb.toString(), filePath, this.assistantPath) + textSize);
                  // Rounds the block height up to whole rows of textSize+lineGap and adds one. For
                  // example, h=100, gap 10 and size 30 give (100+9)/40 = 2.7, which becomes 2, and
                  // then 3.
                  this.pageCount = (int)((h + (float)this.lineGap - 1.0F) / (float)(textSize + this.lineGap)) + 1;
               }
            }
         }
      }

      // With no closed block found the result is 0, so later calls skip the scan.
      if (this.pageCount == -1) {
         this.pageCount = 0;
      }

      return this.pageCount;
   }

   @Override
   public void setParagraphStart(int offset) {
      // Overwrites visibleLines, the row limit that drawTypeset's early stop compares with
      // endLine.
      this.visibleLines = offset;
   }

   @Override
   public float measureLineWidth(int drawWidth, int index, float x, int textSize, boolean isRotate) {
      // findLineAtY returns a character index, not a line. The width runs from that character to
      // the next one's x, or to the drawable right edge when the next character begins a new row.
      int lineStartHit = this.findLineAtY(index, x);
      if (lineStartHit + 1 < this.charX.length && this.charX[lineStartHit + 1] != TextPanel2.NO_POSITION) {
         if (this.charX[lineStartHit] > this.charX[lineStartHit + 1]) {
            // Right edge: bitmap width minus bitmap padding, minus the side margins in page-turn
            // mode 1, minus MARGIN.
            int w = drawWidth - TextPage.getBitmapPadding();
            if (this.settings.getPageTurnMode() == 1) {
               Rect padding = PageTurnHelper.getMargins();
               w -= padding.left + padding.right;
            }

            return (float)(w - PanelMetrics.MARGIN);
         } else {
            return this.charX[lineStartHit + 1];
         }
      } else {
         // For the last character, or when the next one has no position, one text size is added to
         // its own x.
         return this.charX[lineStartHit] + (float)textSize;
      }
   }

   @Override
   public void setLocation(long offset) {
      this.endOffset = offset;
   }

   @Override
   public float getLineOffsetX(int lineY, float lineOffset) {
      if (this.charX != null && this.charX.length != 0) {
         // Returns the x of the character whose span contains lineOffset, searching from lineY as
         // findLineAtY does.
         int charStartHit = this.findLineAtY(lineY, lineOffset);
         return this.charX[charStartHit];
      } else {
         return 0.0F;
      }
   }

   @Override
   public boolean isLineFull(int lineIndex) {
      // The index is clamped into the table. A used slot becomes startLine and gives true; an
      // unused one moves startLine to the nearest used slot below it and gives false.
      if (lineIndex < 0) {
         lineIndex = 0;
      }

      if (lineIndex >= this.lineStarts.length) {
         lineIndex = this.lineStarts.length - 1;
      }

      if (this.lineStarts[lineIndex] == -1) {
         for(int h = lineIndex - 1; h >= 0; --h) {
            if (this.lineStarts[h] != -1) {
               this.startLine = h;
               break;
            }
         }

         return false;
      } else {
         this.startLine = lineIndex;
         return true;
      }
   }

   @Override
   public float getLineHeight(int index) {
      float result = -1.0F;

      // Returns the first positioned x at or after index, or -1 when there is none or index is
      // negative.
      for(int i = index; i >= 0 && i < this.charX.length; ++i) {
         if (this.charX[i] != TextPanel2.NO_POSITION) {
            result = this.charX[i];
            break;
         }
      }

      return result;
   }

   @Override
   public void setEnded(boolean end) {
      this.hasBitmap = end;
   }

   @Override
   public String getNoteContent(long startOffset, long endOffset) {
      // Returns the text under the overlap of the requested book range with this paragraph.
      // Offsets become text indices by subtracting this.startOffset, which assumes one offset per
      // character; for example, a paragraph at 1000–1050 asked for 1010–1100 yields substring(10,
      // 50).
      if (this.text != null && this.text.length() != 0) {
         if (startOffset >= this.endOffset) {
            return null;
         } else if (endOffset < this.startOffset) {
            return null;
         } else {
            long targetStart = Math.max(startOffset, this.startOffset);
            long targetEnd = Math.min(this.endOffset, endOffset);
            int targetStartHit = (int)(targetStart - this.startOffset);
            targetStartHit = Math.max(0, targetStartHit);
            int targetEndHit = (int)(targetEnd - this.startOffset);
            targetEndHit = Math.min(this.text.length(), targetEndHit);
            return this.text.substring(targetStartHit, targetEndHit);
         }
      } else {
         return null;
      }
   }

   @Override
   public void setNoteText(String content) {
      // Records every non-overlapping occurrence of content as search hits, up to 300. The count
      // is not reset here; clearLines resets it. An empty content records index 0 repeatedly until
      // the limit is reached.
      int t = this.text.indexOf(content, 0);
      this.searchLength = content.length();

      for(this.searchHits = new int[300]; this.searchHitCount < 300 && t != -1; t = this.text.indexOf(content, t + content.length())) {
         this.searchHits[this.searchHitCount++] = t;
      }

   }

   @Override
   public String getLineText(int line) {
      int start = this.lineStarts[line];
      // Returns the text from the line's start to the end of the paragraph, not just that line. An
      // unused slot gives "".
      return start == -1 ? "" : this.text.substring(start, this.text.length());
   }

   @Override
   public void setLineOffset(int offset) {
      this.endLine = offset;
   }

   @Override
   public int getLineStart(int index) {
      if (this.startLine >= 0 && this.lineStarts != null && this.lineStarts.length > this.startLine) {
         // Counts characters from index to the page end, which is the text end when endLine is -1
         // or the start of slot endLine otherwise. An index before the page's first line gives 0
         // unless startLine is 0.
         return index < this.lineStarts[this.startLine] && this.startLine != 0 ? 0 : (this.endLine == -1 ? this.text.length() : this.lineStarts[this.endLine]) - index;
      } else {
         return 0;
      }
   }

   @Override
   public void setChapterData(ChapterData chapterData) {
      this.paragraphData = chapterData;
   }

   @Override
   public float getContentHeight() {
      return this.top;
   }

   @Override
   public int getLineEnd(int index) {
      // Returns the text index of the line's first drawable character, or 0 for an unused slot.
      // Lines other than the first used line simply return their start.
      if (this.lineStarts[index] == -1) {
         return 0;
      } else {
         int line;
         int start;
         if (index == this.getFirstLineIndex()) {
            line = this.lineStarts[index];

            while(true) {
               // On the first line, characters sitting at PanelMetrics.BASE are scanned past, for
               // example leading indentation. The scan stops at the first character past BASE+1,
               // or at the last BASE character just before x jumps past BASE+1. If x drops or the
               // text ends first, the line start is used.
               if (line < this.text.length() && line < this.charX.length && line + 1 < this.charX.length && this.charX[line] <= this.charX[line + 1]) {
                  if (this.charX[line] < PanelMetrics.BASE + 0.0001 && line + 1 < this.text.length() && this.charX[line + 1] > (float)(PanelMetrics.BASE + 1) || this.charX[line] > (float)(PanelMetrics.BASE + 1)) {
                     start = line;
                     break;
                  }

                  ++line;
                  continue;
               }

               start = this.lineStarts[index];
               break;
            }
         } else {
            start = this.lineStarts[index];
         }

         return start;
      }
   }

   @Override
   public void setStartLocation(long startOffset) {
      this.startOffset = startOffset;
   }

   @Override
   public int getLineCount() {
      return this.startLine;
   }

   @Override
   public float measureHeight(TextPage textPage, Paint paint, float yOffset, boolean onlyMeasure, int drawHeight, boolean isRotate) {
      // When the paragraph continues on a later page, meaning endLine is neither -1 nor the last
      // line, the note anchor is reset to (0,0).
      float result = this.drawTypeset(textPage, paint, yOffset, onlyMeasure, drawHeight, isRotate);
      if (this.endLine != -1 && this.endLine != this.lineCount - 1) {
         this.updateNoteAnchor(0.0F, 0.0F);
      }

      return result;
   }

   @Override
   public int getLastLineIndex() {
      // Text index where the page's first line begins.
      return this.getLineBreak(this.startLine);
   }

   @Override
   public void recycle() {
      // Empties the text buffer through TextBufferUtil.
      TextBufferUtil.reset(this.text);
   }

   @Override
   public int getFirstLineIndex() {
      int result = 0;

      // First used slot, or 0 when there is none.
      for(int i = 0; i < this.lineStarts.length; ++i) {
         if (this.lineStarts[i] != -1) {
            result = i;
            break;
         }
      }

      return result;
   }

   protected void setNotePosition(int noteId, int x, int y) {
      // Moves the note with the same id or appends a new one. Nothing happens before the first
      // drawTypeset, because notes is still null then.
      if (this.notes != null) {
         int i;
         NoteItem note;
         for(i = 0; i < this.notes.size(); ++i) {
            note = this.notes.get(i);
            if (note.getNoteId() == noteId) {
               this.notes.get(i).setPosition(x, y);
               return;
            }
         }

         note = new NoteItem();
         note.setNoteId(noteId);
         note.setPosition(x, y);
         this.notes.add(note);
      }

   }

   protected int[] allocateLineStarts(int charCount, boolean force) {
      int lineCount;
      // A forced reallocation doubles the existing table. Otherwise the size is estimated from
      // this.text's length rather than from charCount.
      if (this.lineStarts != null && force) {
         lineCount = this.lineStarts.length * 2;
      } else {
         // Larger fonts get more lines per character. For example, 100 characters at font 24 with
         // top+bottom margins of 40 give 20 + 25 + 2 = 47 slots, since 80-40 = 40 > 30.
         if (ReadSettings.getInstance().getFontSize() > 30) {
            lineCount = this.text.length() / 3 + 5;
         } else {
            lineCount = this.text.length() / 5;
         }

         if (80 - (ReadSettings.getInstance().getMarginTop() + ReadSettings.getInstance().getMarginBottom()) > 30) {
            lineCount += this.text.length() / 4;
         }

         lineCount += 2;
         // The size is capped at the text length and kept at least 1. The new table is also stored
         // in lineStarts, not only returned.
         if (lineCount > this.text.length()) {
            lineCount = this.text.length();
         }
      }

      lineCount = Math.max(1, lineCount);
      this.lineStarts = new int[lineCount];

      for(int i = 0; i < lineCount; ++i) {
         this.lineStarts[i] = -1;
      }

      return this.lineStarts;
   }

   @Override
   public float getTextHeight() {
      return this.contentHeight;
   }

   /**
    * Draws, or only measures, rows from startLine down the page starting at yOffset. Plain
    * characters are not drawn here; they are appended with their x,y pairs to the renderer's
    * per-paragraph buffers, while search hits, clusters and blocks are drawn at once. Returns the
    * y below the last row, or the y at which the page filled up, with endLine and contentHeight
    * updated so the next page can resume.
    */
   public float drawTypeset(TextPage textPage, Paint mPaint, float yOffset, boolean isForce, int pageHeight, boolean isRotate) {
      LayoutElement le = textPage.getRenderer();
      StringBuffer xyLines = le.getText(this.paragraphData.key);
      float[] xyPos = le.getPositions(this.paragraphData.key);
      // The renderer keeps two floats per buffered character, so new pairs are written after the
      // existing ones.
      int xyPosIndex = xyLines.length() * 2;
      if (this.charX != null && this.charX.length > 0) {
         float mTextSize = mPaint.getTextSize();
         this.isDirty = false;
         this.isLocked = false;
         if (this.notes == null) {
            this.notes = new ArrayList<>();
         } else {
            this.notes.clear();
         }

         int bitmapWidth = TextPage.getBitmapPadding();
         int myWidth = textPage.getBitmapWidth() - bitmapWidth;
         if (this.settings.getPageTurnMode() == 1 && this.settings.isSideNoteShown()) {
            Rect padding = PageTurnHelper.getMargins();
            myWidth -= padding.left + padding.right;
         }

         // yOffset is where the first row's text is drawn, so top lies one text size above it.
         this.top = yOffset - mTextSize;
         if (this.startLine == -1) {
            this.startLine = 0;
         }

         // endLine counts up from startLine as rows are passed.
         this.endLine = this.startLine;
         int firstLineStart = this.lineStarts[this.startLine];
         // An unused start slot leaves nothing to draw, and yOffset is returned unchanged.
         if (firstLineStart == -1) {
            return yOffset;
         } else {
            char[] chs = null;
            boolean firstOnPage = true;

            for(int i = firstLineStart; i < this.text.length(); ++i) {
               int dx = (int)this.charX[i];
               // count the following characters that share this x position
               int textLen = 0;
               // Up to three following characters that share one x form a cluster. The code point
               // at i is drawn once and the others are skipped; for example, {40,40,40} gives
               // textLen 2.
               for(int dx1 = 1; dx1 < 4 && i + dx1 < this.text.length() && this.charX[i + dx1] == this.charX[i]; ++dx1) {
                  ++textLen;
               }

               if (textLen > 0) {
                  // A new row begins here when x did not advance, so y moves down one row first.
                  if (i != firstLineStart && this.charX[i] < this.charX[i - 1] + 0.001F && dx != TextPanel2.NO_POSITION) {
                     yOffset += (float)this.lineGap + mTextSize;
                  }

                  chs = Character.toChars(this.text.codePointAt(i));
                  le.drawText(String.valueOf(chs), this.charX[i], yOffset);
                  i += textLen;
               } else if (dx != TextPanel2.MARK_SKIP) {
                  // Row start: either the first row on the page or an x that fell back. When
                  // hasLinks is set and the row fits on the page, it is underlined.
                  if (this.charX[i] < TextPanel2.NO_POSITION && (firstOnPage || this.charX[i] < this.charX[i - 1] + 0.001F)) {
                     float startLineY;
                     if (firstOnPage) {
                        startLineY = yOffset;
                     } else {
                        // yOffset has not yet been advanced for this row, because that happens
                        // further down, so the row's y is predicted here.
                        startLineY = yOffset + mTextSize + (float)this.lineGap;
                     }

                     if (startLineY < (float)pageHeight) {
                        int currentLine = this.getLineIndexAt(i);
                        if (this.hasLinks) {
                           float lineRight = (float)(myWidth - PanelMetrics.MARGIN);
                           if (currentLine == this.getCurrentLine() - 1) {
                              // On the last line the underline ends one text size after the last
                              // positioned character, found by skipping trailing characters whose
                              // x is within 0.1 of NO_POSITION or above it.
                              int k = this.charX.length - 1;
                              while (k >= i && (double)this.charX[k] > (double)TextPanel2.NO_POSITION - 0.1D) {
                                 --k;
                              }

                              lineRight = this.charX[k] + mTextSize;
                              if (lineRight > (float)(myWidth - PanelMetrics.MARGIN)) {
                                 lineRight = (float)(myWidth - PanelMetrics.MARGIN);
                              }
                           }

                           // The underline runs from the x of the row's first drawable character,
                           // BitmapUtil.toPx(3) below the row's y.
                           le.drawUnderline(this.charX[this.getLineEnd(currentLine)], startLineY + BitmapUtil.toPx(3.0F), lineRight, startLineY + BitmapUtil.toPx(3.0F));
                        }

                        // firstOnPage is cleared only after a row that fits, so a row that does
                        // not fit keeps the first-row rule.
                        firstOnPage = false;
                     }
                  }

                  if (dx != TextPanel2.NO_POSITION) {
                     char drawChar = this.text.charAt(i);
                     if (this.endLine < this.lineStarts.length && this.endLine >= 0 && this.lineStarts[this.endLine] < this.charX.length && this.lineStarts[this.endLine] >= 0) {
                        // The row's starting x is scaled by 100 through BigDecimal of its decimal
                        // string, which avoids float rounding; for example, 52.01 gives 5201, not
                        // 5200.99. An odd result sends each character of the row through
                        // mirrorChar, while 52.0, giving 5200, leaves them as they are.
                        float start = (new BigDecimal(Float.toString(this.charX[this.lineStarts[this.endLine]]))).multiply(new BigDecimal(100)).floatValue();
                        if (this.lineStarts[this.endLine] != -1 && (int)start % 2 == 1) {
                           drawChar = TextPanel2.mirrorChar(drawChar);
                        }
                     }

                     int start1 = i;
                     // A MARK_START opens an embedded block, and the following MARK_CONTINUE
                     // characters are its text.
                     if (dx == TextPanel2.MARK_START) {
                        StringBuilder builder = new StringBuilder(this.text.length());

                        while (start1 + 1 < this.charX.length && this.charX[start1 + 1] == TextPanel2.MARK_CONTINUE) {
                           builder.append(this.text.charAt(++start1));
                        }

                        // step onto the character that ends the embedded block
                        if (start1 + 1 < this.charX.length) {
                           ++start1;
                        }

                        // The block is drawn only when it closes with another MARK_START, and y
                        // moves down by the height that drawBlock returns.
                        if (this.charX[start1] == TextPanel2.MARK_START) {
                           BitmapUtils.prepare(pageHeight);
                           yOffset += (float)BitmapUtils.drawBlock(textPage, le.new LineBlock(builder.toString(), this.htmlPath, this.assistantPath), mPaint, yOffset, isForce);
                           // Unless isForce, a block that runs past the page sets overflowed,
                           // clears hasBitmap and stores the buffered positions, leaving the block
                           // for the next page.
                           if (yOffset > (float)pageHeight && !isForce) {
                              this.overflowed = true;
                              this.setEnded(false);
                              this.contentHeight = yOffset - this.top;
                              this.endLine = 0;
                              le.setPositions(this.paragraphData.key, xyPos);
                              return yOffset;
                           }

                           this.overflowed = false;
                           // endLine advances by the number of characters the block used, and the
                           // scan resumes after its closing marker.
                           this.endLine += start1 - i;
                           this.setEnded(true);
                           i = start1;
                           continue;
                        }
                     }

                     // A row break that is not a cluster moves endLine and y down one row.
                     if (start1 != firstLineStart && this.charX[start1] < this.charX[start1 - 1] + 0.001F && dx != TextPanel2.NO_POSITION) {
                        ++this.endLine;
                        yOffset += (float)this.lineGap + mTextSize;
                        // The page closes at or past pageHeight. It also closes once endLine
                        // reaches a positive visibleLines, since below pageHeight the difference
                        // is always under 10.
                        if (yOffset >= (float)pageHeight || yOffset - (float)pageHeight < 10.0F && this.visibleLines > 0 && this.endLine == this.visibleLines) {
                           if (logEnabled) {
                              new StringBuilder().append("charDraw = ").append(drawChar);
                              new StringBuilder().append("yOffset:").append(yOffset).append("drawHeight:").append(pageHeight).append(":").append(this.text.toString());
                           }

                           // The row that did not fit belongs to the next page, so endLine steps
                           // back. Positions are stored so characters already buffered are kept.
                           --this.endLine;
                           this.contentHeight = yOffset - this.top;
                           le.setPositions(this.paragraphData.key, xyPos);
                           return yOffset;
                        }
                     }

                     // For an unclosed block, i skips the gathered characters.
                     i = start1;
                     // U+FFFD and NUL are positioned but never drawn.
                     if (drawChar != '\ufffd' && drawChar != '\0') {
                        // A search-hit character is drawn at once over a note-colored box. The box
                        // reaches 1 past its measured width on each side, from text size minus 4
                        // above the row's y to 4 below it.
                        if (this.searchLength != 0 && this.isInSearchHit(i)) {
                           float left = this.charX[i] - 1.0F;
                           float highlightTop = yOffset - mPaint.getTextSize() + 4.0F;
                           float highlightRight = 1.0F + (this.charX[i] + mPaint.measureText(String.valueOf(this.text.charAt(i))));
                           int noteColor = this.settings.getNoteColor();
                           le.fillHighlight(left, highlightTop, highlightRight, yOffset + 4.0F, noteColor);
                           // Text color: the RGB bits of the note color inverted, with alpha
                           // forced to opaque.
                           le.setColor(~(this.settings.getNoteColor() << 2) >> 2 | 0xff000000);
                           le.drawChar(drawChar, this.charX[i], yOffset);
                        } else {
                           xyLines.append(drawChar);
                           // The array returned by ensureCapacity is kept, since the pair is
                           // written into it.
                           xyPos = BitmapUtil.ensureCapacity(xyPos, xyPosIndex + 1);
                           xyPos[xyPosIndex] = this.charX[i];
                           xyPos[xyPosIndex + 1] = yOffset;
                           xyPosIndex += 2;
                        }
                     }
                  }
               }
            }

            le.setPositions(this.paragraphData.key, xyPos);
            // -1 marks the paragraph as finished on this page.
            this.endLine = -1;
            this.contentHeight = yOffset - this.top;

            try {
               // The anchor goes at the last buffered character. When the buffer is empty the
               // index is negative and the catch falls back to (0,0).
               this.updateNoteAnchor(xyPos[xyPosIndex - 2], xyPos[xyPosIndex - 1]);
            } catch (Throwable e) {
               LogUtil.logError(e);
               this.updateNoteAnchor(0.0F, 0.0F);
            }

            // A finished paragraph adds one text size below its last row.
            yOffset += mTextSize;
            return yOffset;
         }
      } else {
         return yOffset;
      }
   }

   @Override
   public String getTextContent() {
      String result = "";
      // Only block paragraphs give text: the display name, "/", and the characters between the
      // first U+001E and the first U+0017. If either is missing, substring throws and "" is
      // returned after logging.
      if (this.hasBitmap) {
         String content = this.text.toString();

         int preIndex;
         for(preIndex = 0; preIndex < content.length() && content.charAt(preIndex) != '\u001e'; ++preIndex) {
         }

         int postIndex;
         for(postIndex = 0; postIndex < content.length() && content.charAt(postIndex) != '\u0017'; ++postIndex) {
         }

         try {
            result = BitmapUtils.getDisplayName(this.htmlPath, this.assistantPath) + "/" + content.substring(preIndex + 1, postIndex);
         } catch (Exception e) {
            LogUtils.logException(e);
         }
      }

      return result;
   }

   @Override
   public int findLineAtY(int yLine, float yOffset) {
      // Returns a character index, searching from yLine, which is clamped into charX. It picks the
      // character whose span contains yOffset: x ≤ yOffset < next x, a row end where both x values
      // are ≤ yOffset and x drops, or a BASE character lying right of yOffset. For example,
      // {10,30,50,10} gives 1 for 35 and 2 for 60.
      if (this.charX != null && this.charX.length != 0) {
         if (yLine >= this.charX.length) {
            yLine = this.charX.length - 1;
         }

         if (yLine < 0) {
            yLine = 0;
         }

         for(int i = yLine; i < this.charX.length; ++i) {
            if (i + 1 > this.charX.length - 1) {
               // Reaching the last character returns it.
               return i;
            }

            if (i == 0 && this.charX[i] > PanelMetrics.BASE && yOffset <= this.charX[i]) {
               return i;
            }

            if (this.charX[i] == PanelMetrics.BASE && yOffset <= this.charX[i] || this.charX[i] <= yOffset && this.charX[i + 1] > yOffset) {
               return i;
            }

            if (this.charX[i] <= yOffset && this.charX[i + 1] <= yOffset && this.charX[i] >= this.charX[i + 1]) {
               return i;
            }
         }

         return yLine;
      } else {
         return 0;
      }
   }

   protected int findLineOfIndex(int charCount) {
      // Slot whose range [start, next start) holds the character index; the last used slot takes
      // everything from its start on. For example, {0,12,25,-1} gives 2 for 30. Returns -1 when no
      // slot matches.
      for(int i = 0; i < this.lineStarts.length; ++i) {
         if (this.lineStarts[i] != -1) {
            if (i + 1 < this.lineStarts.length) {
               if (this.lineStarts[i + 1] != -1) {
                  if (this.lineStarts[i] <= charCount && this.lineStarts[i + 1] > charCount) {
                     return i;
                  }
               } else if (this.lineStarts[i] <= charCount) {
                  return i;
               }
            } else if (this.lineStarts[i] <= charCount) {
               return i;
            }
         }
      }

      return -1;
   }

   public int getLineLength() {
      // Characters on the page: to the text end when finished, otherwise up to the start of the
      // slot after endLine.
      return this.endLine == -1 ? this.text.length() - this.lineStarts[this.startLine] : this.lineStarts[this.endLine + 1] - this.lineStarts[this.startLine];
   }

   @Override
   public float getLineY(int charCount) {
      float result = 0.0F;
      int yLine;
      // Only the last line gets a value, the x of the last positioned character. Any other input
      // gives 0.
      if (charCount == this.lineCount - 1) {
         for(yLine = this.charX.length - 1; yLine >= 0 && this.charX[yLine] == TextPanel2.NO_POSITION; --yLine) {
         }

         if (yLine >= 0) {
            result = this.charX[yLine];
         }
      }

      return result;
   }

   protected int getCurrentLineStart() {
      return this.lineStarts[this.startLine];
   }

   @Override
   public int getTotalLines() {
      int result = 0;

      // Returns the index of the last used slot, not a count, or 0 when there is none.
      for(int i = this.lineStarts.length - 1; i >= 0; --i) {
         if (this.lineStarts[i] != -1) {
            result = i;
            break;
         }
      }

      return result;
   }

   protected int getTextLength() {
      return this.text.length();
   }

   @Override
   public int getVisibleLines() {
      return this.endLine;
   }

   /**
    * Returns the index of the last character before the next line slot that starts above 0. When
    * no such slot follows, it returns the last text index.
    */
   protected final int findNextLineStart(int index) {
      int start;
      do {
         ++index;
         if (index >= this.lineStarts.length) {
            return this.text.length() - 1;
         }

         start = this.lineStarts[index];
      } while(start == -1 || start == 0);

      return start - 1;
   }

   @Override
   public int getCurrentLine() {
      // The count of used slots is computed once and cached. For block paragraphs the stored value
      // is returned without counting, so it may be 0.
      if (this.hasBitmap) {
         return this.lineCount;
      } else {
         if (this.lineCount == 0) {
            for(int i = 0; i < this.lineStarts.length; ++i) {
               if (this.lineStarts[i] != -1) {
                  ++this.lineCount;
               }
            }
         }

         return this.lineCount;
      }
   }

   protected float nextCharX(float[] typeset, int index) {
      // Returns the next x after index that is neither NO_POSITION nor a BASE value. A BASE value
      // or the array end stops the search with -1.
      while(true) {
         ++index;
         if (index >= 0 && index < typeset.length && typeset[index] != (float)PanelMetrics.BASE && typeset[index] != (float)PanelMetrics.BASE + 0.01F) {
            if (typeset[index] == TextPanel2.NO_POSITION) {
               continue;
            }

            return typeset[index];
         }

         return -1.0F;
      }
   }

   @Override
   public int getLineIndexAt(int charIndex) {
      // Returns the slot holding charIndex, searching from startLine through getCurrentLine().
      // Once the last used slot is reached it matches any index. A character before the page
      // start, or no match at all, gives 0.
      if (charIndex < this.lineStarts[this.startLine]) {
         return 0;
      } else {
         int nextIndexAt = 0;

         for(int i = this.startLine; i <= this.getCurrentLine(); ++i) {
            if (this.lineStarts[i] != -1) {
               // the last line takes every index after its start
               if (i == this.getTotalLines() || charIndex >= this.lineStarts[i] && i + 1 < this.lineStarts.length && charIndex < this.lineStarts[i + 1]) {
                  nextIndexAt = i;
                  break;
               }
            }
         }

         return nextIndexAt;
      }
   }

   protected void loadSettings() {
      this.lineGap = this.settings.getLineGap();
      // hasLinks turns on row underlines in drawTypeset and follows whether getCoverImage is
      // non-null.
      this.hasLinks = this.settings.getCoverImage() != null;
   }

   @Override
   public void releaseResources() {
   }

   @Override
   public int getCharOffset(int line) {
      int result = 0;
      if (this.getCurrentLine() <= 0 || this.getCurrentLine() > this.lineStarts.length) {
         return 0;
      } else {
         if (line >= this.getCurrentLine()) {
            line = this.getCurrentLine() - 1;
         }

         int i;
         for(i = this.startLine; i < this.lineStarts.length && result < line; ++i) {
            if (this.lineStarts[i] != -1) {
               ++result;
            }
         }

         // If the walk ends on an unused or missing slot, the last line is used, or startLine as a
         // last resort.
         if (i != this.lineStarts.length && this.lineStarts[i] != -1) {
            result = i;
         } else if (i >= this.getCurrentLine() && this.lineStarts[this.getCurrentLine() - 1] != -1) {
            result = this.getCurrentLine() - 1;
         } else {
            result = this.startLine;
         }

         return result;
      }
   }

   protected final boolean isInSearchHit(int charCount) {
      // Linear scan over the hits; a character counts when it lies inside any [hit, hit +
      // searchLength).
      for(int i = 0; i < this.searchHitCount; ++i) {
         int hit = this.searchHits[i];
         if (charCount >= hit && charCount < hit + this.searchLength) {
            return true;
         }
      }

      return false;
   }

   @Override
   public float getTop() {
      return this.top;
   }

   @Override
   public int findLineByOffset(long offset) {
      // Returns the last line whose book location is ≤ offset, or -1 when the offset lies outside
      // [startOffset, endOffset].
      if (offset >= this.startOffset && offset <= this.endOffset) {
         int count = this.lineStarts == null ? 0 : this.lineStarts.length;

         for(int i = 1; i <= count; ++i) {
            if (i == count || this.lineStarts[i] == -1 || this.getLineLocation(i) > offset) {
               return i - 1;
            }
         }

         return -1;
      } else {
         return -1;
      }
   }

   public boolean isDirty() {
      return this.isDirty;
   }

   @Override
   public float getCharWidth() {
      if (this.charX == null) {
         return 0.0F;
      } else if (this.charX.length == 0) {
         return 0.0F;
      } else {
         float startLineY = 0.0F;
         // Returns the x of the last character on the page. On the last line or when finished it
         // is the last character, with a finished paragraph taking the last positive x; otherwise
         // it is the character before the next line's start.
         if (this.endLine >= 0) {
            if (this.endLine == this.lineCount - 1) {
               startLineY = this.charX[this.charX.length - 1];
            } else {
               startLineY = this.charX[this.lineStarts[this.endLine + 1] - 1];
            }
         } else {
            int i;
            for(i = this.charX.length - 1; i >= 0 && this.charX[i] <= 0.0F; --i) {
            }

            if (i == -1) {
               return 0.0F;
            }

            startLineY = this.charX[i];
         }

         return startLineY;
      }
   }

   @Override
   public String getTextAt(float x, float y) {
      if (this.notes == null) {
         return null;
      } else {
         int i = 0;

         // Returns the id of the first note within noteTolerance of (x, y) on both axes. With the
         // default tolerance of 0, only an exact position matches.
         for(int n = this.notes.size(); i < n; ++i) {
            NoteItem note = this.notes.get(i);
            if (Math.abs(note.getX() - x) <= (float)this.noteTolerance && Math.abs(note.getY() - y) <= (float)this.noteTolerance) {
               return String.valueOf(note.getNoteId());
            }
         }

         return null;
      }
   }

   public boolean isLocked2() {
      return this.isLocked;
   }

   @Override
   public boolean onTouch(float x, float y, int action) {
      // Touches reach the note handler only while notes are enabled in settings.
      return this.noteHandler != null && this.settings.isNoteEnabled() ? this.noteHandler.onTouch(x, y, action) : false;
   }

   @Override
   public long getOffsetAt(int index, boolean hasStatus) {
      if (this.paragraphData != null && this.paragraphData.length() != 0) {
         // Indices past the end are clamped to the last character.
         int newindex = index >= this.paragraphData.length() ? this.paragraphData.length() - 1 : index;
         // A line break or NUL gives -1. With hasStatus it gives instead the offset just after the
         // last non-break character before it.
         if (this.paragraphData.text().charAt(newindex) == '\n' || this.paragraphData.text().charAt(newindex) == '\r' || this.paragraphData.text().charAt(newindex) == '\0') {
            if (hasStatus) {
               for(int i = newindex - 1; i >= 0; --i) {
                  if (this.paragraphData.text().charAt(i) != '\n' && this.paragraphData.text().charAt(i) != '\r' && this.paragraphData.text().charAt(i) != '\0') {
                     return this.paragraphData.offsetAt(i + 1);
                  }
               }
            }

            return -1L;
         } else if (index == this.paragraphData.length()) {
            // index equal to the length returns the last character's offset negated; for example,
            // length 10 gives -offsetAt(9).
            return this.paragraphData.offsetAt(newindex) * -1L;
         } else {
            return this.paragraphData.offsetAt(newindex);
         }
      } else {
         return -1L;
      }
   }

   public float updateNoteAnchor(float x, float y) {
      // The anchor is kept only when the paragraph ends on this page, with endLine -1 or the last
      // known line; otherwise it is (0,0). The return value is always 0.
      if (this.endLine != -1 && (this.lineCount <= 0 || this.endLine != this.lineCount - 1)) {
         this.noteHandler.setAnchor(0.0F, 0.0F);
      } else {
         this.noteHandler.setAnchor(x, y);
      }

      return 0.0F;
   }

   @Override
   public float getPageWidth() {
      if (this.charX == null) {
         return 0.0F;
      } else if (this.charX.length == 0) {
         return 0.0F;
      } else {
         // X of the first character on the page.
         return this.startLine > 0 ? this.charX[this.lineStarts[this.startLine]] : this.charX[0];
      }
   }

   @Override
   public void drawHighlights(Canvas canvas, Paint paint) {
      if (this.noteHandler != null && this.settings.isNoteEnabled()) {
         this.noteHandler.draw(canvas, paint);
      }
   }

   @Override
   public float getPageHeight() {
      // Bottom edge of the paragraph as drawn.
      return this.top + this.contentHeight;
   }

   @Override
   public StringBuffer getData() {
      // Returns the live buffer; changes to it affect this paragraph.
      return this.text;
   }

   @Override
   public long getStart() {
      return this.startOffset;
   }

   @Override
   public View getView() {
      return ItemLayoutUtil.createView(this);
   }

   @Override
   public ChapterData getPageInfo() {
      return this.paragraphData;
   }

   @Override
   public float getItemHeight() {
      return ItemLayoutUtil.measureItemHeight(this);
   }

   @Override
   public int[] getLineOffsets(int index) {
      return TextParagraph.getSentenceBounds(index, this.text, false);
   }

   @Override
   public long getEnd() {
      return this.endOffset;
   }

   @Override
   public float getBoxOffset(float x, float y, int size) {
      return ItemLayoutUtil.computeBoxOffset(this, x, y, size);
   }

   @Override
   public List<Rect> getNoteRects(TextPage textPage, BookNoteBean note) {
      // Builds one rectangle per page row covered by the note, or null when the note misses this
      // paragraph's book range or no such row is on the page.
      if (note.getEnd() > this.startOffset && note.getStart() < this.endOffset) {
         int right = (int)(this.viewWidth - PanelMetrics.MARGIN);
         long nStart = this.startOffset <= note.getStart() ? note.getStart() : this.startOffset;
         int nStartOffset = 0;

         int nEndOffset;
         // Text index of the note start: the character before the first one whose offset exceeds
         // nStart.
         for(nEndOffset = 0; nEndOffset < this.text.length(); ++nEndOffset) {
            if (this.paragraphData.offsetAt(nEndOffset) > nStart) {
               nStartOffset = nEndOffset - 1;
               break;
            }
         }

         // This local startLine, and endLine below, shadow the fields. They hold the note's first
         // and last lines, while this.startLine and this.endLine bound the page.
         int startLine = 0;

         for(int i = this.lineStarts.length - 1; i >= 0; --i) {
            if (this.lineStarts[i] != -1 && nStartOffset >= this.lineStarts[i]) {
               startLine = i;
               break;
            }
         }

         long nEnd = this.endOffset < note.getEnd() ? this.endOffset : note.getEnd();
         // Text index of the note end: the character before the first one whose offset reaches
         // nEnd, or the last character.
         nEndOffset = this.text.length() - 1;

         for(int i = 0; i < this.text.length(); ++i) {
            if (this.paragraphData.offsetAt(i) >= nEnd) {
               nEndOffset = i - 1;
               break;
            }
         }

         int endLine = this.lineCount - 1;

         for(int i = 0; i < this.lineStarts.length; ++i) {
            if (this.lineStarts[i] != -1 && nEndOffset < this.lineStarts[i]) {
               endLine = i - 1;
               break;
            }
         }

         float tsize = this.getFontSize();
         float bmIconWidth = ReadSettings.getInstance().getNoteIconWidth();
         float offsetY = ReadSettings.getInstance().getNoteOffsetY();
         float offset = BitmapUtil.toPxFloat(1.0F);
         int endIndex = this.endLine > -1 ? this.endLine : this.lineCount - 1;
         List<Rect> rects = null;

         // i counts page rows from startLine, and a row's y is top plus i times (text size +
         // lineGap), shifted by the note offset minus one pixel.
         for(int i = 0; i <= endIndex - this.startLine; ++i) {
            if (i + this.startLine >= startLine && i + this.startLine <= endLine) {
               float top = this.top + (tsize + (float)this.lineGap) * (float)i + offsetY - offset;
               float bottom = top + tsize + offset * 2.0F;
               float left;
               if (i + this.startLine == startLine) {
                  left = this.charX[nStartOffset];
               } else {
                  left = this.charX[this.lineStarts[this.startLine + i]];
               }

               float iconRight;
               // On the note's last row the right edge is one text size past its last character.
               // When the next character lies further out, the edge becomes that x minus the icon
               // width, or that x itself when it lies between. Every edge is capped at the view's
               // right margin.
               if (i + this.startLine == endLine) {
                  float right1 = this.charX[nEndOffset];
                  iconRight = right1 + tsize;
                  float right2 = nEndOffset + 1 < this.charX.length ? this.charX[nEndOffset + 1] : 0.0F;
                  if (right2 > iconRight) {
                     iconRight = right2 - bmIconWidth;
                  } else if (right2 > right1) {
                     iconRight = right2;
                  }

                  iconRight = Math.min(iconRight, (float)right);
               } else {
                  iconRight = (float)right;
               }

               if (rects == null) {
                  rects = new ArrayList<>();
               }

               // The rectangle is widened by half an icon width on the left and a full icon width
               // on the right.
               Rect rect = new Rect((int)(left - bmIconWidth / 2.0F), (int)top, (int)(iconRight + bmIconWidth), (int)bottom);
               rects.add(rect);
            }
         }

         return rects;
      } else {
         return null;
      }
   }

   @Override
   public int getLineBreak(int line) {
      // Start index of the slot, or 0 for a slot out of range.
      return line >= 0 && line < this.lineStarts.length ? this.lineStarts[line] : 0;
   }

   @Override
   public float getOverflowOffset(float x, float y, int leftY) {
      return 0.0F;
   }

   @Override
   public long getLineLocation(int line) {
      // Block paragraphs map every line to the first character's offset, as do unused or
      // zero-start slots. Out of range gives 0.
      if (this.hasBitmap && this.paragraphData.length() > 0) {
         return this.paragraphData.offsetAt(0);
      } else if (line >= 0 && line < this.lineStarts.length) {
         int index = this.lineStarts[line];
         if (index <= 0) {
            return this.paragraphData.offsetAt(0);
         } else {
            return this.paragraphData.offsetAt(index);
         }
      } else {
         return 0L;
      }
   }

   @Override
   public float getLineWidthAt(int index) {
      // X of the line's first drawable character for lines below lineCount, else 0.
      return index >= 0 && index < this.lineCount ? (this.getLineEnd(index) >= 0 && this.getLineEnd(index) < this.charX.length ? this.charX[this.getLineEnd(index)] : 0.0F) : 0.0F;
   }

   @Override
   public boolean isFull() {
      // True when the paragraph finished on the page or the page reaches its last line.
      return this.endLine == -1 || this.endLine >= this.lineCount - 1;
   }

   @Override
   public boolean isEmpty2() {
      return this.hasBitmap;
   }

   @Override
   public void clearLines() {
      this.searchHits = null;
      this.searchLength = 0;
      this.searchHitCount = 0;
   }

   @Override
   public boolean isLastLine() {
      return this.overflowed;
   }

   // true when the first laid-out line holds only blank characters
   @Override
   protected boolean isNightMode() {
      // Unused slots are skipped. The scan runs from the first used line to the text end, so a
      // non-blank character anywhere after also gives false. Blanks are full-width space, tab,
      // space, NUL, CR and LF, and no used slot gives false.
      if (this.lineStarts.length <= 0) {
         return false;
      } else {
         for(int i = 0; i < this.lineStarts.length; ++i) {
            if (this.lineStarts[i] >= 0) {
               for(int j = this.lineStarts[i]; j < this.text.length(); ++j) {
                  if (this.text.charAt(j) != '\u3000' && this.text.charAt(j) != '\t' && this.text.charAt(j) != ' ' && this.text.charAt(j) != '\0' && this.text.charAt(j) != '\r' && this.text.charAt(j) != '\n') {
                     return false;
                  }
               }

               return true;
            }
         }

         return false;
      }
   }

   // true when the last laid-out line holds only blank characters
   @Override
   protected boolean isDayMode() {
      // Same blank set and rules as above, starting from the last used line's start.
      if (this.lineStarts.length <= 0) {
         return false;
      } else {
         for(int i = this.lineStarts.length - 1; i >= 0; --i) {
            if (this.lineStarts[i] >= 0) {
               for(int j = this.lineStarts[i]; j < this.text.length(); ++j) {
                  if (this.text.charAt(j) != '\u3000' && this.text.charAt(j) != '\t' && this.text.charAt(j) != ' ' && this.text.charAt(j) != '\0' && this.text.charAt(j) != '\r' && this.text.charAt(j) != '\n') {
                     return false;
                  }
               }

               return true;
            }
         }

         return false;
      }
   }

   @Override
   public boolean isLineNoted(int lastLineIndex) {
      // True for the last line, and for any line of a block paragraph.
      return lastLineIndex == this.lineCount - 1 || this.hasBitmap;
   }

   /**
    * Sets field defaults only; text, lineStarts and charX stay null.
    */
   private ChineseTypesetParagraph() {
      this.text = null;
      this.hasLinks = false;
      this.startLine = 0;
      this.endLine = -1;
      this.startOffset = 0L;
      this.endOffset = 0L;
      this.contentHeight = 0.0F;
      this.viewWidth = 0.0F;
      this.lineCount = 0;
      this.visibleLines = 0;
      this.pageCount = -1;
      this.searchHits = null;
      this.searchHitCount = 0;
      this.searchLength = 0;
      this.paragraphData = null;
      this.overflowed = false;
      this.isDirty = false;
      this.isLocked = false;
      this.noteTolerance = 0;
      this.noteHandler = new NoteHandler();
   }

   /**
    * Copies the line table and positions into new arrays. The text buffer, chapter data, settings
    * and NoteItem objects are shared. Search state, visibleLines and overflowed start fresh, and
    * hasLinks and lineGap are reloaded from settings.
    */
   public ChineseTypesetParagraph(ChineseTypesetParagraph target) {
      super(target);
      this.text = null;
      this.hasLinks = false;
      this.startLine = 0;
      this.endLine = -1;
      this.startOffset = 0L;
      this.endOffset = 0L;
      this.contentHeight = 0.0F;
      this.viewWidth = 0.0F;
      this.lineCount = 0;
      this.visibleLines = 0;
      this.pageCount = -1;
      this.searchHits = null;
      this.searchHitCount = 0;
      this.searchLength = 0;
      this.paragraphData = null;
      this.overflowed = false;
      this.isDirty = false;
      this.isLocked = false;
      this.noteTolerance = 0;
      this.noteHandler = new NoteHandler();
      this.overflowed = false;
      this.text = target.text;
      this.lineStarts = new int[target.lineStarts.length];

      int i;
      for(i = 0; i < target.lineStarts.length; ++i) {
         this.lineStarts[i] = target.lineStarts[i];
      }

      this.charX = new float[target.charX.length];

      for(i = 0; i < this.charX.length; ++i) {
         this.charX[i] = target.charX[i];
      }

      this.startLine = target.startLine;
      this.endLine = target.endLine;
      this.startOffset = target.startOffset;
      this.endOffset = target.endOffset;
      this.paragraphData = target.paragraphData;
      if (target.notes != null) {
         this.notes = new ArrayList<>();
         int n = target.notes.size();

         for(i = 0; i < n; ++i) {
            this.notes.add(target.notes.get(i));
         }
      } else {
         this.notes = target.notes;
      }

      this.settings = target.settings;
      this.htmlPath = target.htmlPath;
      this.assistantPath = target.assistantPath;
      this.hasBitmap = target.hasBitmap;
      this.lineCount = target.lineCount;
      this.contentHeight = target.contentHeight;
      this.viewWidth = target.viewWidth;
      this.pageCount = target.pageCount;
      this.isDirty = target.isDirty;
      this.isLocked = target.isLocked;
      this.noteTolerance = target.noteTolerance;
      this.top = target.top;
      // The handler takes the target's state and is then rebound to this copy, so its callbacks
      // reach the copy.
      if (this.noteHandler != null) {
         this.noteHandler.copyFrom(target.noteHandler);
         this.noteHandler.bind(this);
      }

      if (this.settings == null) {
         this.settings = ReadSettings.getInstance();
      }

      this.loadSettings();
   }

   @Override
   public float getHeight() {
      return this.getTextHeight();
   }

   /** The y of the paragraph's top on its page. */
   @Override
   public float getLineHeight() {
      return this.top;
   }
}
