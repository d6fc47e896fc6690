/*
 * Plays short game sounds through one shared SoundPool and loops one music track through a
 * MediaPlayer, choosing the special track while any reason is listed and the main track otherwise.
 * A single instance, holding the application context, is created on first request and dropped by
 * release, after which getInstance builds a fresh one. Each sound loads on its first request and
 * plays when the load completes; later requests replay the loaded sample. Adding the first reason
 * or removing the last one restarts music through playMusic, but only while playMusic was called
 * more recently than pauseMusic.
 */
package com.zalmerio.zero2hero.media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's sounds and music. Sounds play only while "sounds_enabled" is set, music only while
 * "music_enabled" is set. While any special-track reason is listed (a stat running low, a job
 * change), the special track plays instead of the main one.
 */
public class AudioManager {
    private static AudioManager instance;

    private final Context context;
    private final SoundPool soundPool;
    /**
     * Maps a raw resource id to the SoundPool sample id of its loaded sound.
     */
    private final Map<Integer, Integer> soundIds = new HashMap<>();
    private final List<String> specialTrackModifierReasons = new ReasonList();
    private MediaPlayer musicPlayer;
    private int musicTrack;
    /**
     * Set by playMusic and cleared by pauseMusic, even when music is disabled, so a change of
     * reasons after pauseMusic never starts music.
     */
    private boolean musicRequested;

    private AudioManager(Context context) {
        this.context = context.getApplicationContext();
        soundPool = new SoundPool.Builder()
                .setMaxStreams(4)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
                .build();
        // Every sample loads only through playSound, so each successful load (status 0) plays at
        // once; this is how the first request of a sound is heard.
        soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
            if (status == 0) {
                pool.play(sampleId, 1f, 1f, 1, 0, 1f);
            }
        });
    }

    public static synchronized AudioManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioManager(context);
        }
        return instance;
    }

    public List<String> getSpecialTrackModifierReasons() {
        return specialTrackModifierReasons;
    }

    public void playClickSound() { playSound(R.raw.sound_click); }
    public void playWindowSound() { playSound(R.raw.sound_window); }
    public void playSwipeSound() { playSound(R.raw.sound_swipe); }
    public void playLogMessageSound() { playSound(R.raw.sound_log_message); }
    public void playPurchaseSound() { playSound(R.raw.sound_purchase); }
    public void playWinSound() { playSound(R.raw.sound_win); }
    public void playLoseSound() { playSound(R.raw.sound_lose); }
    public void playChipHandleSound() { playSound(R.raw.sound_chip_handle); }
    public void playChipStackSound() { playSound(R.raw.sound_chip_stack); }
    public void playRouletteSound() { playSound(R.raw.sound_roulette); }
    public void playRouletteFullSound() { playSound(R.raw.sound_roulette_full); }

    private void playSound(int resId) {
        if (!SharedPrefsHelper.getBoolean(context, SharedPrefsHelper.SOUNDS_ENABLED, true)) {
            return;
        }
        Integer soundId = soundIds.get(resId);
        // The first request only starts the load and records its id, leaving playback to the load
        // listener.
        if (soundId == null) {
            soundId = soundPool.load(context, resId, 1);
            soundIds.put(resId, soundId);
            return;
        }
        soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
    }

    /**
     * Starts (or resumes) the track the current reasons call for, if music is enabled.
     */
    public void playMusic() {
        // Set before the settings check, so later reason changes still call playMusic, which then
        // returns early while music is off.
        musicRequested = true;
        if (!SharedPrefsHelper.getBoolean(context, SharedPrefsHelper.MUSIC_ENABLED, true)) {
            return;
        }
        int track = specialTrackModifierReasons.isEmpty() ? R.raw.music_main : R.raw.music_special;
        // A different track needs a new player; the same track keeps its player, so start resumes
        // from where pauseMusic stopped it.
        if (musicPlayer != null && musicTrack != track) {
            musicPlayer.release();
            musicPlayer = null;
        }
        if (musicPlayer == null) {
            musicPlayer = MediaPlayer.create(context, track);
            // When no player can be created nothing plays, and the next playMusic tries again.
            if (musicPlayer == null) {
                return;
            }
            musicPlayer.setLooping(true);
            musicTrack = track;
        }
        musicPlayer.start();
    }

    public void pauseMusic() {
        musicRequested = false;
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.pause();
        }
    }

    public void release() {
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        soundPool.release();
        // Clearing the instance makes the next getInstance build a new manager with a new
        // SoundPool, empty sound ids and no reasons.
        instance = null;
    }

    /**
     * Each reason is listed once; a change switches the playing track.
     */
    private class ReasonList extends ArrayList<String> {
        @Override
        public boolean add(String reason) {
            // Rejecting duplicates means one remove always clears a reason, however often it was
            // added.
            if (contains(reason)) {
                return false;
            }
            super.add(reason);
            // Only the change from no reasons to one switches tracks; with "health" listed, adding
            // "job" makes size 2 and the special track keeps playing.
            if (size() == 1 && musicRequested) {
                playMusic();
            }
            return true;
        }

        @Override
        public boolean remove(Object reason) {
            boolean removed = super.remove(reason);
            // Only the removal that empties the list switches back to the main track.
            if (removed && isEmpty() && musicRequested) {
                playMusic();
            }
            return removed;
        }
    }
}
