/*
 * Each subclass is one single-shot event or state snapshot that the double-motor screen receives
 * from its view model. These cover toasts, online status, toggle states, per-side speeds and the
 * motor-sound flag.
 */
package com.ixtania.syrobot.feature.doublemotor.data

sealed class MainUiState {
    data class ShowToast(val strId: Int) : MainUiState()
    data class DeviceStatus(val online: Boolean) : MainUiState()
    data class ToggleLight(val off: Boolean) : MainUiState()
    data class ToggleSound(val off: Boolean) : MainUiState()
    data class ToggleLock(val locked: Boolean) : MainUiState()
    data class UpdateLeftSpeed(val speed: Int) : MainUiState()
    data class UpdateRightSpeed(val speed: Int) : MainUiState()
    data class MotorSound(val play: Boolean) : MainUiState()
}
