// Stand-in for Fast Android Networking's ANRequest: runs one GET through OkHttp (enqueue) and hands
// the result to the listener on the main looper. A non-2xx answer for JSON or bitmap is an ANError.
package com.androidnetworking.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {

    private final OkHttpClient client;
    private final Request request;

    private ANRequest(OkHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postToMain(() -> listener.onError(new ANError(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        ANError error = new ANError("HTTP " + response.code());
                        postToMain(() -> listener.onError(error));
                        return;
                    }
                    JSONObject json = new JSONObject(body.string());
                    postToMain(() -> listener.onResponse(json));
                } catch (IOException | JSONException e) {
                    postToMain(() -> listener.onError(new ANError(e)));
                }
            }
        });
    }

    public void getAsBitmap(final BitmapRequestListener listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postToMain(() -> listener.onError(new ANError(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        ANError error = new ANError("HTTP " + response.code());
                        postToMain(() -> listener.onError(error));
                        return;
                    }
                    Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
                    if (bitmap == null) {
                        postToMain(() -> listener.onError(new ANError("Response is not a bitmap")));
                        return;
                    }
                    postToMain(() -> listener.onResponse(bitmap));
                }
            }
        });
    }

    public void getAsOkHttpResponse(final OkHttpResponseListener listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postToMain(() -> listener.onError(new ANError(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is read here, off the main thread, so the listener can read it on the
                // main looper without touching the network.
                try (ResponseBody body = response.body()) {
                    ResponseBody buffered = ResponseBody.create(body.contentType(), body.bytes());
                    Response bufferedResponse = response.newBuilder().body(buffered).build();
                    postToMain(() -> listener.onResponse(bufferedResponse));
                } catch (IOException e) {
                    postToMain(() -> listener.onError(new ANError(e)));
                }
            }
        });
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class GetRequestBuilder {

        private final OkHttpClient client;
        private final String url;
        private final Map<String, String> pathParameters = new LinkedHashMap<>();
        private final Map<String, String> queryParameters = new LinkedHashMap<>();
        private final Map<String, String> headers = new LinkedHashMap<>();

        public GetRequestBuilder(OkHttpClient client, String url) {
            this.client = client;
            this.url = url;
        }

        public GetRequestBuilder addPathParameter(String key, String value) {
            pathParameters.put(key, value);
            return this;
        }

        public GetRequestBuilder addQueryParameter(String key, String value) {
            queryParameters.put(key, value);
            return this;
        }

        public GetRequestBuilder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public ANRequest build() {
            String fullUrl = url;
            for (Map.Entry<String, String> entry : pathParameters.entrySet()) {
                fullUrl = fullUrl.replace("{" + entry.getKey() + "}", entry.getValue());
            }
            HttpUrl.Builder urlBuilder = HttpUrl.get(fullUrl).newBuilder();
            for (Map.Entry<String, String> entry : queryParameters.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            Request.Builder requestBuilder = new Request.Builder().url(urlBuilder.build()).get();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
            return new ANRequest(client, requestBuilder.build());
        }
    }
}
