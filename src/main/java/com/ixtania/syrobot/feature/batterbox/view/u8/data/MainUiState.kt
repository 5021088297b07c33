/*
 * Events for the UI: a device's online flag, or a toast by integer id.
 */
package com.ixtania.syrobot.feature.batterbox.view.u8.data

sealed class MainUiState {

    data class DeviceStatus(
        val online: Boolean
    ) : MainUiState()

    data class ShowToast(
        val strId: Int
    ) : MainUiState()
}
