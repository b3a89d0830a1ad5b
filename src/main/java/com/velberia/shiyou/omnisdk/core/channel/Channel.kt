/*
 * Defines the contract each channel implements: two lifecycle hooks with empty defaults, plus
 * abstract login, pay, pay-finish, exit and capability methods. Login and pay return nothing; in
 * the tests their outcomes come back as OmniBus events.
 */
package com.velberia.shiyou.omnisdk.core.channel

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.velberia.shiyou.omnisdk.core.callback.inner.ExitCallback
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.PayInfo
import com.velberia.shiyou.omnisdk.core.entity.Product

/** The base of every channel; the host forwards its lifecycle and the player's actions to it. */
abstract class Channel {

    open fun onApplicationCreate(application: Application) {}

    open fun onCreate(activity: Activity, savedInstanceState: Bundle?) {}

    abstract fun login(activity: Activity, loginParam: Map<String, String>)

    abstract fun pay(activity: Activity, product: Product, order: Order)

    abstract fun onPayFinish(payInfo: PayInfo)

    abstract fun onExit(activity: Activity, callback: ExitCallback)

    /**
     * Tests pass ChannelFunctionName names as plain strings, such as SINGLETON_LOGIN.
     */
    abstract fun isSupported(functionName: String): Boolean
}
