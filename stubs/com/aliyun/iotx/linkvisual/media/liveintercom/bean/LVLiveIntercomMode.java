// Stand-in for the LinkVisual media SDK, which no registry here serves: the talk's mode.
package com.aliyun.iotx.linkvisual.media.liveintercom.bean;

public enum LVLiveIntercomMode {
    DoubleTalk
}
