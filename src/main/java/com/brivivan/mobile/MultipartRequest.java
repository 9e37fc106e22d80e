/*
 * Sends a multipart/form-data POST through Volley and hands the response body to the listener as a
 * String. Callers queue file parts with addFileBody and text parts with addStringParts. When
 * Volley asks for the body, getBody moves those parts into one shared MultipartEntity, serializes
 * it into memory and returns the bytes. The content type, with its boundary, comes from that same
 * entity, so the header and the body match.
 */
package com.brivivan.mobile;

import android.graphics.Bitmap;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.brivivan.mobile.util.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class MultipartRequest extends StringRequest {

    /**
     * Created with the request, so its boundary already exists when Volley calls
     * getBodyContentType; the parts are added later, in buildMultipartEntity.
     */
    private MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
    /**
     * Insertion order is kept, so file parts are written in the order they were added; a repeated
     * name replaces the earlier file.
     */
    private LinkedHashMap<String, File> mFileParts = new LinkedHashMap<String, File>();
    /**
     * No order is kept for text parts, and a repeated name keeps only the last value.
     */
    private HashMap<String, String> mStringParts = new HashMap<String, String>();
    /**
     * Initial timeout in milliseconds (50 seconds) for the retry policy; Volley's default retry
     * count and backoff multiplier go with it.
     */
    public static final int TIMEOUT_MS = 50000;

    public MultipartRequest(String url, JSONObject jsonRequest,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, listener, errorListener);

        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private void buildMultipartEntity() {
        for (Map.Entry<String, File> file : mFileParts.entrySet()) {
            File tmpFile = file.getValue();
            String strFileType = getFileType(tmpFile);
            // Only a null type skips a file; every other file is sent as image/ plus its
            // extension, e.g. photo.png goes as image/png.
            if (strFileType != null)
                entity.addPart(file.getKey(), new FileBody(file.getValue(),
                        "image/" + strFileType));
        }
        try {
            for (Map.Entry<String, String> param : mStringParts.entrySet())
                entity.addPart(param.getKey(), new StringBody(param.getValue(),
                        Charset.forName("utf-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The parts now stand in the entity, so a retry's second getBody call writes the same body.
        mFileParts.clear();
        mStringParts.clear();
    }

    /**
     * Returns the text after the last dot of the name. With no dot, lastIndexOf gives -1 and
     * substring(0) returns the whole name, so README gives README.
     */
    private String getFileType(File _file) {

        String str = _file.getName();
        String strSub = null;
        try {
            strSub = str.substring(str.lastIndexOf(".") + 1);
        } catch (Exception e) {
        }

        return strSub;
    }

    public void addFileBody(String paramName, File file) {
        mFileParts.put(paramName, file);
    }

    public void addStringParts(String param, String value) {
        mStringParts.put(param, value);
    }

    @Override
    public String getBodyContentType() {
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        // Parts are moved into the entity here, so every add call has to happen before the
        // request is queued.
        buildMultipartEntity();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The whole body is buffered in memory. If writing fails, the request fails and its
            // error listener is called.
            entity.writeTo(bos);
        } catch (IOException e) {
            L.dd("SSY", "upload body error");
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            throw new IllegalStateException(e);
        }catch(Exception e){
            L.dd("SSY", "upload body exception=" + e.getMessage());
            throw new IllegalStateException(e);
        }
        L.dd("SSY", "upload bodySize=" + bos.size() + "byte");
        
        return bos.toByteArray();
    }

    /**
     * Writes the bitmap as a JPEG at full quality to the given path, and an existing file is
     * overwritten because FileOutputStream truncates it. Failures are printed and swallowed, and
     * the stream is closed in finally whether or not compress succeeded.
     */
    private void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath) {
        File fileCacheItem = new File(strFilePath);
        OutputStream out = null;
        
        try {
        	fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    
    }
}
