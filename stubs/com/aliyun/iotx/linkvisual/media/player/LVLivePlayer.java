// Stand-in for the LinkVisual media SDK, which no registry here serves: the live player (see LVBasePlayer).
package com.aliyun.iotx.linkvisual.media.player;

import android.content.Context;

public class LVLivePlayer extends LVBasePlayer {
    public LVLivePlayer(Context context) {
    }
}
