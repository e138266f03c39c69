/*
 * Fetches a GCM token from InstanceID on the IntentService's worker thread, publishes it in
 * Config.gcm_token, and compares it with the token saved in default shared preferences. If the
 * saved token differs, it is unregistered from the server first. When no saved token remains, the
 * new one is registered. Both server calls go through WebService with this service as listener,
 * and onData saves mToken only after a successful registration reply, so the saved value holds a
 * token the server has accepted.
 */
package com.sydavia.money.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sydavia.money.Config;
import com.sydavia.money.R;
import com.sydavia.money.WebService;
import com.sydavia.money.XmlElement;
import com.google.android.gms.iid.InstanceID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

public class RegistrationIntentService extends IntentService implements WebService.Listener {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};
    /**
     * Both are set in onHandleIntent and read later by the request builders and by onData, so they
     * must be assigned before any request is sent.
     */
    private String mAppId, mToken;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            mToken = instanceID.getToken(getString(R.string.google_project_no),
                    "GCM", null);
            Log.i(TAG, "GCM Registration Token received");

            Config.gcm_token = mToken;

            mAppId = intent.getStringExtra("appId");

            // A null here means no token has been confirmed by the server yet, so registration
            // follows.
            String storedToken = sharedPreferences.getString(getString(R.string.pref_gcm_token), null);
            if (storedToken != null) {
                if (!mToken.equals(storedToken)) {
                    unregisterWithSydaVia(storedToken);
                    // Clearing storedToken makes the next check register the new token right after
                    // the old one is unregistered.
                    storedToken = null;
                }
            }
            if (storedToken == null) {
                registerWithSydaVia(mToken);
            }


        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // Any failure drops the saved token, so the next run registers again instead of
            // relying on a possibly stale value.
            sharedPreferences.edit().remove(getString(R.string.pref_gcm_token)).apply();
        }
    }

    private void registerWithSydaVia(String token) {
        WebService ws = new WebService(getApplicationContext(),
                getString(R.string.sydavia_gcm_registration), this, WebService.HttpMethod.GET, WebService.RequestCode.GCM_Register);
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("applicationId", mAppId));
        nameValuePairs.add(new BasicNameValuePair("deviceToken", token));
        nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
        nameValuePairs.add(new BasicNameValuePair("messagingService", "GCM"));
        // The pairs go to execute as one array and are sent with the GET method chosen in the
        // constructor.
        ws.execute(nameValuePairs.toArray(new NameValuePair[nameValuePairs.size()]));
    }

    private void unregisterWithSydaVia(String token) {
        WebService ws = new WebService(getApplicationContext(),
                getString(R.string.sydavia_gcm_unregistration), this, WebService.HttpMethod.GET, WebService.RequestCode.GCM_Unregister);
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("applicationId", mAppId));
        nameValuePairs.add(new BasicNameValuePair("deviceToken", token));
        nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
        // Unlike registration, no messagingService parameter is sent.
        ws.execute(nameValuePairs.toArray(new NameValuePair[nameValuePairs.size()]));
    }

    @Override
    public void onData(String data, WebService.RequestCode requestCode) {
        XmlElement response = new XmlElement(data);
        // The root text counts as success only if it equals "true" ignoring case; any other text,
        // for example "false" or an empty body, counts as failure.
        boolean success = Boolean.parseBoolean(response.getText());
        switch (requestCode) {
            case GCM_Register:
                if (success) {
                    SharedPreferences sharedPreferences =
                            PreferenceManager.getDefaultSharedPreferences(this);
                    // commit writes synchronously, so the token is on disk before the log line
                    // runs.
                    sharedPreferences.edit().putString(getString(R.string.pref_gcm_token), mToken).commit();
                    Log.d(TAG, "Device registered with server: " + data);
                } else {
                    Log.d(TAG, "Failed to registered device with server: " + data);
                }
                break;
            case GCM_Unregister:
                // The reply's success flag is not checked here; the outcome is only logged.
                Log.d(TAG, "Removed device registration from the server: " + data);
                break;
        }
    }
}
