/*
 * Tests build byte streams with the helper W in the layout DataReader reads, then parse them with
 * parsers from ProtocolParserFactory. The single-object parser produces a CardInfo and the array
 * parser produces a list of StoreSvipDto; the assertions check that values land in the fields
 * their wire position implies. A type with no parser must throw a RuntimeException naming the
 * parser that was looked up.
 */
package com.tormelin.content.response.parser;

import static org.junit.Assert.*;

import com.tormelin.beandata.CardInfo;
import com.tormelin.beandata.response.StoreSvipDto;
import com.tormelin.netutil.DataReader;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Binary protocol answers read through the parsers ProtocolParserFactory finds. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolParserFactoryTest {
    /** Writes the wire format DataReader reads (little-endian, strings as length + UTF-8). */
    static class W {
        /**
         * Every write appends to this buffer and returns this, so calls chain in wire order.
         */
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        /**
         * Writes four little-endian bytes; for example, i(5) writes 05 00 00 00.
         */
        W i(int v) { out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array(), 0, 4); return this; }
        W l(long v) { out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(v).array(), 0, 8); return this; }
        W f(float v) { out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(v).array(), 0, 4); return this; }
        /**
         * ByteArrayOutputStream.write(int) keeps only the low 8 bits, so b(1) writes the single
         * byte 01.
         */
        W b(int v) { out.write(v); return this; }
        /**
         * The prefix is the UTF-8 byte count, not the char count; for example, "20%" writes the
         * int 3 and then three bytes.
         */
        W s(String v) { byte[] b = v.getBytes(StandardCharsets.UTF_8); i(b.length); out.write(b, 0, b.length); return this; }
        /**
         * Writes each string with its own length prefix and no overall count, so a list's element
         * count must be written separately with i(n).
         */
        W s(String... vs) { for (String v : vs) s(v); return this; }
        /**
         * Takes a copy of the bytes written so far; later writes do not reach this reader.
         */
        DataReader reader() { return new DataReader(out.toByteArray()); }
    }

    @Test
    public void aCardWithNestedListsIsReadFieldByFieldInWireOrder() {
        // The parser reads fields strictly in sequence, so one missing or extra value shifts every
        // later field; the i(1) before "bonus" and before the allItemIdList entry are list counts.
        W w = new W().l(88L).s("Month card").i(5).s("item.m").i(100).i(120).i(30).i(40).i(50).s("20%").i(60).i(70)
                .b(1).i(2).i(3).i(3600)
                .i(1).s("bonus", "http://img/b.png")                                   // extCardRewards
                .b(1)                                                                  // isTla
                .i(1).i(9).i(14).s("other.1", "Other", "Orig").f(1.5f).f(2.5f).s("ext", "tip").b(0)
                .s("corner", "10%", "now").i(4).i(6).s("seal", "seal.png", "pay-info") // allItemIdList
                .i(14).s("pos").i(499).s("remark", "t", "to", "am", "ag", "ago", "fm", "fmo")
                .b(1).s("cost", "sd", "esd", "rsd", "custom");
        // createParser returns the parser for one CardInfo read from the start of the stream.
        CardInfo c = ProtocolParserFactory.createParser(CardInfo.class).parse(w.reader());
        assertEquals(88L, c.cardId);
        assertEquals("Month card", c.title);
        assertTrue(c.hasBuy);
        assertEquals(3600, c.actLeftTime);
        assertEquals("http://img/b.png", c.extCardRewards.get(0).imgUrl);
        assertTrue(c.isTla);
        assertEquals("other.1", c.allItemIdList.get(0).itemId);
        assertEquals("seal.png", c.allItemIdList.get(0).thirdSeal.thirdSealIcon);
        assertEquals("pay-info", c.allItemIdList.get(0).toPayInfo);
        assertEquals(14, c.code);
        assertEquals(499, c.price);
        assertEquals("fmo", c.finalMonthGetGiftOrginStr);
        assertTrue(c.needExpose);
        assertEquals("custom", c.customData);
    }

    @Test
    public void anArrayOfSvipItemsReadsTheCountThenEachItemWithItsNestedList() {
        // The array parser reads this leading count first and then that many items.
        W w = new W().i(2);
        // Values built from n differ between the two items, so the assertions can tell them apart;
        // for example, item 2 ends with "send2".
        for (int n = 1; n <= 2; n++) {
            w.l(n).s("svip" + n, "corner").i(10).b(n == 1 ? 1 : 2).s("cost", "rule", "item" + n, "shop").i(14).i(999).s("btn", "sub")
                    .i(1).i(14).s("x" + n, "bt", "st").b(1).s("ot").f(9.99f).i(3).s("tp")  // allItemIdList
                    .s("pos").i(n).s("sd", "esd", "rsd", "orig", "custom" + n, "send" + n);
        }
        ArrayList<StoreSvipDto> list = ProtocolParserFactory.createArrayParser(StoreSvipDto.class).parse(w.reader());
        assertEquals(2, list.size());
        assertTrue(list.get(0).needExpose);
        assertFalse(list.get(1).needExpose);   // only byte 1 is true
        assertEquals("x2", list.get(1).allItemIdList.get(0).itemId);
        // A float written with putFloat reads back bit-for-bit, so a delta of 0 is enough.
        assertEquals(9.99f, list.get(1).allItemIdList.get(0).priceFloat, 0f);
        assertEquals(2, list.get(1).svipType);
        assertEquals("send2", list.get(1).sendId);
    }

    @Test
    public void aTypeWithoutParserFailsLoudly() {
        try {
            // String has no parser, so createParser must throw; fail() throws AssertionError,
            // which is not a RuntimeException, so the catch below does not swallow it.
            ProtocolParserFactory.createParser(String.class);
            fail();
        } catch (RuntimeException e) {
            // The message is expected to name the parser that was looked up, String_Parser.
            assertTrue(e.getMessage().contains("String_Parser"));
        }
    }
}
