package pl.zenteno.android.indeksglikemiczny;

import android.content.Context;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Fetches the native ad list from the native_ad_url setting. OkHttp calls the callback on its own
 * thread, not the UI thread.
 */
public class HttpClient {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String url;

    public HttpClient(Context context) {
        url = context.getString(R.string.native_ad_url);
    }

    public void enqueue(Callback callback) {
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
