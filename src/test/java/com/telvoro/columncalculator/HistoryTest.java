/*
 * Checks that results persist in the DATA table. A new activity builds its page from the stored
 * rows, oldest first, and the table never keeps more than maxRows rows.
 */
package com.telvoro.columncalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void aRestartShowsTheStoredResultsAgain() {
        MainActivity activity = Keys.start();
        Keys.type(activity, "2+2=");
        Keys.type(activity, "7*6=");
        List<String> rows = Keys.rows(activity);
        assertEquals(2, rows.size());

        // The second activity reads the same database, so its body must start with both rows in
        // order, before the result input element.
        String page = Keys.page(Keys.start()).getLastLoadDataWithBaseURL().data;

        assertTrue(page.contains("<body>" + rows.get(0) + rows.get(1) + "<dinput id=\"divresult\">"));
    }

    @Test
    public void aboveMaxRowsTheOldestRowGoes() {
        MainActivity activity = Keys.start();
        int maxRows = activity.getResources().getInteger(R.integer.maxRows);

        Keys.type(activity, "1+1=");
        String first = Keys.rows(activity).get(0);
        for (int i = 0; i < maxRows; i++) Keys.type(activity, "2+2=");

        List<String> rows = Keys.rows(activity);
        assertEquals(maxRows, rows.size());
        // After maxRows+1 additions, the first row has been dropped.
        assertFalse(rows.contains(first));
    }
}
