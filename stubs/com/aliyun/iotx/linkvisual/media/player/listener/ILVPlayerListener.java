// Stand-in for the LinkVisual media SDK, which no registry here serves: the player's callbacks.
package com.aliyun.iotx.linkvisual.media.player.listener;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;

public interface ILVPlayerListener {
    void onError(LVPlayerError error);

    void onPlayerStateChange(LVPlayerState playerState);

    void onVideoSizeChanged(int videoWidth, int videoHeight);

    void onRenderedFirstFrame(int elapsedTime);

    void onSeiInfoUpdate(byte[] data, int len, long pts);

    void onStandardSeiInfoUpdate(byte[] data, int len, long pts);

    void onVideoJitterBufferEmpty();
}
