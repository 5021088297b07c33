/*
 * Builds the YunNian control screen from a pixel size and a SensorViewModel. A square direction
 * control sits centered in the box, and a quick-show selector is pinned along the bottom edge.
 * Both controls read their state from the view model and report user actions back through its
 * methods. Private helpers below each pass one fixed YunNianWheelStatus to sendUpDownCommand,
 * covering up, stop and down for four wheel positions.
 */
package com.ixtania.syrobot.feature.batterbox.view.u9.view.yunnian

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.ixtania.syrobot.feature.batterbox.view.u9.model.SensorViewModel
import com.ixtania.syrobot.feature.batterbox.view.u9.model.YunNianWheelStatus
import com.ixtania.syrobot.util.common.convertPxToDp
import kotlin.math.roundToInt

@Composable
fun U9ContentYunNian(size: IntSize, viewModel: SensorViewModel) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The direction control is sized from the height alone: a 1000 px height gives 800 px
        // after rounding, which convertPxToDp turns into a square edge in dp. Each toggle also
        // resets the quick-show type to none, so a selection made earlier does not stay active
        // after the mode changes.
        U9YunNianDirection(
            modifier = Modifier
                .align(Alignment.Center)
                .size(convertPxToDp((size.height * 0.8).roundToInt())),
            commandType = viewModel.command,
            isOn = !viewModel.yunnianClose,
            onModeToggle = {
                viewModel.toggleYunNianClose()
                viewModel.updateQuickShow(U9YunNianQuickShowType.none)
            },
        )
        // Enabled follows yunnianClose directly, the inverse of the isOn value given to the
        // direction control, so the selector is active only while the mode is closed.
        U9YunNianQuickShow(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .padding(horizontal = 50.dp)
                .padding(bottom = 40.dp),
            enabled = viewModel.yunnianClose,
            quickShowType = viewModel.quickShowType,
            updateQuickShow = {
                viewModel.updateQuickShow(it)
            },
        )
    }
}

/**
 * Each helper passes its own enum constant unchanged, so the command sent depends only on which
 * helper is called.
 */
private fun sendFlUp(viewModel: SensorViewModel) {
    viewModel.sendUpDownCommand(YunNianWheelStatus.FL_UP)
}

private fun sendFlStop(viewModel: SensorViewModel) {
    viewModel.sendUpDownCommand(YunNianWheelStatus.FL_STOP)
}

private fun sendFlDown(viewModel: SensorViewModel) {
    viewModel.sendUpDownCommand(YunNianWheelStatus.FL_DOWN)
}

private fun sendFrUp(viewModel: SensorViewModel) {
    viewModel.sendUpDownCommand(YunNianWheelStatus.FR_UP)
}

private fun sendFrStop(viewModel: SensorViewModel) {
    viewModel.sendUpDownCommand(YunNianWheelStatus.FR_STOP)
}

private fun sendFrDown(viewModel: SensorViewModel) {
    viewModel.sendUpDownCommand(YunNianWheelStatus.FR_DOWN)
}

private fun sendBlUp(viewModel: SensorViewModel) {
    viewModel.sendUpDownCommand(YunNianWheelStatus.BL_UP)
}

private fun sendBlStop(viewModel: SensorViewModel) {
    viewModel.sendUpDownCommand(YunNianWheelStatus.BL_STOP)
}

private fun sendBlDown(viewModel: SensorViewModel) {
    viewModel.sendUpDownCommand(YunNianWheelStatus.BL_DOWN)
}

private fun sendBrUp(viewModel: SensorViewModel) {
    viewModel.sendUpDownCommand(YunNianWheelStatus.BR_UP)
}

private fun sendBrStop(viewModel: SensorViewModel) {
    viewModel.sendUpDownCommand(YunNianWheelStatus.BR_STOP)
}

private fun sendBrDown(viewModel: SensorViewModel) {
    viewModel.sendUpDownCommand(YunNianWheelStatus.BR_DOWN)
}
