package com.zaltatro.moe.event;

/**
 * The sender of an app-wide event that an EventListener receives.
 */
public interface EventCallback {
}
