/*
 * Tests the settings dialog (theme, cell grid, clearing history, OK/Cancel), saved zoom and the
 * keypad hide keys. Most checks look both at the Settings preferences and at the HTML last loaded
 * through loadDataWithBaseURL, because changes rebuild the page.
 */
package com.telvoro.columncalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static Dialog openSettings(MainActivity activity) {
        activity.findViewById(R.id.buttonSettings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static SharedPreferences settings(MainActivity activity) {
        return activity.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    private static String page(MainActivity activity) {
        return Keys.page(activity).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theDarkThemeSwitchRestartsTheActivityInIt() {
        MainActivity activity = Keys.start();
        Dialog dialog = openSettings(activity);

        ((SwitchCompat) dialog.findViewById(R.id.switchTheme)).setChecked(true);

        // Checking the switch stores the AppDark style id, closes the dialog and finishes the
        // activity with a restart intent.
        assertEquals(R.style.AppDark, settings(activity).getInt("Theme", 0));
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // Robolectric only records started activities, so the restart intent is built by hand; the
        // new instance must use the dark page colors.
        MainActivity dark = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertTrue(page(dark).contains("color: #E8EAED;"));
        assertTrue(page(dark).contains("#202124;"));
        assertTrue(((SwitchCompat) openSettings(dark).findViewById(R.id.switchTheme)).isChecked());
    }

    @Test
    public void showCellsIsSavedAndRebuildsThePage() {
        MainActivity activity = Keys.start();

        openSettings(activity).findViewById(R.id.showSells).performClick();
        // One click stores false and rebuilds the page without its linear-gradient grid; the
        // second click restores both.
        assertFalse(settings(activity).getBoolean("Cells", true));
        assertFalse(page(activity).contains("linear-gradient"));

        openSettings(activity).findViewById(R.id.showSells).performClick();
        assertTrue(settings(activity).getBoolean("Cells", false));
        assertTrue(page(activity).contains("linear-gradient"));
    }

    @Test
    public void clearHistoryEmptiesDataAndResetsTheZoom() {
        MainActivity activity = Keys.start();
        Keys.type(activity, "2+2=");
        // A zoom other than 100 shows that clearing history resets the initial scale.
        activity.currentScale = 150;

        openSettings(activity).findViewById(R.id.DelHistory).performClick();

        assertTrue(Keys.rows(activity).isEmpty());
        assertEquals(100, Keys.page(activity).initialScale);
        // The rebuilt page no longer shows the 4 from the stored 2+2 result.
        assertFalse(page(activity).contains("<d1>4</d1>"));
        assertEquals(activity.getString(R.string.history_was_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void okAndCancelCloseTheDialog() {
        MainActivity activity = Keys.start();
        // Each of the two buttons must close the dialog.
        for (int button : new int[] {R.id.buttonOk, R.id.buttonCancel}) {
            Dialog dialog = openSettings(activity);
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void theZoomIsSavedAndAppliedAtTheNextStart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        WebView webview = activity.findViewById(R.id.webview);

        // A scale change from 1 to 1.5 is stored as percent 150 once the activity pauses and
        // stops, and the next start applies it.
        Keys.page(activity).getWebViewClient().onScaleChanged(webview, 1f, 1.5f);
        controller.pause().stop();

        assertEquals(150, settings(activity).getInt("Zoom", 0));
        assertEquals(150, Keys.page(Keys.start()).initialScale);
    }

    @Test
    public void theHideKeysAnimateTheKeypadDownAndBackUp() {
        MainActivity activity = Keys.start();
        View keyboard = activity.findViewById(R.id.keyboard);
        // Recorded first because the show key must restore exactly this height.
        int height = keyboard.getMeasuredHeight();
        assertTrue(height > 0);

        activity.findViewById(R.id.HideKeyboard1).performClick();
        assertTrue(activity.HideKeyboard2.getAnimation() == activity.down_up);
        // After 1100 ms the keypad height is 0 and KeyboardHide is set.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertEquals(0, keyboard.getLayoutParams().height);
        assertTrue(activity.KeyboardHide);

        activity.findViewById(R.id.HideKeyboard2).performClick();
        // The show key runs up_down and brings the keypad back to its measured height.
        assertTrue(activity.HideKeyboard1.getAnimation() == activity.up_down);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertEquals(height, keyboard.getLayoutParams().height);
        assertFalse(activity.KeyboardHide);
    }
}
