package com.prirero.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.fragments.DocumentNavFragment;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;


@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentNavTest {

    /**
     * The guide's first page has a blue rectangle in its middle under a black line of text
     * (Helvetica, whose metrics come from the PDF library's assets); its second page is blank.
     */
    private static final int BLUE = 0xFF0000FF;

    @BeforeClass
    public static void startBackend() throws Exception {
        TestApp.startBackend();
    }

    @Test
    public void opensPdfsKeepsAnnotationsSharesAndFollowsLiveSlides() throws Exception {
        PrireRoActivity activity = NavFunctionsTest.startOnHome();
        PrireRoDatabase db = PrireRoApplication.getInstance().getActiveEvent().getDeviceDatabase();

        // Over http into a temporary file; a long press marks the page and stores the mark.
        ImageView page = open(activity, "&live_slides_enabled=false", "1 / 2");
        File temp = new File(activity.getCacheDir(), "guide.pdf");
        byte[] pdf = Files.readAllBytes(temp.toPath());
        assertEquals(BLUE, centre(page));
        assertTrue(textDrawn(page));
        longPress(page);
        Map<String, Object> notes = TestApp.waitFor(() -> notes(db));
        assertEquals(1, ((List<?>) notes.get("annotations")).size());
        assertTrue(centre(page) != BLUE);

        // Sharing sends a copy named after the title.
        activity.getMenu().performIdentifierAction(R.id.menu_share_pdf, 0);
        Intent chooser = TestApp.waitFor(() -> shadowOf(activity).getNextStartedActivity());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("Guide.pdf", stream.getLastPathSegment());
        // Through the app's file provider, readable by the app it is sent to.
        assertEquals("content", stream.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(pdf, in.readAllBytes());
        }

        // Leaving (back) removes the temporary file.
        activity.getFragmentManager().popBackStack();
        TestApp.waitFor(() -> !temp.exists());

        // From a file, with the stored mark read back; pressing it removes it and its document.
        File file = new File(activity.getFilesDir(), "local.pdf");
        Files.write(file.toPath(), pdf);
        ImageView local = open(activity, "&live_slides_enabled=false&doc_id=" + notes.get("_id") + "&doc_location=" + file.toURI(), "1 / 2");
        TestApp.waitFor(() -> centre(local) != BLUE);
        longPress(local);
        TestApp.waitFor(() -> notes(db) == null);

        open(activity, "&doc_location=ftp://127.0.0.1/guide.pdf", null);
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast().equals("Error - The document could not be loaded."));

        // Live slides, of a cached copy: the node's page, then its vote opens the voting screen.
        open(activity, "&cache=true", "2 / 2");
        assertEquals(1, new File(activity.getCacheDir(), "url_cache").list().length);
        Map<String, Object> state = ObjectMapperFactory.getObjectMapper().readValue(
                EventStart.backend("GET", "/event_isnar16/liveslides_nav_guide", null), Map.class);
        state.put("mode", "voting");
        state.put("voting_info", Collections.singletonMap("vote_question_id", "q1"));
        EventStart.backend("PUT", "/event_isnar16/liveslides_nav_guide", ObjectMapperFactory.getObjectMapper().writeValueAsString(state));
        TestApp.waitFor(() -> "nav_vote".equals(FragmentHelper.getTopFragment(activity).getTag()));
    }

    /**
     * Opens the guide nav with the extra query, once its page number reads as given.
     */
    private static ImageView open(PrireRoActivity activity, String query, String pageNumber) throws Exception {
        Fragment previous = FragmentHelper.getTopFragment(activity);
        NavFunctionsTest.run("prirero://opennav?_id=nav_guide" + query, new RenderValues());
        View view = TestApp.waitFor(() -> {
            Fragment top = FragmentHelper.getTopFragment(activity);
            View v = top != previous && top instanceof DocumentNavFragment && top.isResumed() ? top.getView() : null;
            return v != null && (pageNumber == null
                    || pageNumber.equals(((TextView) v.findViewById(R.id.pdf_page_number)).getText().toString())) ? v : null;
        });
        return (ImageView) view.findViewById(R.id.pdf_page);
    }

    private static void longPress(ImageView page) {
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, page.getWidth() / 2f, page.getHeight() / 2f, 0));
        page.performLongClick();
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
    }

    private static int centre(ImageView page) {
        android.graphics.Bitmap bitmap = ((BitmapDrawable) page.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Whether a dark pixel lies in the band above the rectangle where the text line is drawn.
     */
    private static boolean textDrawn(ImageView page) {
        android.graphics.Bitmap bitmap = ((BitmapDrawable) page.getDrawable()).getBitmap();
        for (int x = bitmap.getWidth() / 10; x < bitmap.getWidth() * 3 / 10; x++) {
            for (int y = bitmap.getHeight() / 20; y < bitmap.getHeight() * 18 / 100; y++) {
                if (android.graphics.Color.red(bitmap.getPixel(x, y)) < 128) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The stored annotations of the guide, or null.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> notes(PrireRoDatabase db) throws Exception {
        Map<String, Object> all = ObjectMapperFactory.getObjectMapper().readValue(db.getStream(
                UrlBuilder.fromUrl(new URL(db.getUrl() + "/_all_docs?include_docs=true")), "GET", null, null), Map.class);
        for (Map<String, Object> row : (List<Map<String, Object>>) all.get("rows")) {
            Map<String, Object> doc = (Map<String, Object>) row.get("doc");
            if ("guide".equals(doc.get("parent_doc_id")) && doc.containsKey("annotations")) {
                return doc;
            }
        }
        return null;
    }
}
