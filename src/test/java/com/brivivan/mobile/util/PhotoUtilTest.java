/*
 * Robolectric tests that write real JPEGs into the app's cache folder and check PhotoUtil against
 * them: URI-to-file resolution, EXIF rotation degrees, both resize overloads, stream decoding,
 * MediaStore lookups, prefix and list file removal, and folder and file naming. The jpeg helper
 * makes a 400x300 file, optionally tagged with an orientation, and size reads back the dimensions
 * of what PhotoUtil wrote. Files such as p.jpg and r.jpg are reused by name across tests, so each
 * write replaces the previous one.
 */
package com.brivivan.mobile.util;

import static com.brivivan.mobile.util.PhotoUtil.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.brivivan.mobile.FakeMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * Native graphics mode makes compress and decode work on real image data, which the pixel
 * dimensions asserted below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoUtilTest {
    final Context c = RuntimeEnvironment.getApplication();
    final File dir = c.getCacheDir();

    /** A 400x300 JPEG, with the EXIF orientation tag when orientation is not 0. */
    File jpeg(String name, int orientation) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // An orientation of 0 writes no tag at all, which gives exifDegrees its untagged case.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(f.getPath());
            // saveAttributes rewrites the file in place with the tag stored as text.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
            exif.saveAttributes();
        }
        return f;
    }

    /** Width x height of a real JPEG file. */
    static String size(File f) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the header is read, so decodeFile allocates no bitmap and returns null while still
        // filling outWidth, outHeight and outMimeType.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        // Fails the test if PhotoUtil wrote any other format.
        assertEquals("image/jpeg", o.outMimeType);
        return o.outWidth + "x" + o.outHeight;
    }

    /** As MainActivity joins it: path from file://, EXIF degree, then both resize paths. */
    @Test public void photoResizedUprightBothWays() throws Exception {
        File photo = getUriToFilePath(c, "file://" + jpeg("p.jpg", ExifInterface.ORIENTATION_ROTATE_90));
        int degree = getPhotoDegree(photo.getPath());
        assertEquals(90, degree);
        // The limit is the file size over 2.5, which the messages call count 3. Traced: 400x300
        // sampled by 2 is 200x150, turned 90 degrees to 150x200; sampled by 4 it is 100x75, turned
        // to 75x100.
        double count3 = photo.length() / 2.5;
        assertTrue(resizeFileSizeDown(photo.getPath(), dir.getPath(), "resize_temp_0.jpg", count3, degree));
        assertEquals("count 3 samples by 2", "150x200", size(new File(dir, "resize_temp_0.jpg")));
        File out = new File(dir, "r.jpg");
        // This overload takes no degree, yet its output is asserted upright as well.
        assertTrue(resizeFileSizeDown(photo.getPath(), out.getPath(), count3));
        assertEquals("count 3 samples by 4", "75x100", size(out));
    }

    /** Even counts stay; count 1 decodes at full size in both overloads. */
    @Test public void sampleSizes() throws Exception {
        File photo = jpeg("p.jpg", 0);
        File out = new File(dir, "r.jpg");
        // Half the file size is count 2 in both overloads, so 400x300 halves to 200x150.
        resizeFileSizeDown(photo.getPath(), dir.getPath(), "r.jpg", photo.length() / 2.0, 0);
        assertEquals("200x150", size(out));
        resizeFileSizeDown(photo.getPath(), out.getPath(), photo.length() / 2.0);
        assertEquals("200x150", size(out));
        // A limit equal to the file size keeps the full 400x300.
        resizeFileSizeDown(photo.getPath(), dir.getPath(), "r.jpg", photo.length(), 0);
        assertEquals("400x300", size(out));
        resizeFileSizeDown(photo.getPath(), out.getPath(), photo.length());
        assertEquals("400x300", size(out));
    }

    /** A stream is read to its end, whatever available() reports at first. */
    @Test public void streamReadWhole() throws Exception {
        byte[] b = Files.readAllBytes(jpeg("s.jpg", 0).toPath());
        int half = b.length / 2;
        // SequenceInputStream.available reports only what is left of the current part, here half
        // the bytes, so a reader stopping at that count would get half a JPEG.
        InputStream in = new SequenceInputStream(new ByteArrayInputStream(b, 0, half),
                new ByteArrayInputStream(b, half, b.length - half));
        // A width of 400 shows the whole image was decoded.
        assertEquals(400, getStreamToBitmap(in).getWidth());
    }

    /** A missing source, or an output folder whose parent is missing, gives false. */
    @Test public void resizeFailures() throws Exception {
        String none = dir + "/none.jpg";
        assertFalse(resizeFileSizeDown(none, dir.getPath(), "r.jpg", 1000, 0));
        assertFalse(resizeFileSizeDown(none, dir + "/r.jpg", 1000));
        // dir/a does not exist, so the output folder dir/a/b has a missing parent.
        assertFalse(resizeFileSizeDown(jpeg("p.jpg", 0).getPath(), dir + "/a/b", "r.jpg", 1000, 0));
    }

    /** Rotations map to degrees; flips, no tag and unreadable files give 0. */
    @Test public void exifDegrees() throws Exception {
        assertEquals(180, getPhotoDegree(jpeg("a.jpg", ExifInterface.ORIENTATION_ROTATE_180).getPath()));
        assertEquals(270, getPhotoDegree(jpeg("b.jpg", ExifInterface.ORIENTATION_ROTATE_270).getPath()));
        // A flip is an orientation but not a rotation, so it counts as 0.
        assertEquals(0, getPhotoDegree(jpeg("c.jpg", ExifInterface.ORIENTATION_FLIP_HORIZONTAL).getPath()));
        assertEquals(0, getPhotoDegree(jpeg("d.jpg", 0).getPath()));
        // A file that does not exist also yields 0 rather than an exception.
        assertEquals(0, getPhotoDegree(dir + "/none.jpg"));
    }

    /** content:// reads DATA (a missing row or provider keeps the URI); the last MediaStore row is the last image. */
    @Test public void mediaStorePaths() {
        // Before install there is no image provider, so no last image is found.
        assertNull("no provider", getLastImageUri(c));
        // A content URI with no provider behind it comes back unchanged as the File path.
        assertEquals(new File("content://gone/1"), getUriToFilePath(c, "content://gone/1"));
        FakeMediaStore.install();
        // After install the last image URI must equal FakeMediaStore.file(4).
        assertEquals(Uri.parse(FakeMediaStore.file(4)), getLastImageUri(c));
        String row = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1";
        // Row 1 resolves to the path in that row's DATA column.
        assertEquals(new File("/sdcard/DCIM/Camera/p1.jpg"), getUriToFilePath(c, row));
        // Appending 7 makes row 17, and the URI is kept as the path, as for a missing row.
        assertEquals(new File(row + "7"), getUriToFilePath(c, row + "7"));
        // A scheme other than file or content passes through as a path.
        assertEquals(new File("http://x/y.jpg"), getUriToFilePath(c, "http://x/y.jpg"));
    }

    /** Prefix removal: direct children only, case-sensitive; the list forms delete each file. */
    @Test public void fileRemovalAndNaming() throws Exception {
        new File(dir, "sub").mkdir();
        File[] f = {new File(dir, "resize_temp_0.jpg"), new File(dir, "Resize_temp_1.jpg"),
                new File(dir, "sub/resize_temp_2.jpg"), new File(dir, "x.jpg"), new File(dir, "y.jpg")};
        for (File each : f) each.createNewFile();
        // Only f[0] matches: Resize_ differs in case, and the copy in sub is not a direct child.
        removeFiles(dir.getPath(), "resize_temp_");
        assertTrue(!f[0].exists() && f[1].exists() && f[2].exists());
        HashMap<String, File> map = new HashMap<>();
        map.put("uploadImage[0]", f[3]);
        // An entry for a file that does not exist does not prevent f[3] from being removed.
        map.put("none", new File(dir, "none"));
        removeFiles(map);
        removeFiles(new File[]{f[4]});
        assertFalse(f[3].exists() || f[4].exists());

        // The folder is created under external storage and its path returned.
        String folder = makeDirPah("i-baby");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "i-baby").getPath(), folder);
        assertTrue(new File(folder).isDirectory());
        // Quoted text stays literal, yyyyMMdd gives eight digits and .jpg is appended, so the
        // result must be IMG_ followed by 20, six more digits and .jpg.
        assertTrue(makeFileName("'IMG'_yyyyMMdd").matches("IMG_20\\d{6}\\.jpg"));
    }
}
