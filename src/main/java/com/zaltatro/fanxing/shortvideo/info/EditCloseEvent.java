package com.zaltatro.fanxing.shortvideo.info;

/** Posted when the video editing flow closes, so open recorders save their draft and finish. */
public class EditCloseEvent {
}
