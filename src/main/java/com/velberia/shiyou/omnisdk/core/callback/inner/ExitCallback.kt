/*
 * Carries a channel's answer to an exit request as one boolean.
 */
package com.velberia.shiyou.omnisdk.core.callback.inner

fun interface ExitCallback {
    fun onExit(exit: Boolean)
}
