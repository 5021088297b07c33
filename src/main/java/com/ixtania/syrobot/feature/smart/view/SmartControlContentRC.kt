/*
 * Lays out a remote-control screen: a front/back pad on the left, a left/right pad on the right,
 * and a quick-show selector in the centre. Every size is derived from the box height, which
 * `onSizeChanged` measures and writes into state. Each pad's commands become
 * `SmartViewModel.ControlAction` values passed to `handleControlAction`. Releasing a pad sends the
 * matching stop action.
 */
package com.ixtania.syrobot.feature.smart.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.ixtania.syrobot.feature.smart.model.SmartViewModel
import com.ixtania.syrobot.util.common.convertPxToDp

@Composable
fun SmartControlContentRC(viewModel: SmartViewModel, modifier: Modifier) {
    // This starts at `IntSize.Zero`, so on the first composition every derived size is zero. The
    // write in `onSizeChanged` triggers a recomposition with the real height.
    var boxSize by remember { mutableStateOf(IntSize.Zero) }
    Box(
        modifier = modifier.onSizeChanged { boxSize = it },
        contentAlignment = Alignment.TopStart
    ) {
        // `parentH` is in pixels and `toInt` truncates. For example, `parentH` = 1000 gives 50px
        // top padding and a 700px pad height. The left pad is 484px wide (1000*18*0.7/26 = 484.6),
        // the right pad is 527px wide (1000*196*0.7/260 = 527.7), and the control size is 142px
        // (1000/7 = 142.8). Each value is then converted to dp.
        val parentH = boxSize.height
        // The left pad keeps an 18:26 width-to-height ratio and handles only vertical commands, so
        // its `horizontalCommand` is empty.
        SmartRCView(modifier = Modifier
            .padding(top = (parentH / 20f).toInt().convertPxToDp())
            .width((parentH * 18 * 0.7f / 26).toInt().convertPxToDp())
            .height((parentH * 0.7f).toInt().convertPxToDp())
            .align(Alignment.CenterStart),
            skin = viewModel.skin,
            isVertical = true,
            verticalCommand = {
                if (it == RCCommand.NO_FB) {
                    // NO_FB and release (onRelease) both stop vertical motion, while front and back
                    // always send noDirection = false.
                    viewModel.handleControlAction(SmartViewModel.ControlAction.StopVertical)
                } else if (it == RCCommand.FRONT) {
                    // Front and back share one action type and differ only by the `front` flag.
                    viewModel.handleControlAction(SmartViewModel.ControlAction.VerticalChange(front = true, noDirection = false))
                } else if (it == RCCommand.BACK) {
                    viewModel.handleControlAction(SmartViewModel.ControlAction.VerticalChange(front = false, noDirection = false))
                }
            },
            horizontalCommand = { },
            onRelease = {
                viewModel.handleControlAction(SmartViewModel.ControlAction.StopVertical)
            },
            size = ((parentH) / 7f).toInt().convertPxToDp()
        )
        // The right pad uses a 196:260 ratio and handles only horizontal commands, so its
        // `verticalCommand` is empty.
        SmartRCView(modifier = Modifier
            .padding(top = (parentH / 20f).toInt().convertPxToDp())
            .width((parentH * 196 * 0.7f / 260).toInt().convertPxToDp())
            .height((parentH * 0.7f).toInt().convertPxToDp())
            .align(Alignment.CenterEnd),
            skin = viewModel.skin,
            isVertical = false,
            verticalCommand = { },
            horizontalCommand = {
                if (it == RCCommand.NO_TURN) {
                    // Both `NO_TURN` and the release callback send `StopDirection`, so lifting a
                    // finger and returning to centre end a turn in the same way.
                    viewModel.handleControlAction(SmartViewModel.ControlAction.StopDirection)
                } else if (it == RCCommand.LEFT) {
                    // The `left` flag alone picks the turn side: true for `LEFT`, false for
                    // `RIGHT`.
                    viewModel.handleControlAction(SmartViewModel.ControlAction.DirectionChange(left = true))
                } else if (it == RCCommand.RIGHT) {
                    viewModel.handleControlAction(SmartViewModel.ControlAction.DirectionChange(left = false))
                }
            },
            onRelease = {
                viewModel.handleControlAction(SmartViewModel.ControlAction.StopDirection)
            },
            size = ((parentH) / 7f).toInt().convertPxToDp()
        )
        // The selector shows `viewModel.quickType` as the current choice and forwards each tapped
        // type unchanged as `QuickShow`.
        SmartQuickShow(modifier = Modifier
            .padding(top = 24.dp)
            .align(Alignment.Center),
            quickType = viewModel.quickType,
            onTypeClick = {
                viewModel.handleControlAction(SmartViewModel.ControlAction.QuickShow(it))
            })
    }
}
