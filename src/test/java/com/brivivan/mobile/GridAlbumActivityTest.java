/*
 * Drives GridAlbumActivity and ListAlbumActivity under Robolectric against FakeMediaStore's four
 * pictures. Each test starts the grid with the extras the web screen uses. Helpers idle the main
 * looper before reading cells, click cells by adapter position, read each cell's pick badge, and
 * press add to read the returned file URI list. The store is installed before every test so the
 * "media" authority answers the activity's queries. Results between the grid and the album list
 * are handed over by hand with receiveResult.
 */
package com.brivivan.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivan.album.AlbumGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GridAlbumActivityTest {
    @Before
    public void device() {
        // Runs before each test so the grid's queries against the "media" authority find rows.
        FakeMediaStore.install();
    }

    /** Started as MainActivity starts it. */
    private static Activity grid(String referer, long lastPicture) {
        // select_count_max is fixed at 3, the cap the pick test runs into.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GridAlbumActivity.class)
                .putExtra("referer", referer).putExtra("select_count_max", 3);
        // -1 means no last_picture extra at all, so the grid opens on every picture; any other
        // value is put as a long.
        if (lastPicture != -1) intent.putExtra("last_picture", lastPicture);
        // setup() runs create, start and resume, so the views exist when the activity is returned.
        return Robolectric.buildActivity(GridAlbumActivity.class, intent).setup().get();
    }

    /** The grid (or list) of the screen, once laid out. */
    private static AbsListView cells(Activity a, int id) {
        // Loading and layout are posted to the main looper; without idling, the view may have no
        // children yet and getChildAt would return null.
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(id);
    }

    private static void tap(AbsListView v, int position) {
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible one; the position is also passed as the item id.
        v.performItemClick(v.getChildAt(position - v.getFirstVisiblePosition()), position, position);
    }

    private static String badge(AbsListView v, int position) {
        TextView t = v.getChildAt(position - v.getFirstVisiblePosition()).findViewById(R.id.count_press);
        // A hidden badge reads as empty, so a joined line like "1  2" shows an unpicked cell as a
        // double space.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String[] picked(Activity a) {
        // Pressing add must finish with RESULT_OK and a selected_list extra; the returned array
        // keeps the list's order.
        a.findViewById(R.id.album_add_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent().getStringArrayListExtra("selected_list").toArray(new String[0]);
    }

    /**
     * Takes a zero-based row of FakeMediaStore.ROWS, unlike FakeMediaStore.file, which is
     * one-based: file(2) here is p3.
     */
    private static String file(int row) {
        return "file://" + FakeMediaStore.ROWS[row][4];
    }

    /** All pictures by date taken, 3 columns; picks, the cap, an unpick and add. */
    @Test
    public void picksAreNumberedCappedRenumberedAndReturnedInPickOrder() {
        Activity a = grid("register", -1);
        AbsListView g = cells(a, R.id.gridview);
        assertEquals(4, g.getCount());
        // Cells 0 and 2 share a top and cell 3 sits lower, which holds for three columns.
        assertEquals(g.getChildAt(0).getTop(), g.getChildAt(2).getTop());
        assertTrue(g.getChildAt(3).getTop() > g.getChildAt(0).getTop());
        assertEquals("전체 사진", text(a, R.id.album_title));
        assertEquals("0 / 3", text(a, R.id.album_select_count_and_max));
        // The grid view takes the select_count_max extra as its cap.
        assertEquals(3, ((AlbumGridView) a.findViewById(R.id.album_grid)).getSelectMax());

        // The later assertions fix the positions by date taken ascending: 0 is p1 (1000), 1 is p2
        // (2000), 2 is p4 (4000), 3 is p3 (5000). So these taps pick p3, p2 and p1, numbered 1, 2
        // and 3.
        tap(g, 3);
        tap(g, 1);
        tap(g, 0);
        assertEquals("1 2 3", badge(g, 3) + " " + badge(g, 1) + " " + badge(g, 0));
        assertEquals("3 / 3", text(a, R.id.album_select_count_and_max));
        // A fourth pick, p4, is refused with a toast and leaves its cell without a badge.
        tap(g, 2);
        assertEquals("최대 3장까지 등록이 가능합니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("", badge(g, 2));

        // Unpicking p2 drops its badge and moves p1 from 3 to 2, closing the gap.
        tap(g, 1);
        assertEquals("1  2", badge(g, 3) + " " + badge(g, 1) + " " + badge(g, 0));
        assertEquals("2 / 3", text(a, R.id.album_select_count_and_max));
        // Returned in pick order: p3 then p1, written as file(2), file(0).
        assertArrayEquals(new String[]{file(2), file(0)}, picked(a));
        assertTrue(a.isFinishing());
    }

    /** A loaded picture past the size limit is shown scaled down by one ratio, its aspect kept. */
    @Test
    public void largePictureShownScaledKeepingAspect() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // resizeLargeBitmap returns true when it scaled. The expected 1433x716 is each side
        // divided by 3 and rounded down: 4300 / 3 = 1433.3 and 2150 / 3 = 716.7.
        assertTrue(AlbumGridView.resizeLargeBitmap(Bitmap.createBitmap(4300, 2150, Bitmap.Config.RGB_565), view));
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals("1433x716", shown.getWidth() + "x" + shown.getHeight());
    }

    /** From the camera: one album, add with none, the camera button; an unknown bucket. */
    @Test
    public void fromCameraShowsThatAlbumAndItsCameraButton() {
        // 100 is the Camera bucket_id in FakeMediaStore, which holds p1, p3 and p4; hence three
        // cells and the bucket's name as title.
        Activity a = grid("camera", 100L);
        assertEquals(3, cells(a, R.id.gridview).getCount());
        assertEquals("Camera", text(a, R.id.album_title));
        assertEquals(View.VISIBLE, a.findViewById(R.id.album_camera_button).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.album_back_button).getVisibility());

        // Add with nothing picked shows a toast and keeps the screen open.
        a.findViewById(R.id.album_add_button).performClick();
        assertEquals("사진을 선택하여 주십시오.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.album_camera_button).performClick();
        // The camera button finishes with RESULT_CANCELED and click=camera, so the caller can tell
        // it apart from add.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals("camera", shadowOf(a).getResultIntent().getStringExtra("click"));
        assertTrue(a.isFinishing());

        // A bucket the store does not know: all pictures.
        a = grid("camera", 999L);
        // 999 matches no bucket_id, and the grid falls back to all four pictures.
        assertEquals(4, cells(a, R.id.gridview).getCount());
        assertEquals("전체 사진", text(a, R.id.album_title));
    }

    /** The move button, the album list, its back and its tap. */
    @Test
    public void movingResetsPicksAndTheChosenAlbumFillsTheGrid() {
        Activity a = grid("register", -1);
        tap(cells(a, R.id.gridview), 0);
        tap(cells(a, R.id.gridview), 2);
        // Moving to the album list drops the two picks made above.
        a.findViewById(R.id.album_move_button).performClick();
        assertEquals("0 / 3", text(a, R.id.album_select_count_and_max));
        a.findViewById(R.id.album_add_button).performClick();
        assertEquals("사진을 선택하여 주십시오.", ShadowToast.getTextOfLatestToast());

        // The list is started for result with request code 1; the test builds it from that intent
        // and passes its result back itself.
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(ListAlbumActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(ListAlbumActivity.class, started.intent).setup().get();
        list.findViewById(R.id.album_back_button).performClick();
        assertTrue(list.isFinishing());
        // Back on the list finishes it, and delivering that result leaves the grid on all
        // pictures.
        shadowOf(a).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("전체 사진", text(a, R.id.album_title));
        assertEquals(4, cells(a, R.id.gridview).getCount());

        a.findViewById(R.id.album_move_button).performClick();
        started = shadowOf(a).getNextStartedActivityForResult();
        list = Robolectric.buildActivity(ListAlbumActivity.class, started.intent).setup().get();
        AbsListView rows = cells(list, android.R.id.list);
        // One row per bucket, Camera first.
        assertEquals(2, rows.getCount());
        Spanned camera = (Spanned) ((TextView) rows.getChildAt(0).findViewById(R.id.TV_directory_name)).getText();
        assertEquals("Camera (3)", camera.toString());
        ForegroundColorSpan span = camera.getSpans(0, camera.length(), ForegroundColorSpan.class)[0];
        // The colored span covers " (3)", offsets 6 to 10 of "Camera (3)", its leading space
        // included.
        assertEquals(6, camera.getSpanStart(span));
        assertEquals(10, camera.getSpanEnd(span));
        assertEquals(list.getColor(R.color.album_in_count_text), span.getForegroundColor());
        assertEquals("Download (1)", ((TextView) rows.getChildAt(1).findViewById(R.id.TV_directory_name)).getText().toString());

        tap(rows, 1);
        // Tapping a row puts the bucket name in the result's title, which the grid then shows and
        // loads.
        assertEquals("Download", shadowOf(list).getResultIntent().getStringExtra("title"));
        shadowOf(a).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("Download", text(a, R.id.album_title));
        AbsListView g = cells(a, R.id.gridview);
        assertEquals(1, g.getCount());
        tap(g, 0);
        // Download holds only p2, which is ROWS[1].
        assertArrayEquals(new String[]{file(1)}, picked(a));
    }
}
