/*
 * Fetches the current Firebase instance-ID token on the IntentService worker thread and posts it
 * to the app's server as "device_token", using the saved OTP session id as the authorization
 * header. The server's reply arrives through the ApiResponseListener callbacks. A JSON
 * "error_code" of "200" stores the token in shared preferences as DEVICE_TOKEN, an unparsable
 * reply or an error clears that preference, and any other code leaves it unchanged. The token is
 * kept in a field so onResponse saves the same value that was sent.
 */
package com.garvelor.bollywoodadda.firebase;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.garvelor.bollywoodadda.interfaces.ApiResponseListener;
import com.garvelor.bollywoodadda.utils.ApiCall;
import com.garvelor.bollywoodadda.utils.ApiConstants;
import com.garvelor.bollywoodadda.utils.AppSharedPrefrence;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService implements ApiResponseListener {

    private static final String TAG = "RegIntentService Test";
    private static final String[] TOPICS = {"global"};
    /**
     * Written in onHandleIntent and read back in onResponse when the server accepts it.
     */
    private String refreshedToken;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // getToken can return null while no token has been generated yet; in that case nothing
            // is sent and no preference changes.
            refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.d(TAG, "Refreshed token received: " + (refreshedToken != null));

            if (refreshedToken != null)
                sendRegistrationToServer(refreshedToken);
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }

    private void sendRegistrationToServer(String token) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("device_token", token);

        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "YOUR_API_VALUE");
        headers.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makePostRequest(this,
                ApiConstants.API_ADDRESS.UPDATE_DEVICE_TOKEN.path,
                hashMap,
                headers,
                this,
                "",
                1);
    }


    @Override
    public void onResponse(String response, int requestCode) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String code = jsonObject.getString("error_code");
            // The code is compared as text, so "200" matches but a missing key throws and goes to
            // the catch below.
            if (code.equalsIgnoreCase("200")) {
                AppSharedPrefrence.putString(this, AppSharedPrefrence.PREF_KEY.DEVICE_TOKEN, refreshedToken);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Clearing the stored token on a bad reply means no value is kept unless the server
            // accepted it.
            AppSharedPrefrence.putString(this, AppSharedPrefrence.PREF_KEY.DEVICE_TOKEN, null);
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        // A failed request also clears the stored token.
        AppSharedPrefrence.putString(this, AppSharedPrefrence.PREF_KEY.DEVICE_TOKEN, null);
    }

}
