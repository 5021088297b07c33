/*
 * An error reported by the server, with a code; BaseSubscriber shows its info to the user.
 */
package com.ixtania.syrobot.net

class ApiException(val code : Int, val info : String) : RuntimeException(info)
