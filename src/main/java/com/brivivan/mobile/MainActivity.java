/*
 * Hosts the mobile site in a WebView and connects page JavaScript to native features: photo
 * picking through camera and album activities, multipart upload of resized photos, the location
 * permission, the WebView file chooser, and launching other apps. onCreate resets push
 * preferences, clears cookies, optionally restores login cookies, registers two JavaScript
 * bridges, loads the home page and then applies any "url" extra. Bridge calls arrive off the main
 * thread and reach dialogs and permission checks through mHandler or handler. Permission checks
 * start camera or album activities, and their results return to onActivityResult, which hands off
 * between them and ends with an upload whose response goes back into the page. mMaxCount,
 * fileMessage and isFromGridAlbum carry state across these steps.
 */
package com.brivivan.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivivan.mobile.dialog.EndingDialog;
import com.brivivan.mobile.network.NetworkManager;
import com.brivivan.mobile.preference.PreferenceManager;
import com.brivivan.mobile.util.L;
import com.brivivan.mobile.util.PhotoUtil;
import com.brivivan.mobile.view.AdvancedWebView;
import com.brivivan.mobile.web.WebUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, and the grid
     * album and camera codes hand the user back and forth between those two screens.
     */
    public static final int REQUEST_ALBUM_GRID    = 0;    // grid album activity
    public static final int REQUEST_ALBUM_LIST    = 1;    // album list activity
    public static final int REQUEST_CAMERA        = 2;
    /**
     * Request code for the system chooser opened when the page asks the WebView for a file; the
     * answer goes to mUploadMessageLollipop.
     */
    public static final int REQUEST_CODE_FILE_CHOOSER_LOLLIPOP = 8888;

    /**
     * Built once when the class is initialized, from the external storage root plus a fixed folder
     * name.
     */
    public static final String PICTURE_DIR = Environment.getExternalStorageDirectory()+"/"+ "i-baby"+"/";

    // 권한
    public static final int REQUEST_PERMISSION_CAMERA = 6000;
    /**
     * These codes, with the camera one above, key requestPermissions, permissionAlertDialog and
     * the switch in onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSION_GALLERY = 6001;
    public static final int REQUEST_PERMISSION_LOCATION = 6002;

    /**
     * Most photos the album and camera screens may select. openImage sets it to the count of
     * comma-separated imageNo values, and each grid upload subtracts the number chosen: "4,7,9"
     * gives 3, and uploading 2 then leaves 1. It stays 10 until the page sets it.
     */
    private int mMaxCount = 10;

    AdvancedWebView mAdvancedWebView;
    /**
     * Callback from the WebView file chooser, held until the chooser activity returns; each result
     * path answers it and then clears it so a later result cannot reuse it.
     */
    ValueCallback<Uri[]> mUploadMessageLollipop;

    /**
     * Raw JSON form data from the last openImage call; sent as the fileMessage part of the upload
     * and as an extra to the camera and album screens.
     */
    private String fileMessage = "";

    static long mBackClickTime = 0;

    /**
     * Set when the grid album hands off to the camera, so a cancelled camera reopens the grid
     * album; cleared by the add-photo dialog and after that reopen.
     */
    private boolean isFromGridAlbum = false;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * bridge run there.
     */
    private final Handler handler = new Handler();

    /**
     * Built in onCreate and reused by every comfirmAppExit call.
     */
    EndingDialog endingDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The exit dialog is built and AdLoad is called at start-up so the dialog is ready when
        // back is pressed on the home page.
        endingDialog = new EndingDialog(MainActivity.this);
        endingDialog.AdLoad();

        // Must run before any upload, since requestCropImageUpload takes its queue from
        // VolleyHelper.
        VolleyHelper.init(this);

        mAdvancedWebView = (AdvancedWebView) findViewById(R.id.webview);
        // Stores the page's callback and opens a system chooser for images with multiple selection
        // allowed; the picks come back in onActivityResult under
        // REQUEST_CODE_FILE_CHOOSER_LOLLIPOP.
        mAdvancedWebView.setOnOpenFileChooserCallBackLollipop(new AdvancedWebView.OnOpenFileChooserCallBackLollipop() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onOpenFileChooserLollipop(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                mUploadMessageLollipop = filePathCallback;
                Intent i = new Intent();
                i.setAction(Intent.ACTION_GET_CONTENT);
                i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_CODE_FILE_CHOOSER_LOLLIPOP);
            }
        });

        // Every launch overwrites these push settings with the same values, whatever the user
        // stored before.
        PreferenceManager.setPushConfirm(MainActivity.this, true);
        PreferenceManager.setPush(MainActivity.this, PreferenceManager.PUSH_ALL_TYPE);
        PreferenceManager.setInitSetting(MainActivity.this, false);

        // Cookies are wiped before the first load, so the session depends only on cookies written
        // next.
        CookieManager.getInstance().removeAllCookie();

        // Logged in with auto-login: stored login info becomes cookies for the site domain and a
        // last-login update is requested. Logged in without it: the saved session cookie is
        // emptied. Not logged in: nothing changes.
        if ( PreferenceManager.isLogin(this) ) {
            if (PreferenceManager.getAutoLogin(this)) {
                HashMap<String, String> info = PreferenceManager.getLoginInfo(this);
                WebUtil.writeCookies(this, ".shop.example", info);
                NetworkManager.getInstance().requestLastLoginUpdater(this);
            } else {
                PreferenceManager.setSessionCookie(this, "");
            }
        }

        WebView webView = mAdvancedWebView.getWebview();
        // Methods marked with the JavascriptInterface annotation become callable from page script
        // under these two names.
        webView.addJavascriptInterface(new JavascriptInterface(), "brivivan");
        webView.addJavascriptInterface(new DanalCreditBridge(), "DanalCreditApp");

        // The home page loads first; divisionPush may then replace it with a URL delivered in the
        // launch intent.
        mAdvancedWebView.loadUrl("https://m.shop.example/");

        divisionPush(getIntent());
    }

    /**
     * Builds one multipart POST: each path is parsed and its path part opened as a file under
     * indexed names, uploadImage[0], uploadImage[1] and so on. imageCount holds how many files
     * were added, so an empty list sends "0" and no file parts. The request is tagged with the
     * context so it can be cancelled by that tag.
     */
    public void requestCropImageUpload(Context context, ArrayList<String> selectiList, Response.Listener listener, Response.ErrorListener error) {

        RequestQueue queue = VolleyHelper.getRequestQueue();
        MultipartRequest request = new MultipartRequest("http://stuff.shop.example/scripts/android_used_sale_image_upload.php", null, listener, error);

        int i = 0;
        for(String str : selectiList) {
            Uri uri = Uri.parse(str);
            request.addFileBody("uploadImage["+i+"]", new File(uri.getPath()) );
            i++;
        }
        request.addStringParts("fileMessage", fileMessage);
        request.addStringParts("imageCount", String.valueOf(i));
        request.setTag(context);
        queue.add(request);

    }

    public void onNaviClick(View v) {
        switch (v.getId()) {
            case R.id.IB_navi_home:
                mAdvancedWebView.loadUrl("https://m.shop.example");
                break;
            case R.id.IB_navi_reload:
                mAdvancedWebView.reload();
                break;
            case R.id.IB_navi_setting:
                mAdvancedWebView.loadUrl("https://m.shop.example/mypage/push/android_push_setting.php");
                break;
            case R.id.IB_navi_myitem:
                mAdvancedWebView.loadUrl("https://m.shop.example/mypage/mypost/");
                break;
            case R.id.IB_navi_msg:
                mAdvancedWebView.loadUrl("https://m.shop.example/note/");
                break;
            case R.id.IB_navi_gallery:
                mAdvancedWebView.loadUrl("https://m.shop.example/comm/list.php?b=CP");
                break;
        }
    }

    class JavascriptInterface {

        /**
         * Returns a fixed string to the page.
         */
        @android.webkit.JavascriptInterface
        public String requestMarketId() {
            return "A";
        }

        /**
         * Lets the page close this activity.
         */
        @android.webkit.JavascriptInterface
        public void close() {
            L.dd("DevA", "webview close");
            MainActivity.this.finish();
        }
        /**
         * Stores the form data, asks the main thread for the add-photo dialog, then scans the JSON
         * array of name/value objects for imageNo. Its comma-separated values set mMaxCount:
         * "12,15" gives 2, and an empty value still gives 1 because splitting "" yields one
         * element. Malformed JSON is ignored and leaves mMaxCount unchanged.
         */
        @android.webkit.JavascriptInterface
        public void openImage(String formData) {

            fileMessage = formData;

            // Bridge methods run off the main thread, so the dialog is built in mHandler instead
            // of here.
            mHandler.sendEmptyMessage(0);

            try {
                JSONArray ja = new JSONArray(formData);
                for(int i = 0; i < ja.length(); ++i) {
                    JSONObject order = ja.getJSONObject(i);
                    if("imageNo".equals(order.getString("name"))) {
                        String[] array = order.getString("value").split(",");
                        if (array.length > 0 ) {
                            mMaxCount = array.length;
                            L.dd("DevB", "mMaxCount:"+mMaxCount);
                        }
                    }
                }
            } catch (JSONException e) {}
        }
        /**
         * Opens PopupImageActivity with the URL the page passed.
         */
        @android.webkit.JavascriptInterface
        public void popupImage(String imageUrl) {
            L.dd("DevA", imageUrl);
            Intent intent = new Intent(MainActivity.this, PopupImageActivity.class);
            intent.putExtra("imageUrl", imageUrl);
            startActivity(intent);
        }
        /**
         * Returns at once, before the user answers; the page learns of a grant only through the
         * scripts run in onRequestPermissionsResult.
         */
        @android.webkit.JavascriptInterface
        public String locationPermission() {
            L.dd("DevA", "call locationPermission");
            mHandler.sendEmptyMessage(1);

            return "A";
        }
    }

    /**
     * Runs bridge requests on the main thread: what 0 shows the camera/gallery choice, and what 1
     * starts the location permission check.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if( msg.what == 0) {

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(R.string.app_name);
                builder.setItems(MainActivity.this.getResources().getStringArray(R.array.array_do_add), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new choice starts a fresh flow, so an earlier grid-album-to-camera
                        // hand-off no longer applies.
                        isFromGridAlbum = false;

                        switch (which) {
                            case 0: // camera
                                checkGrantedCameraPermission(MainActivity.this);
                                break;
                            case 1: // gallery
                                checkGrantedGalleryPermission(MainActivity.this);
                                break;
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else if( msg.what == 1) {
                checkGrantedLocationPermission(MainActivity.this);
            }
        }
    };

    /**
     * Loads the "url" extra only when isSiteUrl accepts it; any other value is ignored.
     */
    private void divisionPush(Intent _intent) {
        // url
        if (_intent.hasExtra("url")) {
            L.d("DevA", "HOME>divisionPush>url>" + _intent.getStringExtra("url"));
            String url = _intent.getStringExtra("url");
            if (isSiteUrl(url)) {
                mAdvancedWebView.loadUrl(url);
            }
        }
    }

    /**
     * Accepts only http or https URLs whose host is the site domain or one of its subdomains,
     * compared case-insensitively. Null input, or a URL with no scheme or host, returns false.
     */
    private boolean isSiteUrl(String url) {
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) return false;
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) return false;
        // Locale.US keeps the lowercasing independent of the device language.
        host = host.toLowerCase(Locale.US);
        // The leading dot in the suffix means a host that only shares the trailing letters, with
        // no dot before them, is rejected.
        return host.equals("shop.example") || host.endsWith(".shop.example");
    }

    /**
     * An intent delivered to this existing instance has its url extra handled the same way as at
     * creation.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        divisionPush(intent);
    }

    /**
     * On success the grid album starts an upload, the camera opens the grid album, and the file
     * chooser answers the page. On cancel the grid album may open the camera, a camera opened from
     * the grid album reopens it, and the file chooser gets null.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if( resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ALBUM_GRID: {
                    ArrayList<String> reList = new ArrayList<>();
                    // The grid album returns the chosen photos as URI strings under selected_list.
                    ArrayList<String> selectedList = (ArrayList<String>) data.getSerializableExtra("selected_list");

                    for (int i = 0; i < selectedList.size(); i++) {
                        // Each photo is resized into the external cache with its rotation applied,
                        // and the upload sends those copies, not the originals.
                        File file = PhotoUtil.getUriToFilePath(this, selectedList.get(i));

                        int degree = PhotoUtil.getPhotoDegree(file.getAbsolutePath());
                        // Names depend only on the index, so resize_temp_0.jpg and the rest are
                        // overwritten by each later batch.
                        String refilename = String.format("%s_%s.jpg", "resize_temp", i);
                        // Passes 2*1024*1024 = 2,097,152 bytes as the size bound for the resized
                        // copy.
                        PhotoUtil.resizeFileSizeDown(file.getAbsolutePath(), getExternalCacheDir().getAbsolutePath(),refilename, 2*1024*1024, degree);
                        reList.add(getExternalCacheDir().getAbsolutePath()+"/"+refilename);
                    }

                    // Stays on screen until the upload succeeds or fails; both callbacks dismiss
                    // it.
                    final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
                    progressDialog.setTitle("i-baby");
                    progressDialog.setMessage("사진 전송중 입니다.\n잠시만 기다려주세요");
                    progressDialog.show();

                    // On success the page's androidUploadedImage function receives the raw
                    // response; on failure only the progress dialog closes and the page is not
                    // told.
                    requestCropImageUpload(MainActivity.this, reList, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String arg0) {
                            L.dd("DevB", arg0);

                            progressDialog.dismiss();

                            // pass the response as a properly escaped JS string literal
                            mAdvancedWebView.loadUrl("javascript:androidUploadedImage(" + JSONObject.quote(arg0) + ")");
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            L.dd("DevB", arg0.toString());

                            progressDialog.dismiss();
                        }
                    });

                    // Reduced as soon as the upload is queued, not when it succeeds, so a failed
                    // upload still uses up the allowance.
                    mMaxCount = mMaxCount - selectedList.size();
                }
                break;

                case REQUEST_CAMERA: {
                    if (data.hasExtra("last_picture")) {
                        // -1 is the default when the extra is missing; only a real id opens the
                        // grid album.
                        long lastID = data.getLongExtra("last_picture", -1);
                        // The grid album opens with the new picture and referer "camera", and its
                        // result returns as REQUEST_ALBUM_GRID, which then uploads.
                        if (lastID != -1) {
                            Intent intent = new Intent(MainActivity.this, GridAlbumActivity.class);
                            intent.putExtra("referer", "camera");
                            intent.putExtra("select_count_max", mMaxCount);
                            intent.putExtra("last_picture", lastID);
                            startActivityForResult(intent, REQUEST_ALBUM_GRID);
                        }
                    }
                }
                break;

                case REQUEST_CODE_FILE_CHOOSER_LOLLIPOP:    // call back for file upload
                    if (mUploadMessageLollipop != null) {
                        // A single pick arrives as getData and goes through parseResult; multiple
                        // picks arrive as ClipData, one URI per item; a result with neither
                        // answers null.
                        if (data.getData() == null) {
                            ClipData multipleSelectedImageUriData = data.getClipData();
                            if (multipleSelectedImageUriData != null) {
                                int selectedFilesCount = multipleSelectedImageUriData.getItemCount();
                                Uri[] results = new Uri[selectedFilesCount];
                                for (int i = 0; i < selectedFilesCount; i++) {
                                    results[i] = multipleSelectedImageUriData.getItemAt(i).getUri();
                                }
                                mUploadMessageLollipop.onReceiveValue(results);
                            } else {
                                mUploadMessageLollipop.onReceiveValue(null);
                            }
                        } else {
                            mUploadMessageLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                            mUploadMessageLollipop = null;
                        }
                        mUploadMessageLollipop = null;
                    }
            }
        } else {
            switch (requestCode ) {
                case REQUEST_ALBUM_GRID:
                    // The grid album signals a wish to take a photo by returning click="camera"
                    // instead of RESULT_OK.
                    if (data != null && data.hasExtra("click") && data.getStringExtra("click").equals("camera")) {
                        Intent intent = new Intent(MainActivity.this, CameraActivity.class);
                        intent.putExtra("select_count_max", mMaxCount);
                        startActivityForResult(intent, REQUEST_CAMERA);
                        isFromGridAlbum = true;
                    }
                    break;
                case REQUEST_CAMERA:
                    // Only a camera opened from the grid album reopens it; one opened from the
                    // add-photo dialog just closes.
                    if( isFromGridAlbum ) {
                        Intent intent = new Intent(MainActivity.this, GridAlbumActivity.class);
                        intent.putExtra("referer", "register");
                        intent.putExtra("select_count_max", mMaxCount);
                        startActivityForResult(intent, REQUEST_ALBUM_GRID);

                        isFromGridAlbum = false;
                    }
                    break;

                // Cancelling the chooser still answers the page's callback, with null.
                case REQUEST_CODE_FILE_CHOOSER_LOLLIPOP:    // call back for file upload
                    mUploadMessageLollipop.onReceiveValue(null);
                    mUploadMessageLollipop = null;
                    break;
            }
        }
    }

    /**
     * On the exact home URL, back shows the exit dialog; elsewhere it steps back through WebView
     * history; with no history left the default handling runs.
     */
    @Override
    public void onBackPressed() {
        if( mAdvancedWebView != null ) {
            String curUrl = mAdvancedWebView.getUrl();
            if( curUrl != null && curUrl.equals("https://m.shop.example/") ) {
                comfirmAppExit();
                return;
            } else {
                if (mAdvancedWebView.canGoBack()) {
                    mAdvancedWebView.goBack();
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    /**
     * Sets the confirm listener again on each call; confirming dismisses the dialog and kills the
     * whole process instead of finishing the activity.
     */
    public void comfirmAppExit() {
        endingDialog.setEndingConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endingDialog.dismiss();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        endingDialog.show();
    }

    /**
     * A denied request does nothing here; only grants continue the flow that asked for them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA:
            {
                // Grant results follow the request array order (camera, read storage, write
                // storage), so all three must be present and granted before the camera opens.
                if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MainActivity.this, CameraActivity.class);
                    intent.putExtra("select_count_max", mMaxCount);
                    intent.putExtra("fileMessage", fileMessage);
                    startActivityForResult(intent, REQUEST_CAMERA);
                }
            }
            break;

            case REQUEST_PERMISSION_GALLERY:
            {
                // Only the first result, read storage, is checked before the grid album opens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MainActivity.this, GridAlbumActivity.class);
                    intent.putExtra("referer", "register");
                    intent.putExtra("select_count_max", mMaxCount);
                    intent.putExtra("fileMessage", fileMessage);
                    startActivityForResult(intent, REQUEST_ALBUM_GRID);
                }
            }
            break;
            case REQUEST_PERMISSION_LOCATION:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Runs page script that detaches the element with id ibaby-alert and calls the
                    // page's geocodeGetArea with setArea.
                    mAdvancedWebView.loadUrl("javascript:$('#ibaby-alert').detach()");
                    mAdvancedWebView.loadUrl("javascript:geocodeGetArea(setArea)");
                }
            }
            break;
        }
    }

    /**
     * Returns true when fine location is already granted, and in that case does nothing else.
     * Otherwise it returns false and either explains through permissionAlertDialog or requests the
     * permission.
     */
    public boolean checkGrantedLocationPermission(Activity activity) {
        boolean grantYN = true;
        int permissionCheck = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            grantYN = false;
            // The rationale check is true after an earlier plain denial, so the user is sent
            // toward settings instead of being asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissionAlertDialog(activity, REQUEST_PERMISSION_LOCATION);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION);
            }
        }
        return grantYN;
    }

    /**
     * Needs camera plus both storage permissions. When all are held, the camera opens at once with
     * the same extras used after a fresh grant; otherwise false is returned and a dialog or
     * request follows.
     */
    public boolean checkGrantedCameraPermission(Activity activity) {
        boolean grantYN = true;
        int permissionCheck = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA);
        int permissionCheck2 = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionCheck3 = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED || permissionCheck2 != PackageManager.PERMISSION_GRANTED || permissionCheck3 != PackageManager.PERMISSION_GRANTED) {
            grantYN = false;
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CAMERA) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //permission does not granted initially refused
                permissionAlertDialog(activity, REQUEST_PERMISSION_CAMERA);
            } else {
                //permission does not granted or user clicked never ask again
                String[] permission = {android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(activity, permission, REQUEST_PERMISSION_CAMERA);
            }
        } else {
            // Started through the passed activity, so its result reaches that activity's
            // onActivityResult.
            Intent intent = new Intent(activity, CameraActivity.class);
            intent.putExtra("select_count_max", mMaxCount);
            intent.putExtra("fileMessage", fileMessage);
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        }

        return grantYN;
    }

    /**
     * Needs both storage permissions. When held, it opens the grid album with referer "register";
     * otherwise it shows the settings dialog or requests them and returns false.
     */
    public boolean checkGrantedGalleryPermission(Activity activity) {
        boolean grantYN = true;
        int permissionCheck = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionCheck2 = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED && permissionCheck2 == PackageManager.PERMISSION_GRANTED ) {
            Intent intent = new Intent(MainActivity.this, GridAlbumActivity.class);
            intent.putExtra("referer", "register");
            intent.putExtra("select_count_max", mMaxCount);
            intent.putExtra("fileMessage", fileMessage);
            startActivityForResult(intent, REQUEST_ALBUM_GRID);
        } else {
            grantYN = false;
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //permission does not granted initially refused
                permissionAlertDialog(activity, REQUEST_PERMISSION_GALLERY);
            } else {
                //permission does not granted or user clicked never ask again
                String[] permission = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(activity, permission, REQUEST_PERMISSION_GALLERY);
            }
        }

        return grantYN;
    }

    /**
     * Shows a dialog that cannot be dismissed, with text chosen by request code. The positive
     * button opens this app's system settings page and shows a toast; the negative button only
     * shows a denial toast. Any other code gives a dialog with just the title.
     */
    public void permissionAlertDialog(final Activity activity, int chk){
        // 1. Instantiate an AlertDialog.Builder with its constructor
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(activity, R.style.Base_Theme_AppCompat_Light_Dialog_Alert);
        alertDialog.setTitle(activity.getString(R.string.app_name));

        switch (chk)
        {
            case REQUEST_PERMISSION_CAMERA:
                alertDialog.setMessage(activity.getString(R.string.message_camera_external_read_permission));
                alertDialog.setPositiveButton(activity.getString(R.string.app_setting),  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivity(intent);
                        Toast.makeText(activity, activity.getString(R.string.message_camera_external_read_permission_active), Toast.LENGTH_LONG).show();
                    }
                });
                alertDialog.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(activity, activity.getString(R.string.message_camera_external_read_denied_permission), Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case REQUEST_PERMISSION_GALLERY:
                alertDialog.setMessage(activity.getString(R.string.message_external_read_permission));
                alertDialog.setPositiveButton(activity.getString(R.string.app_setting),  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivity(intent);
                        Toast.makeText(activity, activity.getString(R.string.message_external_read_permission_active), Toast.LENGTH_LONG).show();
                    }
                });
                alertDialog.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(activity, activity.getString(R.string.message_external_read_denied_permission), Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case REQUEST_PERMISSION_LOCATION:
                alertDialog.setMessage(activity.getString(R.string.message_location_permission));
                alertDialog.setPositiveButton(activity.getString(R.string.app_setting),  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivity(intent);
                        Toast.makeText(activity, activity.getString(R.string.message_location_permission_active), Toast.LENGTH_LONG).show();
                    }
                });
                alertDialog.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(activity, activity.getString(R.string.message_location_denied_permission), Toast.LENGTH_LONG).show();
                    }
                });
                break;
        }

        // Not cancelable, so the user has to pick one of the two buttons.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Second page bridge: it opens a given URL when a matching app is installed, or its store page
     * when none is.
     */
    private class DanalCreditBridge {
        @android.webkit.JavascriptInterface
        public void runISP(final String argUrl, final String packageName) {
            // The page calls this off the main thread, so the package scan and activity start are
            // posted to handler.
            handler.post(
                    new Runnable() {
                        public void run() {
                            boolean install = true;
                            // GET_UNINSTALLED_PACKAGES also lists apps removed but with data kept;
                            // system apps are skipped below.
                            List<ApplicationInfo> installedAppList = getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
                            for (ApplicationInfo appInfo : installedAppList) {
                                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                    // Not a system app
                                    if(appInfo.packageName.indexOf(packageName) > -1) {
                                        // indexOf is a substring match, so "com.a" also matches an
                                        // installed "com.abc".
                                        install = false;
                                        break;
                                    }
                                }
                            }

                            Intent intent;
                            String url = null;
                            if(install == false) {
                                url = argUrl;
                            } else {
                                url = "market://details?id=" + packageName;
                            }

                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                    }
            );
        }
    };
}
