/*
 * Drives one OmniChannel end to end on a Robolectric activity against the Mi stub, printing state
 * instead of asserting. The calls follow the host's order: application and activity creation,
 * login, pay, pay finish, capability checks, then exit. Results arrive through the OmniBus
 * observer registered first.
 */
package com.velberia.shiyou.omnisdk.channel.mi

import android.app.Activity
import android.os.Looper

import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.PayInfo
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.xiaomi.gamecenter.sdk.MiCommplatform
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The host's part: starts the channel and runs each of its jobs once, printing what comes back. */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val mi = MiCommplatform.getInstance()
        // Registered before any channel call, so no event that login or pay posts is missed.
        OmniBus.observe { println("OmniBus: $it") }
        val channel = OmniChannel()

        channel.onApplicationCreate(activity.application)
        channel.onCreate(activity, null)
        println("user agreed: ${mi.userAgreed}")

        // Set before login, because the stub hands this account to the login listener.
        mi.account = MiAccountInfo("10086", "token-1", "player")
        channel.login(activity, emptyMap())
        channel.pay(activity, Product(6.01), Order("order-1"))
        // Idling the main looper runs work the channel posted there, so the pay event prints
        // before buyInfo is read.
        shadowOf(Looper.getMainLooper()).idle()
        println("MiBuyInfo: ${mi.buyInfo}")

        channel.onPayFinish(PayInfo("trade-1"))
        println("reported: ${mi.reportedOrders}")

        println("SINGLETON_LOGIN supported: ${channel.isSupported("SINGLETON_LOGIN")}")
        println("LOGOUT supported: ${channel.isSupported("LOGOUT")}")

        channel.onExit(activity) { println("exit callback: $it") }
        // Runs the exit work queued on the main looper, so the exit callback prints before the
        // test ends.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
