/*
 * Robolectric tests of the ad logic as seen from MainActivity: banner visibility, the DisableAd
 * button in the settings dialog, and the "Time" end stamp in the Settings preferences that marks
 * an ad-free period. Each test starts a fresh activity, drives it by clicks and idles the main
 * looper so posted ad callbacks arrive before asserting. RewardedAd.fillForTests decides whether a
 * rewarded ad fills.
 */
package com.telvoro.columncalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

    /**
     * The flag is static, so without this reset a test that sets it would leave later tests with a
     * filled ad.
     */
    @After
    public void noFill() {
        RewardedAd.fillForTests = false;
    }

    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    private static long now() {
        return Calendar.getInstance().getTimeInMillis();
    }

    private static View disableAds(MainActivity activity) {
        activity.findViewById(R.id.buttonSettings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(R.id.DisableAd);
    }

    /**
     * Idling runs whatever the click posted to the main looper before the caller asserts.
     */
    private static void press(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aWatchedRewardedAdGrantsTheAdFreePeriod() {
        RewardedAd.fillForTests = true;
        MainActivity activity = Keys.start();
        long timeAdFree = activity.getResources().getInteger(R.integer.TimeAdFree);
        View button = disableAds(activity);
        assertEquals(View.VISIBLE, button.getVisibility());

        long before = now();
        press(button);

        long time = settings().getLong("Time", 0);
        // The stored end must be one TimeAdFree after the press, so it lies between
        // before+timeAdFree and now+timeAdFree.
        assertTrue(time >= before + timeAdFree && time <= now() + timeAdFree);
        assertEquals(View.GONE, activity.mAdView.getVisibility());
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(activity.getString(R.string.one_day_adfree), ShadowToast.getTextOfLatestToast());
        // A second press during the period only toasts already_adfree.
        press(button);
        assertEquals(activity.getString(R.string.already_adfree), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoFillTheBannerAndTheButtonAreHidden() {
        MainActivity activity = Keys.start();

        assertEquals(View.GONE, activity.mAdView.getVisibility());
        // With no fill, the rewarded load fails during start-up, so RewardedAdFail is set and no
        // ad-free period begins.
        assertTrue(activity.ad.RewardedAdFail);
        assertFalse(activity.ad.AdFree);
        assertEquals(View.GONE, disableAds(activity).getVisibility());
    }

    @Test
    public void aPressBeforeTheLoadEndsSaysLoadingAndAfterAFailureUnable() {
        MainActivity activity = Keys.start();
        // The Ad made at start already has its failure delivered, while a fresh one still has its
        // load queued, so the next click arrives before the result.
        activity.ad = new Ad(activity);
        View button = disableAds(activity);

        button.performClick();
        assertEquals(activity.getString(R.string.ad_is_loading), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        press(button);
        assertEquals(activity.getString(R.string.unable_to_load_ad), ShadowToast.getTextOfLatestToast());
        assertEquals(0, settings().getLong("Time", 0));
    }

    @Test
    public void aStoredEndTimeAheadStartsAdFreeAndIsClampedToOnePeriod() {
        long timeAdFree = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.TimeAdFree);
        // An end ten periods ahead must come back clamped to at most now+TimeAdFree.
        settings().edit().putLong("Time", now() + 10 * timeAdFree).commit();
        RewardedAd.fillForTests = true;

        long before = now();
        MainActivity activity = Keys.start();

        long time = settings().getLong("Time", 0);
        assertTrue(time >= before + timeAdFree && time <= now() + timeAdFree);
        assertTrue(activity.ad.AdFree);
        assertEquals(View.GONE, activity.mAdView.getVisibility());
        View button = disableAds(activity);
        assertEquals(View.GONE, button.getVisibility());
        // Called directly because the button is hidden; it must toast and leave the stored end
        // unchanged.
        activity.ad.RewardedVideoShow((Button) button);
        assertEquals(activity.getString(R.string.already_adfree), ShadowToast.getTextOfLatestToast());
        assertEquals(time, settings().getLong("Time", 0));
    }
}
