// Stand-in for com.zhy okhttputils' RequestCall (not served here): runs the request on OkHttp's
// threads, counts the bytes sent for progress, and calls back on the main thread.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class RequestCall {

    private final Request.Builder request;
    private final RequestBody body;

    public RequestCall(Request.Builder request, RequestBody body) {
        this.request = request;
        this.body = body;
    }

    /**
     * Unlike okhttputils, this calls no onBefore or onAfter hook and passes id 0 to every
     * callback.
     */
    public void execute(final StringCallback callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        RequestBody counting = new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counted = Okio.buffer(new ForwardingSink(sink) {
                    private long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        final float progress = written * 1f / total;
                        utils.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.inProgress(progress, total, 0);
                            }
                        });
                    }
                });
                body.writeTo(counted);
                counted.flush();
            }
        };
        utils.getOkHttpClient().newCall(request.post(counting).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                utils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                final String text = response.body().string();
                final boolean ok = response.isSuccessful();
                final int code = response.code();
                utils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onResponse(text, 0);
                        } else {
                            callback.onError(call, new IOException("HTTP " + code), 0);
                        }
                    }
                });
            }
        });
    }
}
