/*
 * Builds and launches intents for an activity-based app: opening web or intent-scheme URLs,
 * picking content, cropping an image and taking a photo, plus a Builder that puts the extras named
 * here on an explicit intent. The pick, crop and camera helpers cast the Context to Activity and
 * start for a result, so the caller's onActivityResult receives the matching REQUEST_CODE_ACTION_
 * constant. Crop narrows its target through setIntentLaunchTargetPackage before launching.
 */
package com.brivivan.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class IntentUtil {

    /**
     * Extra keys written by Builder; a receiving activity must read its extras under these same
     * names.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_REFERRER = "referrer";
    public static final String KEY_PRODUCT_CODE = "prodCode";
    public static final String KEY_ID = "_id";
    public static final String KEY_RELOAD = "reload";
    public static final String KEY_NO_CACHE = "nocache";
    public static final String KEY_PUSH = "push";
    public static final String KEY_REQUEST = "request";

    public static final String VALUE_ALARM_PRICE_CHECK = "alarm_price_check";
    public static final String VALUE_PRICE_CHECK_LIST = "price_check_list";
    public static final String VALUE_SETTING_ACTIVITY = "setting_activity";
    public static final String VALUE_NOTIFY_LIST_ACTIVITY = "notify_list_activity";
    public static final String VALUE_REGISTER = "register";
    public static final String VALUE_DIALOG_TOOL = "dialog_tool";
    public static final String VALUE_CAMERA = "camera";

    public static final int REQUEST_CODE_ACTION_READ = 200;
    public static final int REQUEST_CODE_ACTION_READ_KITKAT = 201;
    public static final int REQUEST_CODE_ACTION_IMAGE_CROP = 202;
    public static final int REQUEST_CODE_ACTION_IMAGE_CAPTURE = 203;

    public static final int REQUEST_LOGIN = 100;
    public static final int REQUEST_HOME = 101;
    public static final int REQUEST_LOAD_URL = 102;

    /**
     * Parses the URL as an intent-scheme URI, so both "intent:" links and plain URLs become an
     * Intent; a URISyntaxException ends the call with nothing launched.
     */
    public static void startActionViewUrlIntent(Context context, String url) {

        Intent intent;

        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException ex) {
            L.dd("LYK", "Bad URI " + url + ": " + ex.getMessage());
            ex.printStackTrace();
            return;
        }

        Uri uri = intent.getData();

        L.dd("LYK", "URI datauri=" + uri);

        // When no activity resolves, only "intent:" URLs get a fallback; any other unresolved URL
        // is dropped without notice.
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            // no activity handles the intent: open the store page of its package
            if (url.startsWith("intent:")) {
                // block for Intent Scheme URL

                String pkgAppName = intent.getPackage();

                if (pkgAppName == null) {
                    return;
                }

                // The package name becomes the store page's id query parameter, and hl=ko sets the
                // page language.
                String storeURL = "https://play.google.com/store/apps/details?id=" + pkgAppName + "&hl=ko";

                try {
                    context.startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(storeURL)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));

                } catch (UnsupportedOperationException e) {
                    L.e("LYK", e.getMessage());
                }
            }
        } else {
            // an activity is found: view only the data URI with a browsable intent
            final Intent i = new Intent(Intent.ACTION_VIEW, uri);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            context.startActivity(i);
        }

    }

    public static void startActionRead(Context context, String type) {

        // The cast requires an Activity; any other Context throws ClassCastException before the
        // picker opens.
        Activity act = (Activity) context;

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(type);

        act.startActivityForResult(intent, REQUEST_CODE_ACTION_READ);
    }

    // Pins the intent to the first resolved activity whose package starts with one of the given prefixes
    private static Intent setIntentLaunchTargetPackage(Context context, final Intent intent, ArrayList<String> fullPackageStartWith) {
        // Resolved activities are scanned in the order the package manager returns them, with
        // every prefix tried for each one, so the first matching activity wins, not the first
        // prefix; with no match the intent comes back with no package set.
        List<ResolveInfo> pkgAppsList = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : pkgAppsList) {
            ActivityInfo ai = resolveInfo.activityInfo;

            String packageName = ai.packageName;

            for (String fullPackageStart : fullPackageStartWith) {
                if (packageName.startsWith(fullPackageStart)) {

                    L.dd("LYK", "launch packageName=" + packageName);
                    intent.setPackage(packageName);
                    return intent;
                }
            }
        }
        return intent;
    }

    public static void startActionCropImage(Context context, Uri inputUri, String photoPath, boolean isAspect) {

        Activity act = (Activity) context;

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inputUri, "image/*");

        if (isAspect) {
            // Equal aspect values ask for a square crop; when isAspect is false, no aspect extras
            // are sent.
            intent.putExtra("aspectX", 10);
            intent.putExtra("aspectY", 10);
        }

        intent.putExtra("scale", true);
        // The output extra names photoPath as a file URI, and JPEG is the requested format.
        intent.putExtra("output", Uri.fromFile(new File(photoPath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        ArrayList<String> array = new ArrayList<String>();
        array.add("com.sec.android.");
        array.add("com.android.");
        array.add("com.google.android.");

        // Returns the same intent object, now possibly pinned to a package with one of these
        // prefixes.
        intent = setIntentLaunchTargetPackage(context, intent, array);

        act.startActivityForResult(intent, REQUEST_CODE_ACTION_IMAGE_CROP);

    }

    public static void startActionCamera(Context context, String saveFilePath) {

        Activity act = (Activity) context;

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (saveFilePath != null) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(saveFilePath)));
        }

        act.startActivityForResult(cameraIntent, REQUEST_CODE_ACTION_IMAGE_CAPTURE);

    }

    /**
     * Builds an explicit intent for the given activity class; each add method writes one extra and
     * returns this for chaining, and create applies the stored flags.
     */
    public static class Builder {
        private Intent intent;
        /**
         * -1 means no flags, so create adds nothing unless addFlags set another value.
         */
        private int flags = -1;

        public Builder(Context context, Class<?> cls) {
            this.intent = new Intent(context, cls);
        }

        public Builder addExtraUrl(String url) {
            intent.putExtra(KEY_URL, url);
            return this;
        }

        public Builder addExtraReferrer(String referrer) {
            intent.putExtra(KEY_REFERRER, referrer);
            return this;
        }

        public Builder addExtraProductCode(String prodCode) {
            intent.putExtra(KEY_PRODUCT_CODE, prodCode);
            return this;
        }

        public Builder addExtraId(int id) {
            intent.putExtra(KEY_ID, id);
            return this;
        }

        public Builder addExtraPush(String push) {
            intent.putExtra(KEY_PUSH, push);
            return this;
        }

        public Builder addExtraRequest(int request_code) {
            intent.putExtra(KEY_REQUEST, request_code);
            return this;
        }

        /**
         * Returns the same Intent each time rather than a copy, so add calls made after create
         * also change an intent already returned.
         */
        public Intent create() {
            if (flags != -1)
                intent.addFlags(flags);
            return intent;
        }

        /**
         * Replaces rather than combines: addFlags(A) then addFlags(B) keeps only B, so OR the
         * flags together in one call.
         */
        public Builder addFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public Builder addReload(String reloadUrl) {
            // A null URL is stored as an empty string, so the reload key is always present once
            // this is called.
            if (reloadUrl == null) {
                intent.putExtra(KEY_RELOAD, "");
            } else {
                intent.putExtra(KEY_RELOAD, reloadUrl);
            }
            return this;
        }

        public Builder addNoCache(boolean noCache) {
            intent.putExtra(KEY_NO_CACHE, noCache);
            return this;
        }
    }
}
