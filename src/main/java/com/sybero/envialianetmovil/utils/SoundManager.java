/*
 * Plays short sound effects and vibrations through state held only in static fields. initSounds
 * must run first, because it creates the SoundPool, the index map and the AudioManager that
 * addSound, loadSounds and playSound use. The SoundPool allows up to four simultaneous streams on
 * the music stream. Sounds are registered under caller-chosen indices that map to the ids
 * SoundPool.load returns, and cleanup releases the pool and drops the singleton.
 */
package com.sybero.envialianetmovil.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.sybero.envialianetmovil.R;

import java.util.HashMap;

public class SoundManager {

    private static SoundManager _instance;
    private static SoundPool mSoundPool;
    /**
     * Maps a caller index to a SoapPool sound id; loadSounds fills keys 1, 2 and 3.
     */
    private static HashMap<Integer, Integer> mSoundPoolMap;
    private static AudioManager mAudioManager;
    private static Context mContext;

    public static synchronized SoundManager getInstance() {
        if (_instance == null)
            _instance = new SoundManager();

        return _instance;
    }

    public static void initSounds(Context theContext) {
        mContext = theContext;
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<>();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public static void addSound(int Index, int SoundID) {
        mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
    }

    public static void loadSounds() {
        mSoundPoolMap.put(1, mSoundPool.load(mContext, R.raw.beep, 1));
        mSoundPoolMap.put(2, mSoundPool.load(mContext, R.raw.buzz, 1));
        mSoundPoolMap.put(3, mSoundPool.load(mContext, R.raw.prioritario, 1));
    }

    public static void playSound(int index, float speed) {
        float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volume is the music stream's level as a fraction: for example 5 of 15 gives about 0.33,
        // applied to both channels.
        float volume = streamVolumeCurrent / streamVolumeMax;

        if (mSoundPool != null && mSoundPoolMap != null && mSoundPoolMap.size() > 0) {
            // Priority 1 and loop 0 play the sound once, and speed is the playback rate, with 1.0
            // as normal.
            mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, 0, speed);
        }
    }

    public static void stopSound(int Index) {
        if (mSoundPool != null) {
            mSoundPool.stop(mSoundPoolMap.get(Index));
        }
    }

    public static void cleanup() {
        if (mSoundPool != null) {
            mSoundPool.release();
        }

        if (mSoundPool != null) {
            mSoundPoolMap.clear();
        }

        _instance = null;
    }

    /**
     * Vibrates for tiempoVibrator milliseconds and needs the VIBRATE permission.
     */
    public static void playVibator(Context context, long tiempoVibrator) {

        Vibrator vibrator;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(tiempoVibrator);
    }
}
