/*
 * Starts MainActivity under Robolectric and checks that its web view last loaded the bundled index
 * page, and that the APPLICATION_ID build config value equals the package name.
 */
package il.ac.evrotor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.apache.cordova.BuildHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndLoadsLaunchUrl() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The activity's web view is found by view id 100.
        WebView webView = activity.findViewById(100);
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(activity.getPackageName(), BuildHelper.getBuildConfigValue(activity, "APPLICATION_ID"));
    }
}
