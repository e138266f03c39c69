/*
 * Sends one HTTP GET on an AsyncTask worker thread and hands the response body back on the main
 * thread. doInBackground appends the URL-encoded name/value pairs to mUrl as a query string and
 * reads the whole response as UTF-8. onPostExecute then passes that string to the listener,
 * together with the request code given at construction. Passing the code lets one listener tell
 * register replies from unregister replies.
 */
package com.sydavia.money;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

public class WebService extends AsyncTask<NameValuePair, Void, String> {

    public enum HttpMethod {GET}

    public enum RequestCode {GCM_Register, GCM_Unregister}

    public interface Listener {
        void onData(String data, RequestCode requestCode);
    }

    private final String mUrl;
    private final Listener mListener;
    private final RequestCode mRequestCode;

    public WebService(Context context, String url, Listener listener, HttpMethod method, RequestCode requestCode) {
        mUrl = url;
        mListener = listener;
        mRequestCode = requestCode;
    }

    @Override
    protected String doInBackground(NameValuePair... params) {
        try {
            // GET, the only method
            URL url = new URL(mUrl + "?" + URLEncodedUtils.format(Arrays.asList(params), "UTF-8"));
            return new String(url.openStream().readAllBytes(), "UTF-8");
        } catch (IOException e) {
            // Any I/O failure yields null, and that null still reaches the listener, so onData
            // must handle a null body.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String data) {
        mListener.onData(data, mRequestCode);
    }
}
