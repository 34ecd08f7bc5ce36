/*
 * Checks NumberParser on a digit string, a negative, null and unparsable text, and on a default
 * passed in for bad input.
 */
package app.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NumberParserTest {

    @Test
    public void parsesNumbersAndFallsBackOnBadInput() {
        assertTrue(NumberParser.isNumeric("2024"));
        // A leading minus sign makes the text count as not numeric.
        assertFalse(NumberParser.isNumeric("-1"));
        assertFalse(NumberParser.isNumeric(null));
        assertEquals(1.5d, NumberParser.parseDouble("1.5"), 0d);
        // Text that cannot be parsed yields the given default, here 7.
        assertEquals(7d, NumberParser.parseDouble("x", 7d), 0d);
        assertEquals(0f, NumberParser.toFloat(2.5d), 0f);
    }
}
