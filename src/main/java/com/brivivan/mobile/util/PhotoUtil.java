/*
 * Shrinks, rotates and saves JPEG photos, finds image files through the media store, cleans up
 * files and checks external storage space. The two resizeFileSizeDown overloads share one plan:
 * they derive a BitmapFactory sample size from the ratio of file length to a target byte size,
 * decode at that reduced scale, rotate, and overwrite a JPEG at the output path. One overload
 * takes the rotation from its caller, for example from getPhotoDegree. The other reads it from
 * EXIF through rotateImage. Each method is static and keeps no state between calls.
 */
package com.brivivan.mobile.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PhotoUtil {
    public static final String TAG = "PhotoUtil";

    /**
     * Rotates by the caller's degree rather than EXIF and writes quality-70 JPEG to resizeName
     * inside resizeDir. Returns true only after compress and close both finish; decode, rotation
     * or file errors give false.
     */
    public static boolean resizeFileSizeDown(String originPath, String resizeDir, String resizeName, double downSize, int degree) {
        boolean downSizeFlag = false;

        File uploadFile = new File(originPath);
        BitmapFactory.Options option = new BitmapFactory.Options();
        // The sample size divides each dimension, so a count of 3 from a 3,000,000-byte file and
        // downSize 1,000,000 is lowered to 2 on the next line. A count of 1 becomes 0, which
        // BitmapFactory treats as no subsampling.
        int count = (int) Math.ceil(uploadFile.length() / downSize);
        if (count > 0 && count % 2 != 0) option.inSampleSize = count - 1;
        else option.inSampleSize = count;

        option.inPurgeable = true;
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving decode memory at the
        // cost of alpha and colour depth.
        option.inPreferredConfig = Bitmap.Config.RGB_565;

        L.d(TAG, "photo resize: presize=" + uploadFile.length() + "byte. option count=" +
                count + ",originPath=" + originPath + ",inSampleSize=" + option.inSampleSize);
        Bitmap bitmap = BitmapFactory.decodeFile(originPath, option);
        if (bitmap == null) {
            L.e(TAG, "photo resize: bitmap is null.");
            return downSizeFlag;
        }

        // rotate by the given degree using a matrix
        L.d(TAG, "photo resize: degree=" + degree);
        Matrix matrix = new Matrix();
        // preRotate pivots at the origin; createBitmap with a matrix sizes the new bitmap to the
        // rotated bounds, so the offset does not crop.
        matrix.preRotate(degree);
        Bitmap rotateBitmap = bitmap;
        if (degree != 0) {
            try {
                // createBitmap may hand back the source itself, which the recycle branch below
                // checks by reference before freeing.
                rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
            } catch (IllegalArgumentException ex) {
                return downSizeFlag;
            }
        }

        try {
            File dir = new File(resizeDir);
            // mkdir creates only the last path level, so resizeDir's parent must already exist.
            if (!dir.exists()) dir.mkdir();

            File resizedFile = new File(dir, resizeName);
            // Deleting then creating guarantees the JPEG replaces any older file rather than
            // appending.
            if (resizedFile.exists()) resizedFile.delete();
            resizedFile.createNewFile();

            FileOutputStream fos = new FileOutputStream(resizedFile);
            rotateBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);

            // When rotation produced a new bitmap, both it and the decoded source are freed;
            // otherwise there is a single object to recycle.
            if (rotateBitmap == bitmap) {
                rotateBitmap.recycle();
            } else {
                rotateBitmap.recycle();
                bitmap.recycle();
            }

            fos.close();
            downSizeFlag = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return downSizeFlag;
    }

    /**
     * Rotates according to the file's own EXIF tag and writes quality-90 JPEG straight to
     * resizePath. Returns false when decoding fails or on any file error.
     */
    public static boolean resizeFileSizeDown(String originPath, String resizePath, double downSize) {
        boolean downSizeFlag = false;

        // original file information
        File uploadFile = new File(originPath);
        BitmapFactory.Options option = new BitmapFactory.Options();
        int count = (int) Math.ceil(uploadFile.length() / downSize);
        // An odd count above 1 is raised to the even value above it, so count 3 samples by 4. This
        // gives a smaller decode than the rotating overload.
        if (count > 1 && count % 2 != 0) option.inSampleSize = count + 1;
        else option.inSampleSize = count;

        option.inPurgeable = true;
        option.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bitmap = rotateImage(originPath, option);
        if (bitmap != null) {
            try {
                File resizedFile = new File(resizePath);
                // An existing file is only deleted here; FileOutputStream below creates it again,
                // so both branches end with a fresh file.
                if (resizedFile.exists()) resizedFile.delete();
                else resizedFile.createNewFile();

                FileOutputStream fos = new FileOutputStream(resizedFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
                bitmap.recycle();
                downSizeFlag = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return downSizeFlag;
    }

    //----exif information
    private static Bitmap rotateImage(String path, BitmapFactory.Options opts) {
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);

        try {
            ExifInterface exif = new ExifInterface(path);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int exifDegree = 0;

            if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                exifDegree = 90;
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                exifDegree = 180;
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                exifDegree = 270;
            }

            if (exifDegree != 0 && bitmap != null) {
                Matrix m = new Matrix();
                // The pivot at the centre is harmless because createBitmap recomputes the bounds
                // of the rotated image.
                m.setRotate(exifDegree, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                try {
                    Bitmap convertBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), m, true);

                    // The source is recycled only when a distinct bitmap came back, so the
                    // returned bitmap is never a recycled one.
                    if (bitmap != convertBmp) bitmap.recycle();
                    bitmap = convertBmp;
                } catch (OutOfMemoryError e) {
                    // keep the unrotated bitmap
                }
            }
        } catch (IOException e) {
            // no exif data: keep the bitmap as decoded
        }

        return bitmap;
    }

    /**
     * Returns a file URI for the row the image provider lists last under its default order, or
     * null when there are no images or the query throws.
     */
    public static Uri getLastImageUri(Context context) {
        final String[] imageColumns = {MediaStore.Images.Media.DATA};
        final String imageOrderBy = null;
        Uri uri = null;
        Cursor imageCursor = null;
        try {
            imageCursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns,
                    null, null, imageOrderBy);
            if (imageCursor != null && imageCursor.moveToLast()) {
                int dataIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                // Builds the URI from the stored DATA path rather than the content URI, so callers
                // get a plain file path.
                uri = Uri.fromFile(new File(imageCursor.getString(dataIndex)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (imageCursor != null) imageCursor.close();
        }

        return uri;
    }

    /**
     * Resolves a content or file URI string to a File using the media store DATA column.
     */
    public static File getUriToFilePath(Context ctx, final String uri) {
        String filePath = uri;
        Uri u = Uri.parse(uri);

        // A content URI with no provider, no matching row or no DATA column, or any other scheme,
        // leaves filePath as the raw URI string. null is returned only when the DATA column itself
        // is null.
        if (uri.startsWith("content")) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = ctx.getContentResolver().query(u, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column_index >= 0 && cursor.moveToFirst()) filePath = cursor.getString(column_index);
                cursor.close();
            }
        } else if (uri.startsWith("file://")) filePath = uri.substring(7);
        else
            L.e("LYK", "getUriToFilePath error: not support uri scheme(" + u + ")");

        return filePath != null ? new File(filePath) : null;
    }

    /**
     * Deletes only direct children of dirPath whose names start with prefix; subdirectories are
     * not descended into, and nothing happens when dirPath is not a directory.
     */
    public static void removeFiles(String dirPath, final String prefix) {
        File dir = new File(dirPath);
        if (dir.isDirectory()) {
            for (File f : dir.listFiles()) {
                L.d("LYK", "removeFiles=" + f.getName());

                // File.delete removes a directory only when it is empty, so a matching
                // subdirectory with contents stays.
                if (f.getName().startsWith(prefix)) f.delete();
            }
        }
    }

    public static void removeFiles(final String[] filePaths) {
        for (String filePath : filePaths) {
            final File file = new File(filePath);
            if (file.exists()) {
                L.d("LYK", "removeFiles=" + file.getAbsolutePath());
                file.delete();
            }
        }
    }

    public static void removeFiles(final File[] files) {
        for (File f : files) {
            if (f.exists()) {
                L.d("LYK", "removeFiles=" + f.getAbsolutePath());
                f.delete();
            }
        }
    }

    /**
     * Creates a single directory under the external storage root and returns its path, whether or
     * not it already existed.
     */
    public static String makeDirPah(final String dirName) {
        String pDir = Environment.getExternalStorageDirectory().toString();
        File dir = new File(pDir + "/" + dirName);
        if (!dir.exists()) dir.mkdir();

        return dir.toString();
    }

    /**
     * Formats the current time with pattern in the default locale and appends .jpg; two calls
     * within the pattern's smallest unit produce the same name.
     */
    public static String makeFileName(final String pattern) {
        long dateTaken = System.currentTimeMillis();
        Date date = new Date(dateTaken);
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        String title = dateFormat.format(date);
        return (title + ".jpg");

    }

    public static boolean isAvailableExternalSDCard() {
        // 디바이스의 가용 용량이 10MB 미만인 경우 사용할 수 없는 단말이라고 판단한다.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both factors are widened to long before multiplying so large volumes do not overflow
        // int; 2,560 free blocks of 4,096 bytes give 10,485,760 bytes, exactly 10 MB, which
        // passes.
        long bytesAvailable = (long) stat.getFreeBlocks() * (long) stat.getBlockSize();
        long megAvailable = bytesAvailable / 1024 / 1024;
        return megAvailable >= 10;
    }

    /**
     * Deletes every file held as a value in fileParams by collecting absolute paths and handing
     * them to the String array overload, which skips paths that no longer exist.
     */
    public static void removeFiles(HashMap<String, File> fileParams) {
        ArrayList<String> deleteList = new ArrayList<String>();
        for (Map.Entry<String, File> entry : fileParams.entrySet()) {
            String key = entry.getKey();
            File file = fileParams.get(key);

            deleteList.add(file.getAbsolutePath());
        }

        String[] deleteFilePath = new String[deleteList.size()];
        PhotoUtil.removeFiles(deleteList.toArray(deleteFilePath));
    }

    /**
     * Reads the whole stream into memory, then decodes it; returns null on a read error or when
     * the bytes are not a decodable image.
     */
    public static Bitmap getStreamToBitmap(InputStream inputStream) {
        ReadableByteChannel in = null;
        try {
            in = Channels.newChannel(inputStream);
            // Read to the end: available() may report only part of the stream, or nothing.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ByteBuffer buf = ByteBuffer.allocate(8192);
            while (in.read(buf) != -1) {
                // buf.position() is the count of bytes the last read placed in the buffer, and
                // clear resets it for the next read.
                bos.write(buf.array(), 0, buf.position());
                buf.clear();
            }
            byte[] data = bos.toByteArray();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps only the three pure rotation tags; normal, undefined, flipped or transposed
     * orientations all give 0.
     */
    public static int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Returns the clockwise degrees needed to show the photo upright, or 0 when the EXIF data
     * cannot be read.
     */
    public static int getPhotoDegree(String filePath) {
        ExifInterface ei;
        try {
            ei = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        final int exifOrientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int exifDegree = exifOrientationToDegrees(exifOrientation);

        L.d(TAG, "getPhotoDegree: exifDegree=" + exifDegree + ",filePath=" + filePath);

        return exifDegree;
    }
}
