/*
 * Shows a title-less rate dialog from the dialog_rate layout. Rate-now opens the store page for
 * the running package and then dismisses; later only dismisses.
 */
package com.telvoro.columncalculator;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;

/**
 * Asks the user to rate the app; the rate button opens the app's store page.
 */
public class DialogRate extends Dialog {

    public DialogRate(final Context context) {
        super(context);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);

        findViewById(R.id.buttonRateNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id comes from getPackageName at click time, so the market: URI follows the
                // package the app actually runs under.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.getPackageName())));
                dismiss();
            }
        });

        findViewById(R.id.buttonLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
