package com.velberia.shiyou.omnisdk.basic.build

/** Turns the SDK's debug logging on. */
var DEBUG_MODE = false
