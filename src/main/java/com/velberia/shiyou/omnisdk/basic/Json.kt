/*
 * Adds a conversion from a string map to a JSON string, built on org.json's JSONObject.
 */
package com.velberia.shiyou.omnisdk.basic

import org.json.JSONObject

fun Map<String, String>.toJson(): String = JSONObject(this).toString()
