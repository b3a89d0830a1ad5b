/*
 * Keeps observers in registration order and calls each one synchronously on the posting thread for
 * every event posted.
 */
package com.velberia.shiyou.omnisdk.core.bus

/** Hands every event posted by a channel to each observer that the host registered. */
object OmniBus {

    private val observers = mutableListOf<(Any) -> Unit>()

    fun observe(observer: (Any) -> Unit) {
        observers += observer
    }

    fun post(event: Any) {
        observers.forEach { it(event) }
    }
}
