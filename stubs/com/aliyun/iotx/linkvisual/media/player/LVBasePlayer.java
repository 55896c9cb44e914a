// Stand-in for the LinkVisual media SDK, which no registry here serves: what the live and
// vod players share. The data source, a local file path or file:// URL, stands in for the camera's
// stream: its bytes are the stream that a recording writes, and the source decoded as an image is
// the current frame. Nothing is drawn on the texture view.
package com.aliyun.iotx.linkvisual.media.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.TextureView;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoScalingMode;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public abstract class LVBasePlayer {
    /** Sub code of a source that can't be read. */
    static final int ERROR_SOURCE_UNREADABLE = 1000;

    private ILVPlayerListener listener;
    private LVPlayerStoppedDrawingMode stoppedDrawingMode;
    private TextureView textureView;
    private LVVideoScalingMode videoScalingMode;
    private String dataSource;
    private byte[] stream;
    private Bitmap frame;
    private boolean mute;
    private boolean recording;
    boolean playing;
    boolean paused;

    public void setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode mode) {
        stoppedDrawingMode = mode;
    }

    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    public void setVideoScalingMode(LVVideoScalingMode mode) {
        videoScalingMode = mode;
    }

    public void setPlayerListener(ILVPlayerListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void start() {
        long begin = SystemClock.elapsedRealtime();
        try {
            stream = Files.readAllBytes(Paths.get(dataSource.replaceFirst("^file://", "")));
        } catch (IOException | RuntimeException e) {
            if (listener != null) {
                listener.onError(new LVPlayerError(ERROR_SOURCE_UNREADABLE, "cannot read data source " + dataSource));
            }
            return;
        }
        changeState(LVPlayerState.STATE_BUFFERING);
        frame = BitmapFactory.decodeByteArray(stream, 0, stream.length);
        if (frame != null && listener != null) {
            listener.onVideoSizeChanged(frame.getWidth(), frame.getHeight());
            listener.onRenderedFirstFrame((int) (SystemClock.elapsedRealtime() - begin));
        }
        playing = true;
        paused = false;
        changeState(LVPlayerState.STATE_READY);
    }

    /** The stream ends; the last frame stays. */
    public void stop() {
        if (!playing) {
            return;
        }
        playing = false;
        recording = false;
        changeState(LVPlayerState.STATE_ENDED);
        changeState(LVPlayerState.STATE_IDLE);
    }

    public void release() {
        listener = null;
        stop();
        frame = null;
        stream = null;
    }

    public Bitmap snapShot() {
        return frame == null ? null : frame.copy(frame.getConfig(), false);
    }

    public void mute(boolean mute) {
        this.mute = mute;
    }

    public boolean isMute() {
        return mute;
    }

    public LVPlayerCode startRecordingContent(String path) {
        if (!playing || paused) {
            return LVPlayerCode.LV_PLAYER_ERROR_INVALID_STATE;
        }
        try {
            Files.write(Paths.get(path), stream);
        } catch (IOException e) {
            return LVPlayerCode.LV_PLAYER_ERROR_INVALID_STATE;
        }
        recording = true;
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    public LVPlayerCode stopRecordingContent() {
        if (!recording) {
            return LVPlayerCode.LV_PLAYER_ERROR_INVALID_STATE;
        }
        recording = false;
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    void changeState(LVPlayerState state) {
        if (listener != null) {
            listener.onPlayerStateChange(state);
        }
    }
}
