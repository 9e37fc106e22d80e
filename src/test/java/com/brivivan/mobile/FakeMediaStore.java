package com.brivivan.mobile;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The device's MediaStore ("media"): four pictures in two buckets, Camera 100 and Download 200, interleaved; p3 taken last. */
public class FakeMediaStore extends ContentProvider {
    static final List<String> COLS = Arrays.asList("_id", "bucket_id", "bucket_display_name", "datetaken", "_data", "orientation");
    static final Object[][] ROWS = {
            {1L, "100", "Camera", 1000L, "/sdcard/DCIM/Camera/p1.jpg", 0},
            {2L, "200", "Download", 2000L, "/sdcard/Download/p2.jpg", 90},
            {3L, "100", "Camera", 5000L, "/sdcard/DCIM/Camera/p3.jpg", 0},
            {4L, "100", "Camera", 4000L, "/sdcard/DCIM/Camera/p4.jpg", 0}};

    public static void install() {
        Robolectric.buildContentProvider(FakeMediaStore.class).create("media");
    }

    /** File URI of picture n, as the grid returns it. */
    public static String file(int n) {
        return "file://" + ROWS[n - 1][4];
    }

    /** Like the device, answers only the columns asked for, for all pictures or one picture's row, in _id order or the
     *  order asked for ("column ASC|DESC"); thumbnails and anything else: no rows. */
    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
        MatrixCursor c = new MatrixCursor(p == null ? COLS.toArray(new String[0]) : p);
        List<Object[]> rows = new ArrayList<>(Arrays.asList(ROWS));
        if (o != null) {
            int col = COLS.indexOf(o.split(" ")[0]);
            rows.sort(Comparator.comparing(row -> (Long) row[col]));
            if (o.endsWith("DESC")) Collections.reverse(rows);
        }
        for (Object[] row : rows) {
            if (uri.equals(Media.EXTERNAL_CONTENT_URI) || uri.equals(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, (Long) row[0]))) {
                Object[] out = new Object[c.getColumnCount()];
                for (int i = 0; i < out.length; i++) out[i] = row[COLS.indexOf(c.getColumnName(i))];
                c.addRow(out);
            }
        }
        return c;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues v) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
