/*
 * Connection steps for the first device: not shown, connecting, succeeded, failed.
 */
package com.ixtania.syrobot.feature.batterbox.view.u8.model

enum class U8ConnectStep {
    NOT_SHOW,
    CONNECT1,
    CONNECT1_SUCCESS,
    CONNECT1_FAIL
}
