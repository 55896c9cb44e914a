// Stand-in for the LinkVisual media SDK, which no registry here serves: player result codes.
package com.aliyun.iotx.linkvisual.media.player.bean;

public enum LVPlayerCode {
    LV_PLAYER_SUCCESS,
    LV_PLAYER_ERROR_INVALID_STATE
}
