/*
 * Declares the game server's calls: most return their result through a JSON, bitmap or callback
 * listener, while getModifier and getBalance hand back a GET request builder for the caller to
 * finish and send.
 */
package com.zalmerio.zero2hero.network;

import android.content.Context;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.zalmerio.zero2hero.engine.session.Session;

/**
 * The game server's calls, as Api makes them.
 */
public interface ApiService {
    /**
     * There is no listener here, so callers get no result or error from device registration.
     */
    void registerDevice(Context context, String deviceManifest);
    void checkInSession(Context context, Session session, JSONObjectRequestListener listener);
    void connectSocial(String def, JSONObjectRequestListener listener);
    void disconnectSocial(String def, JSONObjectRequestListener listener);
    void mainShareBanner(String locale, String def, BitmapRequestListener listener);
    ANRequest.GetRequestBuilder getModifier(String modifier);
    ANRequest.GetRequestBuilder getBalance(String modifier);
    void getActualBalance(ApiServiceJSONCallback callback);
    void getBalanceFile(String modifier, String filePath, ApiServiceFileCallback callback);
}
