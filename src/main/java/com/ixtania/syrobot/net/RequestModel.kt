package com.ixtania.syrobot.net

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Collects request parameters and sends them as one JSON object body.
 */
class RequestModel {
    private val params = JSONObject()

    fun addParams(key: String, value: Any): RequestModel {
        params.put(key, value)
        return this
    }

    fun build(): RequestBody = params.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
}
