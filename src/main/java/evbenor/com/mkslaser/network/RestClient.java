/*
 * Sends asynchronous GETs through one shared AsyncHttpClient, so every request uses the same
 * client settings.
 */
package evbenor.com.mkslaser.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import evbenor.com.mkslaser.Utils.PrefUtil;

/**
 * Requests to the update server, whose base URL is the "updateServerUrl" setting.
 */
public class RestClient {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(Context context, String path, RequestParams params, AsyncHttpResponseHandler handler) {
        client.get(context, getAbsoluteUrl(path), params, handler);
    }

    public static String getAbsoluteUrl(String path) {
        // The setting is read on every call, so changing it redirects later requests. The path is
        // appended as is, with no separator added.
        return PrefUtil.getInstance().get("updateServerUrl", "https://www.app-updates.example") + path;
    }
}
