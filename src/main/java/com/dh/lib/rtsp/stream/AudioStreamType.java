/*
 * Audio encodings a stream may carry: AAC or PCM.
 */
package com.dh.lib.rtsp.stream;

public enum AudioStreamType {
    AAC, PCM
}
