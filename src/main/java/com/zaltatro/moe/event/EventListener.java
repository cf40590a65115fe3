package com.zaltatro.moe.event;

/**
 * Receives app-wide events, such as the login and logout broadcasts, with the sender and the
 * event's value.
 */
public interface EventListener {

    void update(EventCallback eventCallback, Object o);
}
