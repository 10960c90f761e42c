package com.yixia.camera;

/**
 * Stand-in for the VCamera SDK's recorder that encodes with its native library (see MediaRecorderBase).
 */
public class MediaRecorderNative extends MediaRecorderBase {
}
