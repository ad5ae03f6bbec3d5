/*
 * Tests division: the options dialog for quotients that are not exact, the decimal, repeating and
 * remainder forms, locale-dependent notation, and division by zero. Locales are set with Config
 * qualifiers because the drawn layout changes with the country. Results are pulled from the newest
 * DATA row by regexes over its markup, since every digit sits in its own tag inside fraction
 * spans.
 */
package com.telvoro.columncalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class DivisionTest {

    /**
     * Fails unless the latest dialog is open, meaning the calculation stopped to ask for options.
     */
    private static Dialog openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Idling runs anything OK posted to the main looper, and the dialog must then be closed.
     */
    private static void ok(Dialog dialog) {
        dialog.findViewById(R.id.buttonOk).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static List<String> choices(Dialog dialog) {
        Spinner spinner = dialog.findViewById(R.id.spinner);
        List<String> choices = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) choices.add((String) spinner.getItemAtPosition(i));
        return choices;
    }

    private static String newest(MainActivity activity) {
        List<String> rows = Keys.rows(activity);
        return rows.get(rows.size() - 1);
    }

    /** The text inside the first element that opens with the given markup. */
    private static String part(String html, String open) {
        // The lazy .*? stops at the first closing sup or sub after the opening markup; any inner
        // digit tags are stripped by Keys.text.
        Matcher m = Pattern.compile(Pattern.quote(open) + "(.*?)</(sup|sub)>").matcher(html);
        assertTrue(html, m.find());
        return Keys.text(m.group(1));
    }

    /** The quotient that divisionOut1 draws under the divisor. */
    private static String quotient(String row) {
        // Searching from the first fracMain skips earlier markup, so the first sub after it holds
        // the quotient.
        return part(row.substring(row.indexOf("fracMain")), "<sub>");
    }

    @Test
    @Config(qualifiers = "ru-rRU")
    public void aTerminatingDivisionAsksForPlacesAndDrawsTheQuotient() {
        MainActivity activity = Keys.start();

        Keys.type(activity, "1/8=");
        Dialog dialog = openDialog();
        // Offered places are 1, 2, 3 and 100; preselected index 2 means 3 places.
        assertEquals(List.of("1", "2", "3", "100"), choices(dialog));
        assertEquals(2, ((Spinner) dialog.findViewById(R.id.spinner)).getSelectedItemPosition());
        // For 1/8 the period panel is hidden and only places are offered.
        assertEquals(View.GONE, dialog.findViewById(R.id.layoutDetPer).getVisibility());
        ok(dialog);

        String row = newest(activity);
        // The divisor 8 sits in the sup of fracMain and the quotient 0.125 in its sub.
        assertEquals("8", part(row, "<span class=\"fracMain\"> <sup>"));
        assertEquals("0.125", quotient(row));
        assertTrue(Keys.page(activity).urls.contains("javascript:addresult('" + row + "')"));
    }

    @Test
    @Config(qualifiers = "ru-rRU")
    public void anExactWholeQuotientIsDrawnWithoutTheDialog() {
        MainActivity activity = Keys.start();

        Keys.type(activity, "125/5=");

        // No dialog appears: 125/5=25 and 1.5/.25=6 are exact whole numbers.
        assertNull(ShadowDialog.getLatestDialog());
        String row = newest(activity);
        assertTrue(row.contains("<span class=\"fracMain\"> <sup><d3>5</d3></sup><span></span><sub><d4>2</d4><d1>5</d1></sub>"));
        Keys.type(activity, "1.5/.25=");
        assertTrue(newest(activity).contains("<sub><d4>6</d4></sub>"));
    }

    @Test
    @Config(qualifiers = "ru-rRU")
    public void aRepeatingQuotientGetsItsPeriodInParentheses() {
        MainActivity activity = Keys.start();

        Keys.type(activity, "1/3=");
        Dialog dialog = openDialog();
        assertTrue(((CheckBox) dialog.findViewById(R.id.determPeriod)).isChecked());
        assertEquals(View.GONE, dialog.findViewById(R.id.layoutDecPlaces).getVisibility());
        ok(dialog);
        // 1/3 is drawn as 0.(3), with each digit and bracket in its own tag and d12 on the period
        // digit.
        assertTrue(newest(activity).contains("<sub><d13>0</d13><d6>.</d6><d6>(</d6><d12>3</d12><d6>)</d6></sub>"));

        Keys.type(activity, "1/7=");
        ok(openDialog());
        assertTrue(Keys.text(newest(activity)).contains("0.(142857)"));
        Keys.type(activity, "1/6=");
        ok(openDialog());
        // 1/6=0.1666…: the non-repeating 1 stays outside the brackets, giving 0.1(6).
        assertTrue(Keys.text(newest(activity)).contains("0.1(6)"));
    }

    @Test
    @Config(qualifiers = "ru-rRU")
    public void withRemainderDrawsTheWholeQuotientAndTheRemainder() {
        MainActivity activity = Keys.start();

        Keys.type(activity, "22/7=");
        Dialog dialog = openDialog();
        // Choosing with-remainder hides the options layout.
        dialog.findViewById(R.id.radioDWR).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.layout).getVisibility());
        ok(dialog);

        String row = newest(activity);
        assertEquals("3", quotient(row));
        List<String> lines = Keys.lines(row);
        assertEquals("-222173", lines.get(0));
        // 22=3×7+1, so the whole quotient is 3 and the last line is the remainder 1.
        assertEquals("1", lines.get(lines.size() - 1));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void germanNotationWritesOneLineWithTheOverlinedPeriod() {
        MainActivity activity = Keys.start();

        Keys.type(activity, "1/3=");
        ok(openDialog());

        String row = newest(activity);
        // German notation writes one line, 1.0÷3=0.3, and the period digit 3 gets class d11.
        assertEquals("1.0&#247;3=0.3", Keys.lines(row).get(0));
        assertTrue(row.contains("<d3>=</d3><d9>0</d9><d8>.</d8><d11>3</d11>"));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void americanNotationPutsTheQuotientOverTheBracketedDividend() {
        MainActivity activity = Keys.start();

        Keys.type(activity, "1/3=");
        ok(openDialog());

        String row = newest(activity);
        // US notation puts the divisor 3 beside the bracket (frac3) and the quotient 0.3 on top
        // (frac2), over the dividend drawn as 1.0.
        assertEquals("3", part(row, "<span class=\"frac3\"><sup><d1></d1></sup><span></span><sub>"));
        assertEquals("0.3", part(row, "<span class=\"frac2\"><sup>"));
        assertTrue(row.contains("<d11>3</d11>"));
        assertTrue(row.contains("<sub><d15>1</d15><d8>.</d8><d9>0</d9></sub>"));
    }

    @Test
    @Config(qualifiers = "en")
    public void aCountryInNoListGetsTheDefaultNotation() {
        MainActivity activity = Keys.start();

        Keys.type(activity, "125/5=");

        // Plain en has no country, so the fracMain default layout is used.
        assertTrue(newest(activity).contains("<span class=\"fracMain\">"));
    }

    @Test
    public void divisionByZeroToastsAndStoresNothing() {
        MainActivity activity = Keys.start();

        Keys.type(activity, "5/0=");
        assertEquals(activity.getString(R.string.division_by_zero), ShadowToast.getTextOfLatestToast());
        // 0.0 counts as zero too: two toasts in total, no row stored and no dialog shown.
        Keys.type(activity, "C5/0.0=");
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(Keys.rows(activity).isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
