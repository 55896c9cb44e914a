// Stand-in for the LinkVisual media SDK, which no registry here serves: a player error.
package com.aliyun.iotx.linkvisual.media.player.bean;

public class LVPlayerError {
    private final int subCode;
    private final String message;

    public LVPlayerError(int subCode, String message) {
        this.subCode = subCode;
        this.message = message;
    }

    public int getSubCode() {
        return subCode;
    }

    public String getMessage() {
        return message;
    }
}
