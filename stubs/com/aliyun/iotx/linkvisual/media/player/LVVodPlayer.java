// Stand-in for the LinkVisual media SDK, which no registry here serves: the recordings player (see LVBasePlayer).
package com.aliyun.iotx.linkvisual.media.player;

import android.content.Context;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;

public class LVVodPlayer extends LVBasePlayer {
    private long position;

    public LVVodPlayer(Context context) {
    }

    public void pause() {
        paused = playing;
    }

    public void resume() {
        paused = false;
    }

    public void seekTo(long positionMillis) {
        if (!playing) {
            return;
        }
        position = positionMillis;
        changeState(LVPlayerState.STATE_BUFFERING);
        changeState(LVPlayerState.STATE_READY);
    }
}
