/*
 * Starts on the home, then runs a cachefile function against a local socket server that announces
 * 2 MiB but sends only the first 1 MiB until the test cancels. The test checks the loading
 * screen's title, its 50 percent progress and its text, then presses cancel. It asserts that the
 * download's dispatcher is gone, that the home is on top again, that no cached file is left under
 * url_cache and that the Fail handler's alert never appeared. The latch is the shared state that
 * holds back the second half until the cancel.
 */
package com.prirero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.hash.Hashing;
import com.prirero.android.fragments.LoadingFragment;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.utils.RenderValues;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class LoadingScreenTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestApp.startBackend();
    }

    @Test
    public void showsTheDownloadsProgressAndCancelStopsItAndReturns() throws Exception {
        PrireRoActivity activity = NavFunctionsTest.startOnHome();
        CountDownLatch cancelled = new CountDownLatch(1);
        try (ServerSocket server = new ServerSocket(0)) {
            // 2 MiB announced: the first half at once, the rest after the cancel.
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    // Reads the request's header lines up to the blank line; the request itself is
                    // not checked.
                    while (!in.readLine().isEmpty()) {
                    }
                    OutputStream out = socket.getOutputStream();
                    // 2097152 bytes is two halves of 1 << 20, that is 1048576 bytes each.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 2097152\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.write(new byte[1 << 20]);
                    out.flush();
                    // Blocks until the test has clicked cancel; the write after it may fail, and
                    // the exception is ignored.
                    cancelled.await();
                    out.write(new byte[1 << 20]);
                } catch (Exception ignored) {
                }
            }).start();
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/big.pdf";
            // The Fail event opens an alert, so the check at the end shows that cancelling is not
            // treated as a failure.
            NavFunctionsTest.run("prirero://cachefile?url=" + url + "&loading_title=Big&on=[{\"type\":\"Fail\","
                    + "\"target\":\"prirero://alert?title=failed\"}]", new RenderValues());

            View view = TestApp.waitFor(() -> {
                Fragment top = FragmentHelper.getTopFragment(activity);
                return top instanceof LoadingFragment ? top.getView() : null;
            });
            assertEquals("Big", ((TextView) view.findViewById(R.id.loading_title)).getText().toString());
            ProgressBar bar = (ProgressBar) view.findViewById(R.id.definite_circle_bar);
            // 1048576 of 2097152 bytes gives 50, and the text shows the same as 1.0 of 2.0 MB.
            TestApp.waitFor(() -> bar.getProgress() == 50);
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals("Downloaded 1.0 of 2.0 MB", ((TextView) view.findViewById(R.id.progress_text)).getText().toString());

            view.findViewById(R.id.cancel_button).performClick();
            cancelled.countDown();
            // The dispatcher for this URL must be gone before the top fragment is checked.
            TestApp.waitFor(() -> !UrlCacher.CacheTaskTracker.isLoadingDispatcherExists(url));
            TestApp.waitFor(() -> FragmentHelper.getTopFragment(activity).getTag().equals(FragmentHelper.HOME_TAG));
            // The cache file is named by the SHA-1 hex of the URL inside url_cache, so its absence
            // shows the partial download was not kept.
            File file = new File(activity.getCacheDir(), "url_cache/" + Hashing.sha1().hashString(url, StandardCharsets.UTF_8));
            assertFalse(file.exists());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }
}
