/*
 * Checks the column layouts stored for addition, subtraction and multiplication by typing
 * expressions and reading the newest DATA row back as text lines. The first line is the operator
 * followed by both operands run together (× is the entity &#215;). Any later lines are partial
 * products and then the result.
 */
package com.telvoro.columncalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArithmeticTest {

    /** The last line of the newest result, after it was stored and handed to the page. */
    private static List<String> result(MainActivity activity) {
        // Also checks that the row went to the page through addresult and that Input was reset to
        // three empty strings after =.
        List<String> rows = Keys.rows(activity);
        String row = rows.get(rows.size() - 1);
        assertTrue(Keys.page(activity).urls.contains("javascript:addresult('" + row + "')"));
        assertEquals(Arrays.asList("", "", ""), activity.Input);
        return Keys.lines(row);
    }

    @Test
    public void addsInAColumn() {
        MainActivity activity = Keys.start();

        Keys.type(activity, "99+1=");
        assertEquals(Arrays.asList("+991", "100"), result(activity));
        Keys.type(activity, "1.5+2.25=");
        assertEquals(Arrays.asList("+1.52.25", "3.75"), result(activity));
        Keys.type(activity, "0.0000001+0.0000001=");
        assertEquals(Arrays.asList("+0.00000010.0000001", "0.0000002"), result(activity));
    }

    @Test
    public void subtractsInAColumn() {
        MainActivity activity = Keys.start();

        Keys.type(activity, "100-99=");
        assertEquals(Arrays.asList("-10099", "1"), result(activity));
        Keys.type(activity, "5-12=");
        // 5-12 gives -7: a smaller minuend yields a negative result, not an error.
        assertEquals(Arrays.asList("-512", "-7"), result(activity));
        Keys.type(activity, "0.0000003-0.0000001=");
        assertEquals(Arrays.asList("-0.00000030.0000001", "0.0000002"), result(activity));
    }

    @Test
    public void multipliesWithPartialProducts() {
        MainActivity activity = Keys.start();

        Keys.type(activity, "34*12=");
        // 34×12: partial products 34×2=68 and 34×1=34, one place left, summed to 408.
        assertEquals(Arrays.asList("&#215;3412", "68", "34", "408"), result(activity));
    }

    @Test
    public void aSingleNonzeroPartialProductIsDrawnAsTheResult() {
        MainActivity activity = Keys.start();

        Keys.type(activity, "34*20=");
        // 34×20: the 0 digit contributes nothing, so the single product 680 is the only line.
        assertEquals(Arrays.asList("&#215;3420", "680"), result(activity));
        Keys.type(activity, "1.25*4=");
        // 1.25×4 keeps two decimals: 5.00, not 5.
        assertEquals(Arrays.asList("&#215;1.254", "5.00"), result(activity));
        Keys.type(activity, "0.0001*0.001=");
        assertEquals(Arrays.asList("&#215;0.00010.001", "0.0000001"), result(activity));
    }

    @Test
    public void leadingAndTrailingZerosAreStrippedBeforeComputing() {
        MainActivity activity = Keys.start();

        Keys.type(activity, "05+1.50=");
        // 05 becomes 5 and 1.50 becomes 1.5 on the operand line.
        assertEquals(Arrays.asList("+51.5", "6.5"), result(activity));
    }
}
