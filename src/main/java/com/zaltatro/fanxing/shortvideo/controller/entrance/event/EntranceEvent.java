package com.zaltatro.fanxing.shortvideo.controller.entrance.event;

/** Posted when the record entrance configuration has been loaded. */
public class EntranceEvent {
}
