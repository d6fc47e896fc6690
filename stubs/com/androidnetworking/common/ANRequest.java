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
        enqueue(response -> new JSONObject(successfulBody(response).string()), listener::onResponse, listener::onError);
    }

    public void getAsBitmap(final BitmapRequestListener listener) {
        enqueue(response -> {
            // Decoded at full size in the default config; the library's bitmap request can cap
            // width and height and set a decode config.
            Bitmap bitmap = BitmapFactory.decodeStream(successfulBody(response).byteStream());
            if (bitmap == null) {
                throw new ANError("Response is not a bitmap");
            }
            return bitmap;
        }, listener::onResponse, listener::onError);
    }

    public void getAsOkHttpResponse(final OkHttpResponseListener listener) {
        // The body is read here, off the main thread, so the listener can read it on the main
        // looper without touching the network.
        enqueue(response -> {
            ResponseBody buffered = ResponseBody.create(response.body().contentType(), response.body().bytes());
            return response.newBuilder().body(buffered).build();
        }, listener::onResponse, listener::onError);
    }

    /** Reads an answer on OkHttp's thread into what a listener takes. */
    private interface Reader<T> {
        T read(Response response) throws IOException, JSONException, ANError;
    }

    /** Delivers a value on the main looper. */
    private interface Sink<T> {
        void accept(T value);
    }

    /**
     * Runs the request; the answer is read by reader and handed to onResponse, any failure to
     * onError, both on the main looper.
     */
    private <T> void enqueue(final Reader<T> reader, final Sink<T> onResponse, final Sink<ANError> onError) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postToMain(() -> onError.accept(new ANError(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody ignored = response.body()) {
                    T value = reader.read(response);
                    postToMain(() -> onResponse.accept(value));
                } catch (ANError e) {
                    postToMain(() -> onError.accept(e));
                } catch (IOException | JSONException e) {
                    postToMain(() -> onError.accept(new ANError(e)));
                }
            }
        });
    }

    private static ResponseBody successfulBody(Response response) throws ANError {
        if (!response.isSuccessful()) {
            // The status only ends up in the message; the library's ANError also carries the error
            // code and error body as fields.
            throw new ANError("HTTP " + response.code());
        }
        return response.body();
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

        /**
         * Takes the client as well as the URL; the library's builder takes only the URL and uses
         * the client given to initialize.
         */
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
