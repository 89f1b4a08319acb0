/*
 * Robolectric tests call the AppSettings and ProgressHUD plugins directly through the Cordova
 * native bridge instead of from JavaScript. Before each test, startBridge answers the bridge init
 * prompt to get the secret and keeps the exposed bridge object. exec then uses both to call a
 * service action and trims the reply. shown reads the latest dialog's text, which is how the tests
 * check the progress percentage.
 */
package il.ac.evrotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.concurrent.Executors;

import org.apache.cordova.ExposedJsApi;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private MainActivity activity;
    private ExposedJsApi bridge;
    /**
     * Numeric reply to the init prompt; exec passes it on every bridge call.
     */
    private int secret;

    @Before
    public void startBridge() {
        activity = Robolectric.setupActivity(MainActivity.class);
        WebView webView = activity.findViewById(100);
        JsPromptResult result = new JsPromptResult(r -> {});
        // The gap_init:1 prompt is sent through the web chrome client the way a page prompt would
        // be, and the result string carries the secret.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "file:///android_asset/www/index.html", "", "gap_init:1", result);
        secret = Integer.parseInt(result.getStringResult());
        bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
    }

    private String exec(String service, String action, String args) throws Exception {
        String encoded = bridge.exec(secret, service, action, "cb", args);
        // Cuts through the first space, so the text starts at the status code, as in S01 cb sOK;
        // with no space, indexOf gives -1 and the whole string is kept.
        return encoded == null ? null : encoded.substring(encoded.indexOf(' ') + 1);
    }

    private static String shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Assumes the dialog content holds a TextView as its first child.
        return ((TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void appSettingsGet() throws Exception {
        // Unknown keys such as nope are left out of the result object.
        assertEquals("S01 cb {\"loglevel\":\"DEBUG\",\"LogLevel\":\"DEBUG\"}", exec("AppSettings", "get", "[\"loglevel\",\"LogLevel\",\"nope\"]"));
        assertEquals("F07 cb sInvalid action", exec("AppSettings", "set", "[]"));
        assertEquals("F09 cb n0", exec("AppSettings", "get", "[,\"loglevel\"]"));
    }

    @Test
    public void progressHudShowSetValueHide() throws Exception {
        assertEquals("S01 cb sOK", exec("ProgressHUD", "show", "[1]"));
        assertEquals(" 0% ", shown());
        // show returns before the percentage reaches 100, so this polls for up to 30 seconds and
        // idles the main looper so that posted updates run.
        long deadline = System.currentTimeMillis() + 30000;
        while (!shown().equals(" 100% ") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(" 100% ", shown());
        exec("ProgressHUD", "setValue", "[42]");
        // Checked without idling the looper, so setValue must change the text at once.
        assertEquals(" 42% ", shown());
        exec("ProgressHUD", "hide", "[]");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().getWindow().getDecorView().isAttachedToWindow());
    }

    @Test
    public void progressHudShowTwice() throws Exception {
        exec("ProgressHUD", "show", "[1]");
        Dialog first = ShadowDialog.getLatestDialog();
        // The second show comes from a background thread; sleeping and then idling lets its
        // main-thread work finish, which must close the first dialog and show a fresh one at 0%.
        Executors.newSingleThreadExecutor().submit(() -> exec("ProgressHUD", "show", "[100]")).get();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        assertEquals(" 0% ", shown());
        exec("ProgressHUD", "hide", "[]");
    }

    @Test
    public void progressHudChecks() throws Exception {
        assertEquals("F08 cb sJSON error", exec("ProgressHUD", "show", "[]"));
        assertEquals("F07 cb sInvalid action", exec("ProgressHUD", "spin", "[]"));
        Dialog before = ShadowDialog.getLatestDialog();
        // Once the activity is finishing, show returns no reply and creates no new dialog.
        activity.finish();
        assertNull(exec("ProgressHUD", "show", "[1]"));
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
