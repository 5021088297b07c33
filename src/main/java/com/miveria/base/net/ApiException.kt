package com.miveria.base.net

/**
 * onError shows info as the toast text. code is not read there.
 */
class ApiException(val code : Int, val info : String) : RuntimeException()
