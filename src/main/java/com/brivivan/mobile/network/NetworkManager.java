/*
 * Sends the app's two account calls as GET requests on the shared Volley queue, each carrying the
 * saved session cookie. requestLastLoginUpdater only logs what comes back.
 * requestPushServiceRegister first makes sure an FCM token is stored in preferences, then sends it
 * to the server and records in preferences whether registration succeeded. The early return with
 * no token and both of its listeners set that flag. Callers reach both calls through the lazily
 * created singleton.
 */
package com.brivivan.mobile.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivivan.mobile.VolleyHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.brivivan.mobile.preference.PreferenceManager;
import com.brivivan.mobile.util.L;

import java.util.HashMap;
import java.util.Map;

public class NetworkManager extends BaseNetwrokConst {

    private static NetworkManager mInstance;

    public static NetworkManager getInstance() {
        // Created on the first call and reused afterwards, since nothing resets it.
        if (mInstance == null) {
            mInstance = new NetworkManager();
        }
        return mInstance;
    }

    public void requestLastLoginUpdater(Context context) {
        RequestQueue requestQueue = VolleyHelper.getRequestQueue();
        String url = "https://m.shop.example/member/lastLoginUpdater.php";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, lastLoginUpdaterSuccessListener(context), lastLoginUpdaterErrorListener(context)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Read on every getHeaders call, so a retry sends the cookie as it is stored at
                // that moment.
                headers.put("Cookie", PreferenceManager.getSessionCookie(context));
                return headers;
            }
        };

        // The tag lets requestQueue.cancelAll(context) drop this request, and a cancelled request
        // calls neither listener.
        stringRequest.setTag(context);
        requestQueue.add(stringRequest);
    }

    private Response.Listener<String> lastLoginUpdaterSuccessListener(Context context) {
        Response.Listener<String> respListener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Success is judged only by the body containing the word lastLoginUpdater, and
                // both branches just log.
                if (response.contains("lastLoginUpdater")) {
                    L.dd("SSY", "requestLastLoginUpdater Success>" + response);
                } else {
                    L.dd("SSY", "requestLastLoginUpdater Fail>" + response);
                }
            }
        };

        return respListener;
    }

    private Response.ErrorListener lastLoginUpdaterErrorListener(Context context) {
        Response.ErrorListener errorRespListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                L.dd("LYK", "PushServiceRegister error>" + volleyError.getMessage());
            }
        };
        return errorRespListener;
    }

    public void requestPushServiceRegister(Context context) {
        RequestQueue requestQueue = VolleyHelper.getRequestQueue();
        String strPushID;
        // fetch and store the FCM token if none is saved yet
        if (PreferenceManager.getPushID(context).isEmpty()) {
            strPushID = FirebaseInstanceId.getInstance().getToken();
            PreferenceManager.setPushID(context, strPushID);
        }
        // Re-read from preferences, so both branches continue with the stored value.
        strPushID = PreferenceManager.getPushID(context);
        // No token yet (the getter gives null until one is made): nothing to register.
        if (strPushID.isEmpty()) {
            PreferenceManager.setPushServiceRegisterComfirm(context, false);
            return;
        }
        // The token travels as the regid query parameter.
        String url = "https://m.shop.example/mypage/push/android_push_info.php?regid=" + strPushID;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                createPushServiceRegisterSuccessListener(context), createPushServiceRegisterErrorListener(context)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", PreferenceManager.getSessionCookie(context));
                return headers;
            }
        };

        stringRequest.setTag(context);
        requestQueue.add(stringRequest);
    }

    private Response.Listener<String> createPushServiceRegisterSuccessListener(Context context) {
        Response.Listener<String> respListener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Any body containing 200 anywhere counts as success, e.g. code=200 sets the flag
                // true and an empty body sets it false.
                if (response.contains("200")) {
                    L.dd("@@@", "PushServiceRegister Success>" + response);
                    PreferenceManager.setPushServiceRegisterComfirm(context, true);

                } else {
                    L.dd("@@@", "PushServiceRegister Fail>" + response);
                    PreferenceManager.setPushServiceRegisterComfirm(context, false);
                }
            }
        };

        return respListener;
    }

    private Response.ErrorListener createPushServiceRegisterErrorListener(Context context) {
        Response.ErrorListener errorRespListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                L.dd("@@@", "PushServiceRegister error>" + volleyError.getMessage());
                PreferenceManager.setPushServiceRegisterComfirm(context, false);
            }
        };
        return errorRespListener;
    }

    /**
     * Shared do-nothing listener for requests whose failures are ignored; it is static, so it
     * needs no instance.
     */
    public static Response.ErrorListener creatEmptyErrorListener() {
        Response.ErrorListener errorRespListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        };
        return errorRespListener;
    }
}
