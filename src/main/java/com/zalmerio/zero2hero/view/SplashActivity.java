/*
 * Splash screen that, after a 2-second delay, either opens MainActivity or shows a progress bar
 * while balance data is synced. Sync runs only on first launch with no stored balance marker. The
 * usual route is startFetch, then fetchBalance for metadata, then syncBalanceData to download an
 * archive, then onBalanceDownloaded to unpack it and save prefs. askSource also offers
 * fetchNewGameData, which downloads separate JSON files in parallel. Any failure routes to
 * setupDefaultBalance. Every route ends in finishSync, which clears isSyncBalance. That stops the
 * progress animation and makes late network callbacks return early. successOperationsCount serves
 * both as the displayed percentage and as fetchNewGameData's completed-request counter.
 */
package com.zalmerio.zero2hero.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.manager.AppConfigurator;
import com.zalmerio.zero2hero.manager.analytics.Analytics;
import com.zalmerio.zero2hero.network.Api;
import com.zalmerio.zero2hero.network.ApiServiceFileCallback;
import com.zalmerio.zero2hero.network.ApiServiceJSONCallback;
import com.zalmerio.zero2hero.network.FileHelper;
import com.zalmerio.zero2hero.util.SharedPrefsHelper;
import com.zalmerio.zero2hero.view.base.activity.ImmersiveActivity;
import com.zalmerio.zero2hero.view.user.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class SplashActivity extends ImmersiveActivity {

    private static final int SPLASH_DELAY_MILLIS = 2000;

    private String balanceUrlPath;
    private String balanceVersion;
    private String balanceMarker;

    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.progress_text) TextView progressText;
    @BindView(R.id.loading_text) View loadingText;

    /**
     * Starts at 20 so the simulated progress begins at 20% rather than empty.
     */
    private int successOperationsCount = 20;
    private boolean isSyncBalance = false;

    @Override
    public String name() {
        return "splash";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        isSyncBalance = AppConfigurator.getInstance().isFirstLaunch();
        isSyncBalance &= SharedPrefsHelper.getBalanceMarker(this) == null;

        // Frozen copy for the lambda: the delayed runnable decides on the value from creation
        // time, even if sync has already finished when it fires.
        boolean finalIsSyncBalance = isSyncBalance;

        new Handler().postDelayed(() -> {
            if (finalIsSyncBalance) {
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.VISIBLE);

                animateProgress();
            } else {
                openMainScreen();
            }
        }, SPLASH_DELAY_MILLIS);

        // The fetch begins immediately rather than after the splash delay, so network time
        // overlaps the 2-second wait.
        if (finalIsSyncBalance) {
            startFetch();
        }
    }

    private void openMainScreen() {
        Log.d("SPLASH", "start main");
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Self-reposting 100 ms tick that raises the percentage by one until isSyncBalance is cleared.
     * It is capped at 99 so that only finishSync shows 100. Starting from 20, it reaches 99 after
     * 79 ticks, about 7.9 seconds.
     */
    private void animateProgress() {
        progressBar.postDelayed(() -> {
            if (isSyncBalance) {
                successOperationsCount++;
                successOperationsCount = Math.min(99, successOperationsCount);
                progressBar.setProgress(successOperationsCount);
                progressText.setText(String.format("%d%%", successOperationsCount));
                animateProgress();
            }
        }, 100);
    }

    /**
     * Clears previously unpacked balance files before fetching, so a failed sync cannot leave a
     * mix of old and new files.
     */
    private void startFetch() {
        FileHelper.Companion.deleteDir(FileHelper.Companion.balanceDir(this));
        fetchBalance();
    }

    /**
     * Lets the user pick the source: the positive button runs the archive route (fetchBalance) and
     * the negative button runs the per-file route (fetchNewGameData). The dialog is shown only
     * while the activity is not finishing.
     */
    private void askSource() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Использовать баланс");
        builder.setPositiveButton("Архив A/B", (dialog, which) -> {
            fetchBalance();
        });
        builder.setNegativeButton("Из Админки", (dialog, which) -> {
            fetchNewGameData();
        });
        AlertDialog dialog = builder.create();

        if(!isFinishing()) {
            dialog.show();
        }
    }

    private void fetchBalance() {
        Api.getInstance().getActualBalance(new ApiServiceJSONCallback() {
            @Override
            public void failed(Call call, IOException e) {
                setupDefaultBalance();
            }

            @Override
            public void success(Call call, JSONObject response) {
                setupBalanceSettings(response);
            }
        });
    }

    /**
     * Clearing isSyncBalance here stops animateProgress and causes pending fetchNewGameData
     * callbacks to bail out. The engine reloads game data from what was just written. The bar is
     * then shown at 100% and the main screen opens one second later.
     */
    private void finishSync(boolean success) {
        Analytics.logApplyBalance(this, success);
        isSyncBalance = false;
        LifeEngine.getSharedEngine(this).reloadGameData(this);

        progressBar.postDelayed(() -> {
            final int finalProgress = 100;
            progressBar.setProgress(finalProgress);
            progressText.setText(String.format("%d%%", finalProgress));
        }, 1);

        progressBar.postDelayed(this::openMainScreen, 1 * 1000);
    }

    /**
     * Writes the DEFAULT marker, so the marker is non-null afterwards and the next launch skips
     * syncing. Sync is still reported to analytics as unsuccessful.
     */
    private void setupDefaultBalance() {
        FileHelper.Companion.deleteDir(FileHelper.Companion.balanceDir(this));
        SharedPrefsHelper.setBalanceMarker(this, "DEFAULT");
        SharedPrefsHelper.setBalanceVersion(this, "0_0_1-DEFAULT");
        finishSync(false);
    }

    /**
     * getString throws when a key is missing, and any exception here falls back to the default
     * balance.
     */
    private void setupBalanceSettings(JSONObject response) {
        try {
            balanceUrlPath = response.getString("path");
            balanceVersion = response.getString("version");
            balanceMarker = response.getString("balance");
            syncBalanceData();
        } catch (Exception e) {
            // parsing error
            setupDefaultBalance();
        }
    }

    private void syncBalanceData() {
        // The archive is downloaded into the cache directory and unpacked elsewhere by
        // onBalanceDownloaded.
        File fileDir = getCacheDir();
        if (!fileDir.exists()) fileDir.mkdir();

        Api.getInstance().getBalanceFile(balanceUrlPath, fileDir.getPath(), new ApiServiceFileCallback() {
            @Override
            public void failed(Call call, IOException e) {
                setupDefaultBalance();
            }

            @Override
            public void success(Call call, String path) {
                onBalanceDownloaded(path);
            }
        });
    }

    /**
     * Path, marker and version are saved only after a successful unpack, so a stored real marker
     * implies the files exist in the balance directory.
     */
    private void onBalanceDownloaded(String path) {
        // extract files and notify engine

        if (FileHelper.Companion.unpackZip(FileHelper.Companion.balanceDir(this).getPath(), path)) {
            SharedPrefsHelper.setBalancePath(this, balanceUrlPath);
            SharedPrefsHelper.setBalanceMarker(this, balanceMarker);
            SharedPrefsHelper.setBalanceVersion(this, balanceVersion);
            finishSync(true);
        } else {
            // extract error
            setupDefaultBalance();
        }
    }

    /**
     * Fetches 18 resources concurrently. requestsQueue and files are parallel lists, so the
     * request at index i is saved under files.get(i) + ".json". Reordering or adding to one list
     * without the other would mismatch files.
     */
    private void fetchNewGameData() {
        final List<ANRequest.GetRequestBuilder> requestsQueue = new ArrayList<ANRequest.GetRequestBuilder>(){{
            add(Api.getInstance().getModifier("job"));
            add(Api.getInstance().getModifier("accommodation"));
            add(Api.getInstance().getModifier("clothes"));
            add(Api.getInstance().getModifier("marital"));
            add(Api.getInstance().getModifier("transport"));
            add(Api.getInstance().getModifier("education"));
            add(Api.getInstance().getModifier("food"));
            add(Api.getInstance().getModifier("health"));
            add(Api.getInstance().getModifier("happiness"));

            add(Api.getInstance().getBalance("get_default_stats"));
            add(Api.getInstance().getBalance("get_multipliers"));
            add(Api.getInstance().getBalance("get_education_multiplier"));

            add(Api.getInstance().getBalance("get_time_stat"));
            add(Api.getInstance().getBalance("get_trade_settings"));
            add(Api.getInstance().getBalance("get_roulette_settings"));

            add(Api.getInstance().getBalance("get_default_limits"));
            add(Api.getInstance().getBalance("get_player_settings"));

            add(Api.getInstance().getBalance("events/get_all_events"));
        }};

        final List<String> files = new ArrayList<String>(){{
            add("job_stat_modifiers");
            add("accommodation_stat_modifiers");
            add("clothes_stat_modifiers");
            add("marital_stat_modifiers");
            add("transport_stat_modifiers");
            add("education_stat_modifiers");
            add("food_stat_modifiers");
            add("health_stat_modifiers");
            add("happiness_stat_modifiers");

            add("default_modifiers");
            add("value_multipliers");
            add("subject_multipliers");

            add("day_length");
            add("exchange_rules");
            add("roulette_rules");

            add("game_params");
            add("player_params");

            add("events");
        }};

        // Reset to 0 so it counts completed downloads. Sync completes only when it equals
        // requestsCount, 18.
        successOperationsCount = 0;
        final int requestsCount = requestsQueue.size();

        for (int i = 0; i < requestsCount; i++) {
            // Clears any stored preference under the same name before re-downloading that
            // resource.
            SharedPrefsHelper.removeKey(this, files.get(i));
            final int finalI = i;
            requestsQueue.get(i).build().getAsOkHttpResponse(new OkHttpResponseListener() {
                @Override
                public void onResponse(Response response) {
                    final SplashActivity activity = SplashActivity.this;

                    // A previous failure or completion already ran finishSync, so later responses
                    // must not write files or finish again.
                    if (!activity.isSyncBalance) {
                        return;
                    }

                    Log.i("Splash", "fetchNewGameData succeeded");

                    if (response.isSuccessful() && response.body() != null) {
                        final File file = new File(FileHelper.Companion.balanceDir(activity),
                                files.get(finalI) + ".json");
                        FileHelper.Companion.writeToFile(response.body().byteStream(), file.getPath());
                        successOperationsCount += 1;

                        // Only the response that brings the count to 18 finishes the sync. The
                        // balance is marked DEFAULT because no archive metadata exists on this
                        // route.
                        if (successOperationsCount == requestsCount) {
                            SharedPrefsHelper.setBalanceMarker(activity, "DEFAULT");
                            SharedPrefsHelper.setBalanceVersion(activity, "0_0_1-DEFAULT");
                            finishSync(true);
                        }
                    } else {
                        // A single failed or empty response abandons the whole batch for the
                        // default balance. Its finishSync makes the remaining callbacks no-ops.
                        activity.setupDefaultBalance();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    final SplashActivity activity = SplashActivity.this;

                    if (!activity.isSyncBalance) {
                        return;
                    }

                    activity.setupDefaultBalance();
                }
            });
        }
    }
}
