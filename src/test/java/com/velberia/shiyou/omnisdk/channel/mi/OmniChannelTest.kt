/*
 * Checks OmniChannel against the Mi stub. Each test sets the stub's result codes, calls one
 * channel method and compares the OmniBus events it posted. setUp resets the stub's codes and
 * reported orders and registers an observer that collects into events. The login and pay helpers
 * set a code, call the channel and then settle, which idles the main looper and drains the
 * collected events. Each assertion therefore sees only the events from its own call.
 */
package com.velberia.shiyou.omnisdk.channel.mi

import android.app.Activity
import android.os.Looper

import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.bus.entity.PayResult
import com.velberia.shiyou.omnisdk.core.bus.entity.Status
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.PayInfo
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.xiaomi.gamecenter.sdk.MiCommplatform
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OmniChannelTest {

    /**
     * The stub is a process-wide singleton, so values set in one test persist into the next unless
     * setUp resets them.
     */
    private val mi = MiCommplatform.getInstance()
    private val channel = OmniChannel()
    private val order = Order("order-1")
    private lateinit var activity: Activity
    /**
     * Filled by the observer that setUp registers, and emptied by settle after each call.
     */
    private val events = mutableListOf<Any>()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // These defaults make login succeed with code 0, make pay answer with the stub's unpaid
        // code and make exit answer 10001.
        mi.loginCode = 0
        mi.payCode = -18004
        mi.exitCode = 10001
        mi.reportedOrders.clear()
        OmniBus.observe { events += it }
    }

    private fun login(code: Int): List<Any> {
        mi.loginCode = code
        channel.login(activity, emptyMap())
        return settle()
    }

    private fun pay(code: Int, payAmount: Double = 6.0): List<Any> {
        mi.payCode = code
        channel.pay(activity, Product(payAmount), order)
        return settle()
    }

    /** Runs what the channel launched on the main looper and hands back the events it posted. */
    private fun settle(): List<Any> {
        shadowOf(Looper.getMainLooper()).idle()
        // Copying before clearing keeps the returned list unchanged when events is cleared and
        // refilled.
        return events.toList().also { events.clear() }
    }

    @Test
    fun onCreateTellsMiTheUserAgreed() {
        mi.userAgreed = false
        channel.onApplicationCreate(activity.application)
        channel.onCreate(activity, null)
        assertTrue(mi.userAgreed)
    }

    @Test
    fun loginPostsSuccessWithoutBlankFields() {
        // The nickname is whitespace only, and the expected data holds just uid and auth_token. A
        // blank field must therefore be dropped, and sessionId becomes auth_token.
        mi.account = MiAccountInfo("10086", "token-1", " ")
        val data = mapOf("uid" to "10086", "auth_token" to "token-1")
        assertEquals(listOf(AccountResult(AccountResult.Type.LOGIN, Status.SUCCESS, data)), login(0))
    }

    @Test
    fun loginCancelsOnMinus12FailsOnOtherCodesAndIsSilentWhileRunning() {
        assertEquals(listOf(AccountResult(AccountResult.Type.LOGIN, Status.CANCEL)), login(-12))
        // During login, -18006 posts nothing at all, whereas pay turns the same code into a
        // failure.
        assertEquals(emptyList<Any>(), login(-18006))
        // Any other code fails with info built as (code, code as text), so -102 gives Pair(-102,
        // "-102").
        val failure = AccountResult(AccountResult.Type.LOGIN, Status.FAILURE, info = Pair(-102, "-102"))
        assertEquals(listOf(failure), login(-102))
    }

    @Test
    fun paySendsOrderIdAndRoundedUpAmountAndIsUnpaidByDefault() {
        // The default payCode is expected to come back as a cancel. The amount 6.01 is expected as
        // 7, rounded up to a whole number, and the order id fills both cpOrderId and cpUserInfo.
        assertEquals(listOf(PayResult(Status.CANCEL)), pay(mi.payCode, 6.01))
        assertEquals(MiBuyInfo("order-1", "order-1", 7), mi.buyInfo)
    }

    @Test
    fun payPostsSuccessCancelAndFailures() {
        // Success carries paySuccess and the order, with no info.
        assertEquals(listOf(PayResult(Status.SUCCESS, OmniResponseCode.paySuccess, order = order)), pay(0))
        assertEquals(listOf(PayResult(Status.CANCEL)), pay(-12))
        // -18006 maps to payFailed with the fixed quick double click pair instead of a pair built
        // from the code.
        val quick = PayResult(Status.FAILURE, OmniResponseCode.payFailed, OmniResponseCode.payQuickDoubleClick, order)
        assertEquals(listOf(quick), pay(-18006))
        // Any other code, here -7, fails with payFailed, Pair(code, code as text) and the order.
        val failure = PayResult(Status.FAILURE, OmniResponseCode.payFailed, Pair(-7, "-7"), order)
        assertEquals(listOf(failure), pay(-7))
    }

    @Test
    fun onPayFinishReportsPlatTradeNoOnlyWhenNotBlank() {
        // An empty trade number reports nothing. A non-empty one becomes cpOrderId with isDelivery
        // set to true.
        channel.onPayFinish(PayInfo(""))
        assertEquals(0, mi.reportedOrders.size)
        channel.onPayFinish(PayInfo("trade-1"))
        val reported = mi.reportedOrders.single()
        assertEquals("trade-1", reported.cpOrderId)
        assertTrue(reported.isDelivery)
    }

    @Test
    fun exitAnswersTrueOnlyOn10001() {
        val answers = mutableListOf<Boolean>()
        // 10002 gets no answer at all, so answers ends up holding a single true rather than true
        // followed by false.
        for (code in listOf(10001, 10002)) {
            mi.exitCode = code
            channel.onExit(activity) { answers += it }
            settle()
        }
        assertEquals(listOf(true), answers)
    }

    @Test
    fun isSupportedOnlyForSingletonLoginAndPay() {
        // Both names match ChannelFunctionName constants; LOGOUT, which is not one, is
        // unsupported.
        assertTrue(channel.isSupported("SINGLETON_LOGIN"))
        assertTrue(channel.isSupported("SINGLETON_PAY"))
        assertFalse(channel.isSupported("LOGOUT"))
    }
}
