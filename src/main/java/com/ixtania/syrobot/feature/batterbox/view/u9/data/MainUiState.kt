/*
 * Events for the UI: a device online flag, or a toast's string id.
 */
package com.ixtania.syrobot.feature.batterbox.view.u9.data

sealed class MainUiState {
    data class DeviceStatus(val online: Boolean) : MainUiState()
    data class ShowToast(val strId: Int) : MainUiState()

}
