/*
 * Defines the result events a channel posts on OmniBus, with one helper per outcome. Every login
 * or pay result therefore reaches observers as an AccountResult or PayResult, which tests compare
 * by data-class equality.
 */
package com.velberia.shiyou.omnisdk.core.bus.entity

import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.entity.Order

enum class Status { SUCCESS, CANCEL, FAILURE }

data class AccountResult(
    val type: Type,
    val status: Status,
    val data: Map<String, String> = emptyMap(),
    val info: Pair<Int, String>? = null,
) {
    enum class Type { LOGIN }
}

data class PayResult(
    val status: Status,
    val code: Int? = null,
    val info: Pair<Int, String>? = null,
    val order: Order? = null,
)

fun OmniBus.postAccountChannelSuccess(type: AccountResult.Type, data: Map<String, String>) =
    post(AccountResult(type, Status.SUCCESS, data))

fun OmniBus.postAccountChannelCancel(type: AccountResult.Type) = post(AccountResult(type, Status.CANCEL))

/**
 * A login failure carries only info, so its data map stays empty.
 */
fun OmniBus.postAccountChannelFailure(type: AccountResult.Type, info: Pair<Int, String>) =
    post(AccountResult(type, Status.FAILURE, info = info))

/**
 * A pay success carries the code and the order but no info.
 */
fun OmniBus.postPayProjectSuccess(code: Int, order: Order) = post(PayResult(Status.SUCCESS, code, order = order))

/**
 * A cancel carries no code, info or order, and the tests expect exactly PayResult(Status.CANCEL).
 */
fun OmniBus.postPayProjectCancel() = post(PayResult(Status.CANCEL))

fun OmniBus.postPayProjectFailure(code: Int, info: Pair<Int, String>, order: Order) =
    post(PayResult(Status.FAILURE, code, info, order))
