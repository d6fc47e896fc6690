package com.zalmerio.zero2hero;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalmerio.trickygoblins.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.view.SplashActivity;
import com.zalmerio.zero2hero.view.game.GameActivityKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertNotNull;

/**
 * The start command (see the README), not a test of its own: starts the app from SplashActivity as
 * the launcher does, follows it to the main menu and on into the game screen, from there to a
 * modifier table, the status screen, the casino and the stock exchange, and saves a PNG of each
 * screen under target/screens/. The game's server stand-in runs meanwhile.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreens extends AppTest {

    @Test
    public void start() throws Exception {
        startServer();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        save(splash, "1_splash");
        Activity menu = follow(splash);
        save(menu, "2_main_menu");
        Activity game = follow(menu);
        save(game, "3_game");
        save(fromGame(R.id.food_button), "4_food_table");
        save(fromGame(R.id.status_button), "5_status");
        save(fromGame(R.id.casino_button), "6_casino");
        // At the exchange age (18; the default character is 17). The exchange's graph never rests,
        // so frames run only as the clock is advanced.
        LifeEngine.getSharedEngine(game).getSession().getStat("age_stat").setValue(game, 18d);
        ShadowChoreographer.setPaused(true);
        Activity stock = fromGame(R.id.stock_button);
        for (int i = 0; i < 60; i++) ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
        save(stock, "7_stock");
    }

    /**
     * Taps a control on a game screen of its own: a game screen holds its touch guard from one tap
     * until it resumes, which it does not here.
     */
    private static Activity fromGame(int controlId) throws Exception {
        Activity game = Robolectric.buildActivity(GameActivityKt.class).setup().get();
        game.findViewById(controlId).performClick();
        return follow(game);
    }

    /** Runs the main looper, as the device would, until the activity starts the next screen. */
    private static Activity follow(Activity from) throws Exception {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            next = Shadows.shadowOf(from).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull("no screen followed " + from.getClass().getSimpleName(), next);
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
