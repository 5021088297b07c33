package com.ixtania.syrobot.net.download

/**
 * 服务端数据返回，异常类
 */

class ServerResponseException(errorCode: Int, cause: String) : RuntimeException(cause, Throwable("" + errorCode)) {

}
