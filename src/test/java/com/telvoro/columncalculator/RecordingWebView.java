/*
 * Records each loadUrl argument in call order before delegating to the base shadow.
 * setInitialScale only stores its value, which tests read to check zoom handling.
 */
package com.telvoro.columncalculator;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Test helper: Robolectric's WebView shadow, keeping every loaded URL and the initial scale. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    /**
     * Package-private so tests can read and clear it directly; it only grows for the shadow's
     * lifetime.
     */
    final List<String> urls = new ArrayList<>();
    int initialScale;

    @Implementation
    protected void loadUrl(String url) {
        urls.add(url);
        super.loadUrl(url);
    }

    @Implementation
    protected void setInitialScale(int scale) {
        initialScale = scale;
    }
}
