// Stand-in for com.zhy okhttputils' post builder (not served here): collects a multipart form.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder {

    private String url;
    private Object tag;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<MultipartBody.Part> files = new ArrayList<>();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostFormBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Always sends application/octet-stream, where okhttputils guesses the type from the file
     * name.
     */
    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(MultipartBody.Part.createFormData(name, filename,
                RequestBody.create(MediaType.parse("application/octet-stream"), file)));
        return this;
    }

    public RequestCall build() {
        // The fields go first, so a server reads the size before the file.
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Multipart even with no files, where okhttputils sends a url-encoded form.
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.addFormDataPart(param.getKey(), param.getValue());
        }
        for (MultipartBody.Part part : files) {
            form.addPart(part);
        }
        return new RequestCall(new Request.Builder().url(url).tag(tag), form.build());
    }
}
