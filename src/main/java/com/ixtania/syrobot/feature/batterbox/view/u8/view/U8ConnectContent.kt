/*
 * Draws the first connection step of the device screen. A dimmed background picture and a bobbing
 * arrow appear only in the CONNECT1 states. A ring shows the view model's BLE scan progress, and a
 * bottom-right column holds a tips picture and two tap targets. Every position and size is a
 * fraction of the pixel size passed in as intSize, converted to dp. The reset and next targets are
 * always laid out but hidden with alpha 0 until the connect step allows them, and their click
 * handlers check the same step again.
 */
package com.ixtania.syrobot.feature.batterbox.view.u8.view

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.ixtania.syrobot.R
import com.ixtania.syrobot.feature.batterbox.view.u8.model.U8ConnectStep
import com.ixtania.syrobot.feature.batterbox.view.u8.model.U8ViewModel
import com.ixtania.syrobot.util.common.convertPxToDp

import kotlin.math.roundToInt

/**
 * intSize must be the container size in pixels, because every fraction below multiplies it. For
 * example, a height of 1000 px gives a 700 px background and a 150 px ring before conversion to
 * dp.
 */
@Composable
fun U8ConnectContent(
    viewModel: U8ViewModel,
    intSize: IntSize,
    nextClick: () -> Unit,
    resetClick: () -> Unit
) {
    // This transition keeps running for as long as the composable is shown, whatever the connect
    // step.
    val infiniteTransition = rememberInfiniteTransition()
    // yOffset moves linearly from 0 to -20 and back, each leg taking 800 ms, so one full bob takes
    // 1.6 s; it is applied later as dp.
    val yOffset by infiniteTransition.animateFloat(
        initialValue = 0f, // 초기 위치
        targetValue = -20f, // 최종 위치 (예: 더 높은 위치)
        animationSpec = infiniteRepeatable(
            // 800ms 동안 둥둥 떠다니는 애니메이션,
            animation = tween(800, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse // 애니메이션을 반복
        )
    )
    val mainWith = intSize.width
    val mainHeight = intSize.height
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // In any other step the box still shows the ring and the button column, but without the
        // background or arrow.
        if (viewModel.u8ConnectStep == U8ConnectStep.CONNECT1 || viewModel.u8ConnectStep == U8ConnectStep.CONNECT1_SUCCESS || viewModel.u8ConnectStep == U8ConnectStep.CONNECT1_FAIL) {
            // The background is centered and 70% of the container height; FillHeight lets its
            // width follow the image's aspect ratio.
            U9ConnectBg(
                modifier = Modifier
                    .align(Alignment.Center)
                    .height(convertPxToDp((mainHeight * 0.7).roundToInt())), drawableRes = R.drawable.u8_connect
            )
            // The start and top padding, 5% of width and 22% of height, push the arrow right of
            // and below the center. The 180-degree turn flips the drawable, and the animated
            // offset comes last so it moves the arrow without resizing its 44 by 60 dp box.
            Image(
                painter = painterResource(R.drawable.jcbp_ble_arrow), contentDescription = "",
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(
                        start = convertPxToDp((mainWith * 0.05).roundToInt()), top = convertPxToDp(
                            (mainHeight * 0.22).roundToInt()
                        )
                    )
                    .rotate(180f)
                    .width(44.dp)
                    .height(60.dp)
                    .offset(y = yOffset.dp),
                contentScale = ContentScale.FillBounds
            )
        }

        // The ring is a square 15% of the container height on each side, placed at the center and
        // then shifted by 20% of width and 20% of height.
        Canvas(
            modifier = Modifier
                .align(Alignment.Center)
                .size(convertPxToDp((mainHeight * 0.15).roundToInt()))
                .offset(
                    convertPxToDp((mainWith * 0.2).roundToInt()),
                    convertPxToDp((mainHeight * 0.2).roundToInt())
                )
        ) {
            // This grey track is centered on a radius of half the side, with a stroke a quarter of
            // the side wide, so an eighth of the side falls outside the canvas box.
            drawCircle(
                color = Color.LightGray,
                radius = size.minDimension / 2,
                style = Stroke(width = size.minDimension / 4)
            )
            // The progress arc starts at the top and runs clockwise. bleScanningProgress is read
            // as a percentage: 25 gives a 90-degree sweep and 100 a full circle.
            drawArc(
                color = Color(78, 190, 2),
                startAngle = -90f,
                sweepAngle = 360 * (viewModel.bleScanningProgress / 100f),
                useCenter = false,
                topLeft = Offset(
                    center.x - size.minDimension / 2,
                    center.y - size.minDimension / 2
                ),
                size = Size(size.minDimension, size.minDimension),
                style = Stroke(width = size.minDimension / 4, cap = StrokeCap.Round)
            )
        }


        // The column is anchored to the bottom end, 60 dp from the end and 50 dp from the bottom.
        Column(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 60.dp, bottom = 50.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // The tips picture is 55 dp wide, takes its height from the image, and is turned 180
            // degrees.
            Image(
                painter = painterResource(R.drawable.u8_connect_device_tips),
                contentDescription = "",
                modifier = Modifier
                    .width(55.dp)
                    .rotate(180f),
                contentScale = ContentScale.FillWidth
            )
            Spacer(modifier = Modifier.height(30.dp))
            // The reset target is visible after either CONNECT1 result. Alpha 0 only hides it, so
            // it still takes space and taps; the check in onClick is what stops a reset in other
            // steps.
            U9ConnectStep(
                modifier = Modifier.alpha(
                    when (viewModel.u8ConnectStep) {
                        U8ConnectStep.CONNECT1_FAIL, U8ConnectStep.CONNECT1_SUCCESS -> 1f
                        else -> 0f
                    }
                ),
                drawableRes =  R.drawable.jcbp_ble_reset, onClick = {
                    if (viewModel.u8ConnectStep == U8ConnectStep.CONNECT1_FAIL || viewModel.u8ConnectStep == U8ConnectStep.CONNECT1_SUCCESS) {
                        resetClick()
                    }
                }
            )

            Spacer(modifier = Modifier.height(20.dp))

            // The next target is shown only on success. In every other step the done drawable is
            // selected, but alpha 0 keeps it unseen, and onClick ignores taps.
            U9ConnectStep(
                modifier = Modifier.alpha(
                    when (viewModel.u8ConnectStep) {
                        U8ConnectStep.CONNECT1_SUCCESS -> 1f
                        else -> 0f
                    }
                ),
                drawableRes =if (viewModel.u8ConnectStep == U8ConnectStep.CONNECT1_SUCCESS) R.drawable.jcbp_ble_next else R.drawable.jcbp_ble_done, onClick = {
                    if (viewModel.u8ConnectStep == U8ConnectStep.CONNECT1_SUCCESS) {
                        nextClick()
                    }
                }
            )
        }

    }
}

/**
 * The 40% black background fills the bounds given by the caller's modifier, behind the picture.
 */
@Composable
private fun U9ConnectBg(modifier: Modifier, drawableRes: Int) {
    Image(
        painter = painterResource(drawableRes), contentDescription = "",
        modifier = modifier.background(Color.Black.copy(alpha = 0.4f)),
        contentScale = ContentScale.FillHeight
    )
}

/**
 * Each tap target is a fixed 55 dp square with no ripple, and its remembered interaction source
 * lasts across recompositions.
 */
@Composable
private fun U9ConnectStep(modifier: Modifier, drawableRes: Int, onClick: () -> Unit) {
    val painter: Painter = painterResource(id = drawableRes)
    val interactionSource = remember { MutableInteractionSource() }
    Image(
        painter = painter,
        contentDescription = "",
        modifier = modifier
            .size(55.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
            ) {
                onClick()
            },
        contentScale = ContentScale.FillBounds
    )
}

private const val TAG = "U9ConnectContent"
