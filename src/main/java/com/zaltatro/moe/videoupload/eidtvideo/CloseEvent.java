package com.zaltatro.moe.videoupload.eidtvideo;

/**
 * Posted when a post was sent: the screens of the sending flow that are still open finish.
 */
public class CloseEvent {
}
