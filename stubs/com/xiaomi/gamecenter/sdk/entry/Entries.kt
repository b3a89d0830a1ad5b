// Stand-in for the Xiaomi game center SDK's entry classes, with the members its callers use.
package com.xiaomi.gamecenter.sdk.entry

data class MiAccountInfo(val uid: String?, val sessionId: String?, val nikename: String?)

data class MiBuyInfo(var cpOrderId: String? = null, var cpUserInfo: String? = null, var amount: Int = 0)

data class MiReportOrder(var cpOrderId: String? = null, var isDelivery: Boolean = false, var errMsg: String? = null)
