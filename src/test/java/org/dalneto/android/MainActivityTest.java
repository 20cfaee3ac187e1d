/*
 * Checks that the main activity, started under Robolectric with a WebView reported as installed,
 * builds its bridge and leaves the web view's text zoom at 100 percent.
 */
package org.dalneto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** What a device supplies: Capacitor checks the installed WebView's version. */
    static void installWebView() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.6099.230";
        ShadowWebView.setCurrentWebViewPackage(webView);
    }

    @Test
    public void bridgeStartsWithTextZoomFixedAt100() {
        // This must come before the activity is built, because its setup runs the version check.
        installWebView();
        // setup() moves the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.getBridge());
        assertEquals(100, activity.getBridge().getWebView().getSettings().getTextZoom());
    }
}
