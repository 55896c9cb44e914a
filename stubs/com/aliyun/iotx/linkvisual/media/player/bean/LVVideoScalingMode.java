// Stand-in for the LinkVisual media SDK, which no registry here serves: how video fills its view.
package com.aliyun.iotx.linkvisual.media.player.bean;

public enum LVVideoScalingMode {
    LV_VIDEO_SCALING_MODE_FILL,
    LV_VIDEO_SCALING_MODE_FIT
}
