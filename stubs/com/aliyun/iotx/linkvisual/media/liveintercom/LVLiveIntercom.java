// Stand-in for the LinkVisual media SDK, which no registry here serves: a plain stand-in of talking
// to the device. No audio is recorded or sent; start checks the talk's nonces and user filter.
package com.aliyun.iotx.linkvisual.media.liveintercom;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.iotx.linkvisual.media.audio.AudioParams;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomError;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomMode;
import com.aliyun.iotx.linkvisual.media.liveintercom.listener.ILVLiveIntercomListener;

public class LVLiveIntercom {
    private LVLiveIntercomMode mode;
    private ILVLiveIntercomListener listener;
    private boolean talking;

    public LVLiveIntercom(Context context, AudioParams audioParams) {
    }

    public void setLiveIntercomMode(LVLiveIntercomMode mode) {
        this.mode = mode;
    }

    public void setLiveIntercomListener(ILVLiveIntercomListener listener) {
        this.listener = listener;
    }

    public void start(String externalNonce, String internalNonce, String userFilter) {
        String missing = TextUtils.isEmpty(externalNonce) ? "externalNonce"
                : TextUtils.isEmpty(internalNonce) ? "internalNonce"
                : TextUtils.isEmpty(userFilter) ? "userFilter" : null;
        if (missing != null) {
            listener.onError(new LVLiveIntercomError(missing + " is empty"));
            return;
        }
        talking = true;
        listener.onTalkReady();
        listener.onRecorderStart();
    }

    public void stop() {
        if (talking) {
            talking = false;
            listener.onRecorderEnd();
        }
    }

    public void release() {
        stop();
    }
}
