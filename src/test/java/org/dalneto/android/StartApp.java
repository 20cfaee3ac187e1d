/*
 * Launches, under Robolectric, each activity of this app that the package manager resolves for a
 * main launcher intent, and prints each screen's class name, title and contents to standard
 * output. The station server is started once for the class and stopped at the end of the single
 * test. For a BridgeActivity the content is in a web view, so the test prints the loaded URL, the
 * text zoom and the bundled index page. For any other activity it walks the visible view tree and
 * prints its non-empty texts, indented by depth.
 */
package org.dalneto.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.getcapacitor.BridgeActivity;

import org.dalneto.android.net.Station;
import org.dalneto.android.services.AudioPlayerService;
import org.dalneto.android.stubs.station.StationServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start example (README): starts each launcher activity of the manifest under Robolectric,
 * as the launcher would, and prints what its screen shows. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static StationServer station;

    /** The app's servers: the stand-in on localhost, set before the app starts up. */
    @BeforeClass
    public static void startStation() throws Exception {
        station = Station.start();
    }

    @Test
    public void start() throws Exception {
        MainActivityTest.installWebView();
        // as on a device where the player service is not running: binding to it connects nothing
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioPlayerService.class));
        // setPackage limits the query to this app's own launcher entries; each match then gets a
        // copy of this intent, which keeps the action and category, and setClassName pins it to
        // that one activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            Intent intent = new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name);
            // asSubclass throws ClassCastException if a resolved entry is not an Activity, which
            // stops the test rather than building the wrong type.
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Each of the 300 rounds runs what is due on the main looper and then sleeps 10 ms of
            // real time, about three seconds in all, so results posted back from background
            // threads can reach the screen before it is printed.
            for (int i = 0; i < 300; i++) { // what the screen loads in its first seconds
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            System.out.println("== " + info.activityInfo.name + " (" + activity.getTitle() + ")");
            if (activity instanceof BridgeActivity) {
                ShadowWebView webView = shadowOf(((BridgeActivity) activity).getBridge().getWebView());
                System.out.println("web view loads " + webView.getLastLoadedUrl());
                System.out.println("text zoom " + ((BridgeActivity) activity).getBridge().getWebView().getSettings().getTextZoom());
                // The bundled page is read from the app's assets, because a web view's content
                // does not appear in the Android view tree that print walks.
                System.out.println(new String(activity.getAssets().open("public/index.html").readAllBytes()));
            } else {
                print(activity.getWindow().getDecorView(), "");
            }
        }
        station.stop();
    }

    /**
     * Depth-first walk: a view that is not VISIBLE is skipped along with its whole subtree, and
     * each level of nesting adds two spaces, so a TextView inside two groups below the decor view
     * prints with four spaces.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
