/*
 * Holds the capability names and the payment response codes that channels report.
 */
package com.velberia.shiyou.omnisdk.core.config

enum class ChannelFunctionName { SINGLETON_LOGIN, SINGLETON_PAY }

object OmniResponseCode {
    const val paySuccess = 0
    const val payFailed = 1
    val payQuickDoubleClick = Pair(-18006, "quick double click")
}
