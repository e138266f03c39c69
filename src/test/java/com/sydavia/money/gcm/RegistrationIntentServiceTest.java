/*
 * Runs RegistrationIntentService under Robolectric against a RegistrationServer that listens
 * locally and is started once for the class. The tests check which app and token pairs the server
 * holds and which token is kept in default preferences. start drives the service synchronously,
 * and the tests chain several starts to cover first registration, a changed token, an unchanged
 * token, a false answer and a failure. The server's device set lives in a static field, so pairs
 * registered by one test stay visible to later ones.
 */
package com.sydavia.money.gcm;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.sydavia.money.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import server.RegistrationServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

    /** The start, for -DappId; Surefire skips it as nested. */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() {
            ShadowLog.stream = System.out;
            start(System.getProperty("appId"));
        }
    }

    private static RegistrationServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new RegistrationServer();
    }

    static void start(String appId) {
        // Running AsyncTasks inline makes WebService requests finish inside handleIntent. Idling
        // the main looper afterwards then delivers their onPostExecute callbacks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent().putExtra("appId", appId))
                .create().handleIntent();
        ShadowLooper.idleMainLooper();
    }

    private String stored() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_gcm_token), null);
    }

    @Test
    public void firstRunRegistersAndStoresToken() {
        start("app");
        assertTrue(server.holds("app", Config.gcm_token));
        assertEquals(Config.gcm_token, stored());
    }

    @Test
    public void changedTokenIsUnregisteredAndNewOneRegistered() {
        start("app");
        String old = stored();
        // Clearing InstanceID's preferences makes the next getToken produce a fresh random token,
        // which simulates a token change.
        context.getSharedPreferences("InstanceID", 0).edit().clear().commit();
        start("app");
        assertFalse(server.holds("app", old));
        assertTrue(server.holds("app", Config.gcm_token));
    }

    @Test
    public void matchingTokenSendsNothing() {
        start("app");
        // The second run gets the same token that is already stored, so nothing should reach the
        // server, even for a different appId.
        start("other");
        assertFalse(server.holds("other", Config.gcm_token));
    }

    @Test
    public void serverAnsweringFalseStoresNothing() {
        start(null);
        assertNull(stored());
    }

    @Test
    public void failureRemovesStoredToken() {
        start("app");
        // A null intent is expected to make the service fail, and that failure must clear the
        // stored token.
        Robolectric.buildIntentService(RegistrationIntentService.class).get().onHandleIntent(null);
        assertNull(stored());
    }
}
