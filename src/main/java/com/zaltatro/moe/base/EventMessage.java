package com.zaltatro.moe.base;

/**
 * An EventBus message that base activities and fragments receive in onEventMainThread.
 */
public class EventMessage {
}
