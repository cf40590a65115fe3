/*
 * Carries one integer action code delivered to event bus subscribers.
 */
package com.zaltatro.moe.me.event

class ActionEvent(val action: Int) {
    companion object
}
