/*
 * Tests how keys fill MainActivity.Input, a three-slot list holding the first operand, the
 * operator and the second operand. Each change redraws the input line through input(...) and then
 * calls scrollToElement.
 */
package com.telvoro.columncalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InputTest {

    @Test
    public void typingBuildsTheExpressionAndRedrawsTheInputLine() {
        MainActivity activity = Keys.start();

        Keys.type(activity, "12+3.4");

        assertEquals(Arrays.asList("12", "+", "3.4"), activity.Input);
        List<String> urls = Keys.page(activity).urls;
        // The last two loaded URLs are the input redraw and the scroll to the element marked last.
        String input = urls.get(urls.size() - 2);
        assertTrue(input.startsWith("javascript:input('<d1>1</d1><d1>2</d1><d1>+</d1>"));
        // The second operand uses d4 digits and a d6 point, and its final character carries
        // id="last".
        assertTrue(input.contains("<d4>3</d4><d6>.</d6><d4  id=\"last\">4</d4>"));
        assertEquals("javascript:scrollToElement('last')", urls.get(urls.size() - 1));
    }

    @Test
    public void aRebuiltPageRedrawsTheTypedInput() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Keys.type(activity, "12+3");

        controller.pause().stop().restart().start().resume();
        List<String> urls = Keys.page(activity).urls;
        // Cleared so that only URLs sent by the onPageFinished call below are checked.
        urls.clear();
        Keys.page(activity).getWebViewClient().onPageFinished(activity.webview, "");

        assertTrue(urls.get(0).startsWith("javascript:input('<d1>1</d1><d1>2</d1><d1>+</d1><d1  id=\"last\">3</d1>"));
        assertEquals("javascript:scrollToElement('last')", urls.get(urls.size() - 1));
    }

    @Test
    public void zerosAndPointsFollowTheOperandRules() {
        MainActivity activity = Keys.start();

        Keys.type(activity, "00");
        // A second leading zero is ignored. After clear, a bare point becomes 0., and extra points
        // are ignored, giving 0.5.
        assertEquals("0", activity.Input.get(0));
        Keys.type(activity, "C.5..");
        assertEquals("0.5", activity.Input.get(0));
        Keys.type(activity, "+.");
        assertEquals("0.", activity.Input.get(2));
    }

    @Test
    public void anOperatorNeedsAFirstOperandAndAnotherReplacesIt() {
        MainActivity activity = Keys.start();

        // An operator with no first operand is ignored.
        Keys.type(activity, "+");
        assertEquals(Arrays.asList("", "", ""), activity.Input);
        Keys.type(activity, "7-2*");
        // Pressing * after 7-2 swaps the operator to × and keeps the 2.
        assertEquals(Arrays.asList("7", "&#215;", "2"), activity.Input);
    }

    @Test
    public void deleteWorksBackFromTheSecondOperandAndClearEmptiesAll() {
        MainActivity activity = Keys.start();

        // Delete works from the end: the second operand's digit, then the operator, then the first
        // operand's last digit.
        Keys.type(activity, "12/3<");
        assertEquals(Arrays.asList("12", "&#247;", ""), activity.Input);
        Keys.type(activity, "<");
        assertEquals(Arrays.asList("12", "", ""), activity.Input);
        Keys.type(activity, "<");
        assertEquals(Arrays.asList("1", "", ""), activity.Input);
        Keys.type(activity, "+5C");
        assertEquals(Arrays.asList("", "", ""), activity.Input);
        List<String> urls = Keys.page(activity).urls;
        // After clear, the page scrolls to the arrow element.
        assertEquals("javascript:scrollToElement('arrow')", urls.get(urls.size() - 1));
    }
}
