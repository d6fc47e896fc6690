/*
 * Checks the settings switches through the shared audio objects. The sound switch stores
 * sounds_enabled as false and stops the click sample on a button, checked through Robolectric's
 * record of what the sound pool played. The music switch stores music_enabled and starts, then
 * stops, the latest MediaPlayer created.
 */
package com.zalmerio.zero2hero.view.user;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.View;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.media.AudioManager;
import com.zalmerio.zero2hero.util.SharedPrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void soundSwitchedOffSilencesTheClicks() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Reads the sound pool from the AudioManager singleton, the same object the buttons play
        // through.
        ShadowSoundPool sounds = soundPool();
        // The ads button, like every text button, clicks with a sound.
        View button = settings.findViewById(R.id.adsButton);
        click(button);
        // The first click loads the sample, which plays once loaded.
        sounds.notifyResourceLoaded(R.raw.sound_click, true);
        assertTrue(sounds.wasResourcePlayed(R.raw.sound_click));

        click(settings.findViewById(R.id.sound_switch));
        // The default is true, so only a stored false passes.
        assertFalse(SharedPrefsHelper.getBoolean(context, "sounds_enabled", true));
        // Clears the record, so the check below sees only the click made after switching off.
        sounds.clearPlayed();
        click(button);

        assertFalse(sounds.wasResourcePlayed(R.raw.sound_click));
    }

    @Test
    public void musicSwitchStartsAndStopsTheMusic() {
        // Music starts off, so the first click turns it on.
        SharedPrefsHelper.setBoolean(context, "music_enabled", false);
        // Robolectric's player plays any source it is given media info for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        List<MediaPlayer> players = new ArrayList<>();
        // Records every player created; the last one is taken as the music.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View musicSwitch = settings.findViewById(R.id.music_switch);

        click(musicSwitch);
        assertTrue(SharedPrefsHelper.getBoolean(context, "music_enabled", false));
        MediaPlayer music = players.get(players.size() - 1);
        // Playing state is read from the player object itself, after the click's posted work has
        // run.
        assertTrue(music.isPlaying());

        click(musicSwitch);
        assertFalse(SharedPrefsHelper.getBoolean(context, "music_enabled", true));
        assertFalse(music.isPlaying());
    }

    /** Runs the main looper after the click, which also lets ButterKnife take the next click. */
    private static void click(View view) {
        view.performClick();
        // Idling also runs anything the click posted, such as starting or stopping playback.
        ShadowLooper.idleMainLooper();
    }

    private ShadowSoundPool soundPool() throws Exception {
        Field soundPool = AudioManager.class.getDeclaredField("soundPool");
        // setAccessible allows reading soundPool by reflection even though it is not public.
        soundPool.setAccessible(true);
        return shadowOf((SoundPool) soundPool.get(AudioManager.getInstance(context)));
    }
}
