// Stand-in for the LinkVisual media SDK, which no registry here serves: a talk error.
package com.aliyun.iotx.linkvisual.media.liveintercom.bean;

public class LVLiveIntercomError {
    private final String message;

    public LVLiveIntercomError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
