// Stand-in for Google Play services' InstanceID: a random token per sender and scope, kept in prefs.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {

    private final SharedPreferences mPrefs;

    private InstanceID(Context context) {
        mPrefs = context.getSharedPreferences("InstanceID", 0);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) {
        String key = authorizedEntity + "|" + scope;
        // Returns a random UUID kept in local preferences, unlike Play services, which obtains
        // tokens over the network.
        String token = mPrefs.getString(key, UUID.randomUUID().toString());
        mPrefs.edit().putString(key, token).commit();
        return token;
    }
}
