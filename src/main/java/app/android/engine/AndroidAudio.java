/*
 * Prepares sound for an activity: the volume keys control the music stream, the asset manager is
 * kept, and a pool playing up to 20 streams at once is built.
 */
package app.android.engine;

import android.app.Activity;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import framework.Audio;

public class AndroidAudio implements Audio {
    private static final int MAX_STREAMS = 20;
    public AssetManager assets;
    public SoundPool soundPool;

    public AndroidAudio(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.assets = activity.getAssets();
        this.soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
    }
}
