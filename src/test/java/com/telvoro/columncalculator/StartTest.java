/*
 * Checks a fresh start. The loaded page must hold the light-theme CSS with the cell gradient, the
 * input div and the three JavaScript functions the activity calls. The zoom must start at 100, the
 * theme must be AppLight, and an Ad must exist.
 */
package com.telvoro.columncalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startLoadsTheSquaredPageInTheLightTheme() {
        MainActivity activity = Keys.start();

        String page = Keys.page(activity).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<style>body {"));
        assertTrue(page.contains("color: #212121;"));
        assertTrue(page.contains("linear-gradient"));
        assertTrue(page.contains("id=\"divinput\""));
        assertTrue(page.contains("function input(newContent)"));
        assertTrue(page.contains("function addresult(newContent)"));
        assertTrue(page.contains("function scrollToElement(id)"));
        assertEquals(100, Keys.page(activity).initialScale);
        assertEquals(R.style.AppLight, activity.theme);
        assertNotNull(activity.ad);
    }
}
