/*
 * Sends the game's HTTP requests. One shared instance builds a basic Authorization header once and
 * sends it on every call, to the host that getBaseUrl reads at call time. configure must run
 * before the AndroidNetworking-based methods, since it installs their 30-second OkHttp client and
 * Jackson parser. getActualBalance and getBalanceFile bypass that setup and build their own
 * short-timeout OkHttp client on each call. Request data mostly travels as one "defs" query
 * parameter that wrapParameters builds. registerDevice stores the returned "uk" token through
 * AppManager, and later wrapParameters calls send that token as unique_key.
 */
package com.zalmerio.zero2hero.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.zalmerio.zero2hero.ZthApplication;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.AppManager;
import com.zalmerio.zero2hero.manager.DailyBonusManager;
import com.zalmerio.zero2hero.util.DeviceUtil;
import com.jacksonandroidnetworking.JacksonParserFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Api implements ApiService {
    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static volatile Api instance;
    private static final String API_USER = "YOUR_API_USER";
    private static final String API_PASSWORD = "YOUR_API_PASSWORD";
    private static final String AUTHORIZATION = "Authorization";
    /**
     * Query parameter name that carries the encoded request data on the JSON and bitmap calls;
     * getModifier, getBalance and the two OkHttp calls do not send it.
     */
    private static final String DEFS = "defs";
    private static final String ANDROID = "android";

    private static final String COMMI_BASE_URL = "https://alpha-api.example";
    private static final String ZTH_BASE_URL = "https://main-api.example";
    private static final String DEBUG_BASE_URL = "http://debug-api.example";

    /**
     * The setting that points every request at another host: the "base_url" string of the "api"
     * preferences file. Without it the game's own host is used.
     */
    public static final String SETTINGS = "api";
    public static final String BASE_URL = "base_url";

    /**
     * Value of the form "Basic " plus Base64 of user:password, computed once in the constructor
     * and sent unchanged on every request.
     */
    private String authToken;

    private Api() {
        authToken = Credentials.basic(API_USER, API_PASSWORD);
    }

    public static Api getInstance() {
        // The constructor runs only when no instance exists yet, so the header is built at most
        // once per created instance.
        if (instance == null) {
            instance = new Api();
        }
        return instance;
    }

    /**
     * Starts from an empty map, so the result holds only device_id, device_os and, if stored,
     * unique_key.
     */
    public static String wrapParameters(Context context) {
        return wrapParameters(context, new HashMap<>());
    }

    /**
     * Adds entries to the caller's map and overwrites any existing device_id, device_os or
     * unique_key. unique_key is added only when a token is stored. device_id comes from
     * DeviceUtil.getUniqueID.
     */
    public static String wrapParameters(Context context, Map<String, String> map) {
        map.put("device_id", DeviceUtil.getUniqueID(context));
        map.put("device_os", ANDROID);
        // A null or empty token leaves unique_key out of the map; until a token is stored,
        // requests carry only the device fields and the caller's entries.
        if (!TextUtils.isEmpty(AppManager.getSharedManager(context).getToken())) {
            map.put("unique_key", AppManager.getSharedManager(context).getToken());
        }
        // URL-safe Base64 of the JSON parameters, without padding
        String json = new JSONObject(map).toString();
        // NO_WRAP keeps the output on one line so it can go into a query string; the JSON is
        // encoded with the platform default charset.
        String result = Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
        result = result.replace("+", "-");
        result = result.replace("/", "_");
        // Removes up to two '=' padding characters after the '+' to '-' and '/' to '_' swaps, e.g.
        // "ab+/cd==" becomes "ab-_cd"; a decoder must use the URL-safe alphabet and accept missing
        // padding.
        while (result.endsWith("=")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Used for every AndroidNetworking request once configure hands it over: it retries on
     * connection failure and allows 30 seconds for each of connect, read and write.
     */
    private OkHttpClient defaultOkClient() {
        return new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Must run before any AndroidNetworking call in this class; the Jackson parser factory serves
     * typed response parsing.
     */
    public void configure(ZthApplication context) {
        AndroidNetworking.initialize(context, defaultOkClient());
        AndroidNetworking.setParserFactory(new JacksonParserFactory());
    }


    @Override
    public void registerDevice(Context context, String deviceManifest) {
        // deviceManifest is sent as defs exactly as given; it is not passed through
        // wrapParameters, so no device fields or token are added here.
        AndroidNetworking.get(getBaseUrl() +"/get_device_key")
                .addQueryParameter(DEFS, deviceManifest)
                .addHeaders(AUTHORIZATION, authToken)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("AppConfigurator", "registerDevice(params) succeeded");
                        try {
                            // Expects {"response":{"code":..,"data":{"uk":..}}}; any missing key
                            // throws JSONException, which is only printed, leaving the stored
                            // token unchanged.
                            JSONObject responseObject = response.getJSONObject("response");
                            String code = responseObject.getString("code");

                            // Any code other than "success" is ignored without a callback; on
                            // success the token is stored first and notification registration runs
                            // after it.
                            if (code.equals("success") ) {
                                String uk = responseObject.getJSONObject("data").getString("uk");
                                AppManager.getSharedManager(context).setToken(context, uk);
                                AppManager.getSharedManager(context).registerForRemoteNotifications(context);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Failure is only logged: no token is stored and this method does not
                        // retry.
                        Log.i("AppConfigurator", "registerDevice(params) failed");
                    }
                });
    }

    @Override
    public void checkInSession(Context context, Session session, JSONObjectRequestListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("session_name", session.identifier);
        map.put("char_name", session.getCharacter().getName());
        String locale = Locale.getDefault().getLanguage();
        // An empty language falls back to "NON"; a default locale of en_US sends "en".
        map.put("language_code",TextUtils.isEmpty(locale)?"NON":locale);
        // The flag is sent as the string "1" or "0".
        map.put("with_next_pick_time", DailyBonusManager.getSharedManager(context).getNeedNextTime() ? "1" : "0");
        // Adds device_id, device_os and the token to the map, then encodes the whole map as the
        // defs value.
        String defs = Api.wrapParameters(context, map);
        AndroidNetworking.get(getBaseUrl() +"/update_char")
                .addQueryParameter(DEFS, defs)
                .addHeaders(AUTHORIZATION, authToken)
                .build()
                .getAsJSONObject(listener);
    }

    @Override
    public void connectSocial(String def, JSONObjectRequestListener listener) {
        // def must already be encoded by the caller; the listener gets the parsed JSON or the
        // error directly, as does disconnectSocial.
        AndroidNetworking.get(getBaseUrl() +"/social/connect")
                .addQueryParameter(DEFS, def)
                .addHeaders(AUTHORIZATION, authToken)
                .build()
                .getAsJSONObject(listener);
    }

    @Override
    public void disconnectSocial(String def, JSONObjectRequestListener listener) {
        AndroidNetworking.get(getBaseUrl() +"/social/disconnect")
                .addQueryParameter(DEFS, def)
                .addHeaders(AUTHORIZATION, authToken)
                .build()
                .getAsJSONObject(listener);
    }

    @Override
    public void mainShareBanner(String locale, String def, BitmapRequestListener listener) {
        // addPathParameter fills {lang}, e.g. locale "de" requests /share/msb_default_de.png; the
        // response is decoded as a Bitmap for the listener.
        AndroidNetworking.get(getBaseUrl() +"/share/msb_default_{lang}.png")
                .addPathParameter("lang", locale)
                .addQueryParameter(DEFS, def)
                .addHeaders(AUTHORIZATION, authToken)
                .build()
                .getAsBitmap(listener);
    }

    @Override
    public ANRequest.GetRequestBuilder getModifier(String modifier) {
        // Returns an unbuilt builder, so the caller adds any further parameters and chooses the
        // response type; modifier becomes the last path segment.
        return AndroidNetworking.get(getBaseUrl() +"/get_modifiers/{modifier}")
                .addPathParameter("modifier", modifier)
                .addHeaders(AUTHORIZATION, authToken);
    }

    @Override
    public ANRequest.GetRequestBuilder getBalance(String modifier) {
        // modifier is appended after a slash as the whole path, e.g. "balance" requests
        // <base>/balance.
        return AndroidNetworking.get(getBaseUrl() +"/" + modifier)
                .addHeaders(AUTHORIZATION, authToken);
    }

    @Override
    public void getActualBalance(ApiServiceJSONCallback callback) {
        Request.Builder builder = new Request.Builder();

        builder.addHeader(AUTHORIZATION, authToken).url(getBaseUrl() + "/ab_balance")
                .get();

        Request request = builder.build();
        // Each call builds a new client with 5-second timeouts, separate from the one given to
        // configure; OkHttp runs the callback on a background thread.
        shortTimoutOkClientBuilder().build().newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.failed(call, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A non-2xx status, a missing body or unparseable JSON reports failed with
                        // a null exception, so callers must handle e == null; only transport
                        // errors pass an IOException.
                        if (response.isSuccessful() && response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                callback.success(call, jsonObject);
                            } catch (JSONException e) {
                                callback.failed(call, null);
                            }
                        } else {
                            callback.failed(call, null);
                        }
                    }
                });

    }

    @Override
    public void getBalanceFile(String modifier, String filePath, ApiServiceFileCallback callback) {
        Request.Builder builder = new Request.Builder();

        // Unlike getBalance, modifier is joined to the base URL without a slash, so it must start
        // with "/".
        builder.addHeader(AUTHORIZATION, authToken).url(getBaseUrl() + modifier)
                .get();

        Request request = builder.build();
        shortTimoutOkClientBuilder().build().newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.failed(call, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful() && response.body() != null) {
                            try {
                                InputStream inputStream = response.body().byteStream();
                                File folder = new File(filePath);
                                // The file name is fixed as balance.zip, so every download for the
                                // same filePath targets the same file.
                                folder.mkdirs();
                                File balanceFile = new File(folder, "balance.zip");
                                String path = balanceFile.getPath();
                                FileHelper.Companion.writeToFile(inputStream, path);
                                callback.success(call, path);
                            } catch (Exception e) {
                                // Any exception while streaming or writing is reported as failed
                                // with a null exception.
                                callback.failed(call, null);
                            }
                        } else {
                            callback.failed(call, null);
                        }
                    }
                });
    }

    /**
     * Returns a builder rather than a client, so each caller builds a fresh client with 5-second
     * limits on connect, read and write.
     */
    private OkHttpClient.Builder shortTimoutOkClientBuilder() {
        return new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .readTimeout(5, TimeUnit.SECONDS)
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS);
    }

    /**
     * Sets the host for every request in this class, from the base URL setting.
     */
    private String getBaseUrl() {
        // Read on every request, so a changed setting applies from the next call without
        // recreating the instance.
        return ZthApplication.getInstance().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
                .getString(BASE_URL, ZTH_BASE_URL);
    }

}
