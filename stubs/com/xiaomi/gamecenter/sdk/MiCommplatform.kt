// Stand-in for the Xiaomi game center SDK, which no registry serves: it answers at once with the codes
// set on it, as a player would in the Mi screens, and keeps what it was handed. Pay answers unpaid.
package com.xiaomi.gamecenter.sdk

import android.app.Activity

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo
import com.xiaomi.gamecenter.sdk.entry.MiReportOrder

class MiCommplatform private constructor() {

    var userAgreed = false
    var loginCode = 0
    var account: MiAccountInfo? = null
    /** -18004, the cancel code, means unpaid; only a test may set it otherwise. */
    var payCode = -18004
    var buyInfo: MiBuyInfo? = null
    val reportedOrders = mutableListOf<MiReportOrder>()
    var exitCode = 10001

    fun onUserAgreed(activity: Activity) {
        userAgreed = true
    }

    fun miLogin(activity: Activity, listener: (Int, MiAccountInfo?) -> Unit) = listener(loginCode, account)

    fun miUniPay(activity: Activity, info: MiBuyInfo, listener: (Int) -> Unit) {
        buyInfo = info
        listener(payCode)
    }

    fun miReportOrder(order: MiReportOrder) {
        reportedOrders += order
    }

    fun miAppExit(activity: Activity, listener: (Int) -> Unit) = listener(exitCode)

    companion object {
        private val instance = MiCommplatform()

        @JvmStatic
        fun getInstance() = instance
    }
}
