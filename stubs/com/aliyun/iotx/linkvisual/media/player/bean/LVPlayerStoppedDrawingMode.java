// Stand-in for the LinkVisual media SDK, which no registry here serves: what a stopped player shows.
package com.aliyun.iotx.linkvisual.media.player.bean;

public enum LVPlayerStoppedDrawingMode {
    LV_ALWAYS_KEEP_LAST_FRAME
}
