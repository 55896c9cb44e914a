// Stand-in for the LinkVisual media SDK, which no registry here serves: the talk's audio format.
package com.aliyun.iotx.linkvisual.media.audio;

public class AudioParams {
    /** Mono, 8 kHz, G.711 A-law. */
    public static final AudioParams AUDIOPARAM_MONO_8K_G711A = new AudioParams();

    private AudioParams() {
    }
}
