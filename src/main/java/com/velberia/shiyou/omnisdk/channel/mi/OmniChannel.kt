/*
 * Connects the shared channel layer to the Xiaomi game center SDK through MiCommplatform. Login,
 * pay and exit each launch a coroutine in MainScope, call the SDK, and hand it a local function as
 * the result callback. That callback turns the SDK's integer result codes into OmniBus events, or
 * into an ExitCallback call for exit. onCreate tells the SDK the user agreed before the base class
 * runs, and onPayFinish reports delivery back to the SDK after a payment.
 */
package com.velberia.shiyou.omnisdk.channel.mi

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountChannelCancel
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountChannelFailure
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountChannelSuccess
import com.velberia.shiyou.omnisdk.core.bus.entity.postPayProjectCancel
import com.velberia.shiyou.omnisdk.core.bus.entity.postPayProjectFailure
import com.velberia.shiyou.omnisdk.core.bus.entity.postPayProjectSuccess
import com.velberia.shiyou.omnisdk.core.callback.inner.ExitCallback
import com.velberia.shiyou.omnisdk.core.channel.Channel
import com.velberia.shiyou.omnisdk.core.config.ChannelFunctionName
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.PayInfo
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.xiaomi.gamecenter.sdk.MiCommplatform
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo
import com.xiaomi.gamecenter.sdk.entry.MiReportOrder

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import kotlin.math.ceil

/**
 * Every SDK call goes through the MiCommplatform.getInstance() singleton, and this class keeps no
 * state besides the log tag.
 */
class OmniChannel : Channel() {

    /**
     * Added after the "OmniSDK=> " prefix in each debug log, so all of this channel's logs share
     * one tag.
     */
    private val tag = "XiaoMiChannel# "


    override fun onApplicationCreate(application: Application) {
        super.onApplicationCreate(application)
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onApplicationCreate(...) called")
    }


    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "MiCommplatform.getInstance().onUserAgreed(activity) called")
        // This runs before super.onCreate, so the SDK has been told of the agreement before the
        // base class's onCreate logic runs.
        MiCommplatform.getInstance().onUserAgreed(activity)
        super.onCreate(activity, savedInstanceState)
    }


    override fun login(activity: Activity, loginParam: Map<String, String>) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "login(...) called")
        // MainScope runs on the main dispatcher, so the SDK login call starts on the UI thread
        // whatever thread called login; loginParam is not used.
        MainScope().launch {
            startToLogin(activity)
        }
    }


    private fun startToLogin(activity: Activity) {
        // Maps the SDK code. 0 posts success with account data, -12 posts cancel, -18006 posts
        // nothing, and any other code posts failure.
        fun finishLoginProcess(responseCode: Int, responseData: MiAccountInfo?) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "finishLoginProcess [ $responseCode ]")
            when (responseCode) {
                0 -> {
                    val data = mutableMapOf<String, String>()
                    // On code 0 the account info must be non-null or !! throws. Null or blank
                    // fields are left out, so a blank nickname means the map has no "name" key.
                    responseData!!.let { account ->
                        account.uid?.let { if (it.isNotBlank()) data["uid"] = it }
                        account.sessionId?.let { if (it.isNotBlank()) data["auth_token"] = it }
                        account.nikename?.let { if (it.isNotBlank()) data["name"] = it }
                    }
                    if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "login succeeded , ${data.toJson()}")
                    OmniBus.postAccountChannelSuccess(AccountResult.Type.LOGIN, data)
                }
                -12 -> {
                    if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "login cancelled")
                    OmniBus.postAccountChannelCancel(AccountResult.Type.LOGIN)
                }
                // a login is still running, so nothing is reported
                -18006 -> {
                    if (DEBUG_MODE) Log.w("OmniSDK=> $tag", "login is already in process")
                }
                else -> {
                    // The failure detail is the raw code twice, as number and text: -102 gives
                    // (-102, "-102").
                    val info = Pair(responseCode, responseCode.toString())
                    if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "login failed , $info")
                    OmniBus.postAccountChannelFailure(AccountResult.Type.LOGIN, info)
                }
            }
        }


        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "start to miLogin...")
        // ::finishLoginProcess is passed as the SDK's callback, so the result is posted whenever
        // the SDK calls back, after this method has returned.
        MiCommplatform.getInstance().miLogin(activity, ::finishLoginProcess)
    }


    override fun pay(activity: Activity, product: Product, order: Order) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "pay(...) called , [ $product , $order ]")
        MainScope().launch {
            startToPay(activity, product, order)
        }
    }


    private fun startToPay(activity: Activity, product: Product, order: Order) {
        // Unlike login, -18006 here is reported as a failure carrying payQuickDoubleClick. Both
        // -12 and -18004 count as cancel, and cancel posts no order.
        fun finishPayProcess(responseCode: Int) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "finishPayProcess [ $responseCode ]")
            when (responseCode) {
                0 -> {
                    if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "pay succeeded")
                    OmniBus.postPayProjectSuccess(OmniResponseCode.paySuccess, order)
                }
                -18006 -> {
                    if (DEBUG_MODE) Log.w("OmniSDK=> $tag", "pay is already in process")
                    OmniBus.postPayProjectFailure(OmniResponseCode.payFailed, OmniResponseCode.payQuickDoubleClick, order)
                }
                -12, -18004 -> {
                    if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "pay cancelled")
                    OmniBus.postPayProjectCancel()
                }
                else -> {
                    val info = Pair(responseCode, responseCode.toString())
                    if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "pay failed , $info")
                    OmniBus.postPayProjectFailure(OmniResponseCode.payFailed, info, order)
                }
            }
        }


        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "start to miUniPay...")
        // The amount is rounded up, so a payAmount of 6.01 is sent as 7 and 6.0 stays 6. The
        // game's order id fills both the order field and the user-info field.
        val params = MiBuyInfo().apply {
            cpOrderId = order.orderId
            cpUserInfo = order.orderId
            // the SDK takes a whole amount, so it is rounded up
            amount = ceil(product.payAmount).toInt()
        }
        MiCommplatform.getInstance().miUniPay(activity, params, ::finishPayProcess)
    }


    override fun onPayFinish(payInfo: PayInfo) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onPayFinish(...) called : $payInfo")
        // Delivery is reported only when the platform trade number is non-blank. Otherwise nothing
        // is sent to the SDK.
        if (payInfo.platTradeNo.isNotBlank()) {
            MiReportOrder().let {
                // The report uses platTradeNo as the order id, not the order.orderId that was sent
                // in miUniPay.
                it.cpOrderId = payInfo.platTradeNo
                it.isDelivery = true
                it.errMsg = "delivery succeeded"
                if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "start to miReportOrder...")
                MiCommplatform.getInstance().miReportOrder(it)
            }
        }
    }


    override fun onExit(activity: Activity, callback: ExitCallback) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onExit(...) called")
        MainScope().launch {
            startToExit(activity, callback)
        }
    }


    private fun startToExit(activity: Activity, callback: ExitCallback) {
        // Only code 10001 calls callback.onExit(true). For any other code only a log line is
        // written and the callback is never invoked.
        fun finishExitProcess(responseCode: Int) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onExit resultCode = $responseCode")
            // 10001 means the player confirmed the exit
            if (responseCode == 10001) {
                if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "exit succeeded")
                callback.onExit(true)
            } else {
                if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "exit cancelled")
            }
        }


        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "start to miAppExit...")
        MiCommplatform.getInstance().miAppExit(activity, ::finishExitProcess)
    }



    override fun isSupported(functionName: String): Boolean {
        // Only the singleton login and pay functions are claimed. Any other name, including an
        // empty one, returns false.
        return functionName == ChannelFunctionName.SINGLETON_LOGIN.name ||
               functionName == ChannelFunctionName.SINGLETON_PAY.name
    }


}
