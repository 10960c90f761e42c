package com.yixia.camera;

/**
 * Stand-in for the VCamera SDK's recorder that uses the system MediaRecorder (see MediaRecorderBase).
 */
public class MediaRecorderSystem extends MediaRecorderBase {
}
