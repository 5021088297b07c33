/*
 * Pairing stages; finishProgress turns CONNECT1 or CONNECT2 into its FAIL stage.
 */
package com.ixtania.syrobot.feature.batterbox.view.u9.model

enum class U9ConnectStep {
    NOT_SHOW,
    CONNECT1,
    CONNECT1_SUCCESS,
    CONNECT1_FAIL,
    CONNECT2,
    CONNECT2_SUCCESS,
    CONNECT2_FAIL,
    SHOW_CHANGE

}
