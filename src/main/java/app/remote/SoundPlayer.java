package app.remote;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer
 {
    private MediaPlayer player;

    /**
     * Only one player is kept. The previous one is released before the next sound starts, and a
     * player whose sound has finished releases itself.
     */
    public synchronized void play(final Context context, final int resId) {
        if (this.player != null) {
            this.player.reset();
            this.player.release();
        }
        this.player = MediaPlayer.create(context, resId);
        this.player.start();
        this.player.setOnCompletionListener(mp -> { synchronized (this) { if (this.player == mp) this.player = null; mp.release(); } });
    }
}
