/*
 * Result callback for the raw OkHttp JSON call; failed receives null for non-network errors.
 */
package com.zalmerio.zero2hero.network;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONObject;

public interface ApiServiceJSONCallback {
    void success(Call call, JSONObject result);
    void failed(Call call, IOException e);
}
