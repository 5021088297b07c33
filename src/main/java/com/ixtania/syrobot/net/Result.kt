package com.ixtania.syrobot.net

/**
 * The server's reply envelope. errorCode 200 means success; handleResult then passes data on,
 * otherwise errorMsg becomes an ApiException.
 */
data class Result<T>(
    val errorCode: Int,
    val errorMsg: String,
    val data: T
)
