/*
 * Builds the full-screen U9 control screen inside one Box, stacking a background picked by the
 * view model's control mode, a back button, a device-order toggle, a logo, mode-specific controls,
 * a battery readout and a connection overlay in drawing order. The Box's measured size is kept in
 * bgSize, and the controls appear only after a non-zero height is recorded. That size is then
 * handed to the child layouts so they can size themselves from it. Taps go back through the view
 * model or through the finish, preClick, nextClick and resetClick callbacks. The view model's
 * u9ConnectStep decides whether the scrim, the device-change prompt or the animated connection
 * flow covers the controls.
 */
package com.ixtania.syrobot.feature.batterbox.view.u9.view

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixtania.syrobot.R
import com.ixtania.syrobot.feature.batterbox.view.u9.data.ControlViewType
import com.ixtania.syrobot.feature.batterbox.view.u9.model.SensorViewModel
import com.ixtania.syrobot.feature.batterbox.view.u9.model.U9ConnectStep
import com.ixtania.syrobot.feature.batterbox.view.u9.view.rc.U9ContentRC
import com.ixtania.syrobot.feature.batterbox.view.u9.view.yunnian.U9ContentYunNian
import com.ixtania.syrobot.util.common.convertPxToDp

@Composable
fun U9Content(
    modifier: Modifier = Modifier,
    viewModel: SensorViewModel,
    finish: () -> Unit,
    preClick: () -> Unit,
    nextClick: () -> Unit,
    resetClick: () -> Unit
) {
    var contentVisibility by remember { mutableStateOf(false) }
    // Starts at IntSize.Zero and is replaced by the size reported from onSizeChanged.
    var bgSize by remember { mutableStateOf(IntSize.Zero) }
    // Show the controls only once the background has been measured
    LaunchedEffect(bgSize) {
        // The effect is keyed on bgSize, so it reruns on every size change, and a zero height
        // hides the controls again.
        contentVisibility = bgSize.height > 0
    }
    // Padding comes before background and onSizeChanged, so the black fill and the reported bgSize
    // cover only the area inside the system bars.
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(WindowInsets.systemBars.asPaddingValues())
            .background(Color.Black)
            .onSizeChanged {
                bgSize = it
            }
    ) {
        // If the control type is neither of these two, no background image is drawn and only black
        // shows.
        if (viewModel.controlViewType == ControlViewType.ByButton) {
            Image(
                painter = painterResource(id = R.drawable.u9_rc_bg),
                contentDescription = "",
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black),
                contentScale = ContentScale.FillBounds
            )
        } else if (viewModel.controlViewType == ControlViewType.ByButtonAndSensor) {
            Image(
                painter = painterResource(id = R.drawable.u9_yunnian_bg),
                contentDescription = "",
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black),
                contentScale = ContentScale.FillBounds
            )
        }
        Image(
            painter = painterResource(id = R.drawable.smart_back),
            contentDescription = "",
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 32.dp, top = 12.dp)
                .size(40.dp)
                .clickable {
                    finish()
                },
            contentScale = ContentScale.FillBounds
        )
        // The first flag is true only when no connection overlay is shown, and the second is true
        // only when speed is zero.
        U9CommonTop(
            viewModel.u9ConnectStep == U9ConnectStep.NOT_SHOW,
            Math.abs(viewModel.speed) == 0
        )
        // The icon reflects the view model's toggleDeviceOrder flag, and a tap calls
        // toggleDeviceOrder() to change it.
        DeviceChangeImg(
            this,
            Modifier,
            if (viewModel.toggleDeviceOrder) R.drawable.u9_change_enable
            else R.drawable.u9_change
        ) {
            viewModel.toggleDeviceOrder()
        }
        Image(
            painter = painterResource(id = R.drawable.u9_logo),
            contentDescription = "",
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 12.dp, end = 16.dp)
                .width(30.dp),
            contentScale = ContentScale.FillWidth
        )
        // The size-based layouts below are held back until bgSize has a positive height, so they
        // never compute widths from a zero size.
        if (contentVisibility) {
            U9ControlMode(
                Modifier
                    .align(Alignment.CenterStart)
                    .fillMaxHeight()
                    .width(convertPxToDp(bgSize.width / 2 - bgSize.height / 3)),
                viewModel.controlViewType
            ) {
                viewModel.updateControlViewType(it)
            }
            if (viewModel.controlViewType == ControlViewType.ByButton) {
                U9ContentRC(bgSize, viewModel)
            } else if (viewModel.controlViewType == ControlViewType.ByButtonAndSensor) {
                U9ContentYunNian(bgSize, viewModel)
            }
            // The battery readout is hidden whenever any connection step is showing.
            if (viewModel.u9ConnectStep == U9ConnectStep.NOT_SHOW) {
                U9Battery(
                    Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 20.dp), viewModel.bleMinBattery
                )
            }
        }
        // A 70% black scrim that is drawn over everything above it. Because it is clickable, it
        // takes taps that would otherwise reach the controls underneath.
        if (viewModel.u9ConnectStep != U9ConnectStep.NOT_SHOW) {
            // Passing an interaction source with indication = null lets the scrim accept clicks
            // without showing a ripple.
            val scrimSource = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.7f))
                    .clickable(
                        interactionSource = scrimSource,
                        indication = null,
                        onClick = {
                            when (viewModel.u9ConnectStep) {
                                // Only the device-change prompt can be dismissed by tapping the
                                // scrim; taps during any other step are ignored.
                                U9ConnectStep.SHOW_CHANGE -> viewModel.u9ConnectStep =
                                    U9ConnectStep.NOT_SHOW

                                else -> {}
                            }
                        }
                    ))
            {
                when (viewModel.u9ConnectStep) {
                    U9ConnectStep.SHOW_CHANGE -> {
                        // Draws a dialog version of the toggle icon in the same spot as the one at
                        // the top end, and tapping it closes the prompt.
                        DeviceChangeImg(
                            this,
                            Modifier,
                            R.drawable.u9_change_dialog
                        ) {
                            viewModel.u9ConnectStep = U9ConnectStep.NOT_SHOW
                        }
                        Text(
                            text = stringResource(R.string.box_change_device), modifier = Modifier
                                .align(Alignment.Center)
                                .padding(30.dp), color = Color.White, fontSize = 24.sp
                        )
                    }

                    else -> {
                        // During the connection steps, the scrim covers the normal back button, so
                        // this one sits at the same position and calls finish directly without a
                        // ripple.
                        val backSource = remember { MutableInteractionSource() }
                        Image(
                            painter = painterResource(id = R.drawable.smart_back),
                            contentDescription = "",
                            modifier = Modifier
                                .align(Alignment.TopStart)
                                .padding(start = 32.dp, top = 12.dp)
                                .size(40.dp)
                                .clickable(
                                    interactionSource = backSource,
                                    indication = null,
                                    onClick = finish
                                ),
                            contentScale = ContentScale.FillBounds
                        )
                    }
                }
            }
        }
        // Declared after the scrim, so it draws on top of it. It is visible for exactly the steps
        // handled by the else branch above, fading in over 800 ms and out over 500 ms.
        AnimatedVisibility(
            visible = viewModel.u9ConnectStep != U9ConnectStep.NOT_SHOW && viewModel.u9ConnectStep != U9ConnectStep.SHOW_CHANGE,
            enter = fadeIn(animationSpec = tween(800)),
            exit = fadeOut(animationSpec = tween(500))
        ) {
            // Gets bgSize so the connection flow can size itself from the measured area, and the
            // step callbacks are passed straight through.
            U9ConnectContent(
                viewModel,
                bgSize,
                preClick,
                nextClick,
                resetClick
            )
        }
    }
}

/**
 * Takes the BoxScope as a parameter because align is only available on that receiver.
 */
@Composable
private fun DeviceChangeImg(
    scope: BoxScope, modifier: Modifier, resId: Int, click: () -> Unit
) {
    Image(
        painter = painterResource(id = resId),
        contentDescription = "",
        modifier = scope.run {
            // Top end, 64 dp in from the edge, keeps this 50 dp icon clear of the logo, which sits
            // 16 dp in and is 30 dp wide, ending 46 dp from the edge.
            modifier
                .align(Alignment.TopEnd)
                .padding(top = 10.dp, end = 64.dp)
                .size(50.dp)
                .clickable {
                    // Gives each caller its own action: toggling device order in one place and
                    // closing the device-change prompt in the other.
                    click()
                }
        },
        contentScale = ContentScale.FillBounds
    )
}
