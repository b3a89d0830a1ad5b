/*
 * Holds the minimal value types that the host and a channel exchange when paying.
 */
package com.velberia.shiyou.omnisdk.core.entity

data class Order(val orderId: String)

data class Product(val payAmount: Double)

data class PayInfo(val platTradeNo: String)
