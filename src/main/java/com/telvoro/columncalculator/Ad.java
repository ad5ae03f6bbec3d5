/*
 * Shows a banner ad and offers a rewarded video that, once watched, saves an end time under "Time"
 * in the "Settings" preferences. While that time lies in the future, the banner stays hidden and
 * no ads are requested. The constructor reads the stored time and either loads both ads or hides
 * the banner and sets AdFree. RewardedVideoShow, given the button that triggers it, checks AdFree
 * and the stored time, then shows the loaded video or a toast saying why it can't. Closing the
 * video reloads a fresh one, and earning the reward writes a new end time and hides the banner and
 * the button.
 */
package com.telvoro.columncalculator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Calendar;

public class Ad {

    private Activity activity;
    private AdView mAdView;
    /**
     * True once an unexpired end time was found at construction or the reward was earned;
     * RewardedVideoShow checks it before anything else.
     */
    boolean AdFree;
    private SharedPreferences sharedPref;
    private RewardedAd rewardedAd;
    /**
     * Set only by the load-failure callback; it lets RewardedVideoShow tell a failed load from one
     * still in progress.
     */
    boolean RewardedAdFail;

    Ad(Activity activity) {
        this.activity = activity;
        // The hosting activity's layout must already contain a view with id adView, or later
        // visibility calls have nothing to act on.
        mAdView = this.activity.findViewById(R.id.adView);
        sharedPref = this.activity.getSharedPreferences("Settings",Context.MODE_PRIVATE);
        RewardedAdFail = false;
        rewardedAd = new RewardedAd(this.activity,
                this.activity.getResources().getString(R.string.videoAdId));
        // With no stored value the default 0 is always in the past, so a first run takes the ad
        // path; a stored end time of 10:00 seen at 9:00 takes the ad-free branch.
        if (sharedPref.getLong("Time",0)<Calendar.getInstance().getTimeInMillis()){

            loadBannerAd();
            loadVideoAd();
            AdFree = false;

        } else {

            // A stored end time further ahead than one ad-free period is clamped back
            if (sharedPref.getLong("Time",0)>Calendar.getInstance().getTimeInMillis()+this.activity.getResources().getInteger(R.integer.TimeAdFree)) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putLong("Time", Calendar.getInstance().getTimeInMillis()+this.activity.getResources().getInteger(R.integer.TimeAdFree));
                // commit writes synchronously, so the clamped value is on disk before the
                // constructor returns.
                editor.commit();
                mAdView.setVisibility(View.GONE);
                AdFree = true;
            } else {
                mAdView.setVisibility(View.GONE);
                AdFree = true;


            }


        }

    }

    private void loadBannerAd() {
        // The completion listener is empty and the banner request below does not wait for
        // initialization to finish.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Any load failure hides the banner view rather than leaving an empty slot.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);

            }

        });

    }


    private void loadVideoAd() {

        // Readiness is not tracked here; RewardedVideoShow polls isLoaded instead.
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {

            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
            RewardedAdFail = true;
            }
        };
        // Loads into whatever instance the rewardedAd field holds at call time, including the one
        // replaced after a close.
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);

    }

    public void RewardedVideoShow(Button DisableAd) {
        sharedPref = activity.getSharedPreferences("Settings",Context.MODE_PRIVATE);
        if (AdFree) {
            Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.already_adfree), Toast.LENGTH_SHORT).show();
        } else {

            // Re-reading the preference catches an end time saved after this object was built,
            // which AdFree would not reflect.
            if (sharedPref.getLong("Time",0)>Calendar.getInstance().getTimeInMillis()) {
                Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.already_adfree), Toast.LENGTH_SHORT).show();

            } else {
            if (rewardedAd.isLoaded()) {

                RewardedAdCallback adCallback = new RewardedAdCallback() {
                    @Override
                    public void onRewardedAdOpened() {
                        // Ad opened.
                    }

                    @Override
                    public void onRewardedAdClosed() {
                        // Ad closed.
                        rewardedAd = new RewardedAd(activity,
                                activity.getResources().getString(R.string.videoAdId));
                        loadVideoAd();

                    }

                    @Override
                    public void onUserEarnedReward(RewardItem reward) {
                        // User earned reward.
                        sharedPref = activity.getSharedPreferences("Settings",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // getTimeInMillis is in milliseconds, so TimeAdFree is read as
                        // milliseconds; for example, 1000 at 12:00:00 gives an end time of
                        // 12:00:01.
                        editor.putLong("Time", Calendar.getInstance().getTimeInMillis() + activity.getResources().getInteger(R.integer.TimeAdFree));
                        editor.commit();
                        mAdView.setVisibility(View.GONE);
                        AdFree = true;
                        DisableAd.setVisibility(View.GONE);
                        Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.one_day_adfree), Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onRewardedAdFailedToShow(int errorCode) {
                        // Ad failed to display.
                    }
                };
                rewardedAd.show(activity, adCallback);
            } else {
                // A failed load gives the unable-to-load toast; otherwise the ad is assumed to be
                // still loading.
                if (RewardedAdFail) {
                    Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.unable_to_load_ad), Toast.LENGTH_SHORT).show();

                } else {
                    Log.d("TAG", "The rewarded ad wasn't loaded yet.");
                    Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.ad_is_loading), Toast.LENGTH_SHORT).show();
                }
            }
        }
        }

    }



}
