/*
 * Checks the rate key. It must show a DialogRate whose rate-now button starts an ACTION_VIEW
 * intent for this package's market page and closes the dialog. Its later button must close the
 * dialog without starting anything.
 */
package com.telvoro.columncalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogRateTest {

    @Test
    public void theRateKeyOpensTheDialogWhoseButtonsOpenTheStoreOrClose() {
        MainActivity activity = Keys.start();

        activity.findViewById(R.id.buttonRate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogRate);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.buttonRateNow).performClick();

        // getNextStartedActivity removes the intent it returns, so the null check below only sees
        // starts made after this point.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.telvoro.columncalculator", intent.getDataString());
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.buttonRate).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.buttonLater).performClick();
        assertFalse(again.isShowing());
        // Null means the later button started no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
