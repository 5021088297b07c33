/*
 * Draws a one-axis remote-control pad: a background image stretched over the box, and a
 * skin-coloured thumb image that slides along the vertical or horizontal axis to follow the
 * finger. The press and drag handlers store the finger's coordinate in offset and set upState.
 * That coordinate becomes a clamped distance from the box centre, and an effect keyed on that
 * distance and on upState reports a direction through verticalCommand or horizontalCommand. When
 * the touch ends or is cancelled, offset returns to zero, which recentres the thumb, and onRelease
 * runs.
 */
package com.ixtania.syrobot.feature.smart.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixtania.syrobot.R
import com.ixtania.syrobot.feature.smart.model.SmartSkin
import com.ixtania.syrobot.util.common.convertPxToDp

private const val TAG = "SmartRCView"

@Composable
fun SmartRCView(
    modifier: Modifier,
    skin: SmartSkin,
    isVertical: Boolean = true,
    verticalCommand: (RCCommand) -> Unit,
    horizontalCommand: (RCCommand) -> Unit,
    onRelease: () -> Unit,
    size: Dp,
) {
    // Length of the active axis in pixels: the box height when vertical, its width otherwise; it
    // stays zero until the first measurement.
    var height by remember {
        mutableStateOf(0)
    }

    // Raw finger coordinate along the active axis, in pixels from the top or left edge. Zero
    // stands for no touch and keeps the thumb centred.
    var offset by remember {
        mutableStateOf(0f)
    }

    var upState by remember {
        mutableStateOf(TouchState.INIT)
    }

    val density = LocalDensity.current
    // Half-width of the dead zone in pixels, a quarter of the thumb size. For example, size 80.dp
    // at density 2 gives 40 px.
    val tipsBoundPx: Float by remember(size, density) {
        derivedStateOf {
            // 超过该距离才发送方向指令
            with(density) {
                size.toPx() * 0.25f
            }
        }
    }

    // Drawable id for the thumb. It stays zero until the effect below runs, so the thumb is absent
    // on the first frame.
    var res by remember {
        mutableStateOf(0)
    }

    LaunchedEffect(skin) {
        res = when (skin) {
            SmartSkin.BLUE -> R.drawable.smart_rctips_blue
            SmartSkin.RED -> R.drawable.smart_rctips_red
            SmartSkin.YELLOW -> R.drawable.smart_rctips_yellow
        }
    }

    // Signed pixel distance from the centre; it is converted to dp only when drawing. Example:
    // vertical, height 400, finger at y 60 gives 60 - 200 = -140, which is clamped to -112.
    val offsetDp: Float = remember(offset) {
        if (offset == 0f) {
            0f
        } else {
            val offset = offset - height / 2f
            when {
                // Vertical travel runs from -28% to +27% of the axis length; horizontal travel is
                // ±35%.
                isVertical -> offset.coerceIn(-height * 0.28f, height * 0.27f)
                else -> offset.coerceIn(-height * 0.35f, height * 0.35f)
            }
        }
    }

    // Reruns whenever the clamped distance or the touch state changes, so every drag step that
    // moves the thumb sends a command again. Resetting offset on release also changes offsetDp, so
    // this effect can run again while still UP and call onRelease once more.
    LaunchedEffect(key1 = upState, key2 = offsetDp) {
        when (upState) {
            TouchState.UP, TouchState.CANCEL -> {
                offset = 0f
                onRelease()
            }

            TouchState.INIT -> {
            }

            TouchState.DOWN -> {
                // Negative means above or left of centre. In the example, -112 < -40, so a
                // vertical pad sends FRONT; any distance within ±40 sends the neutral command.
                if (offsetDp < -tipsBoundPx) {
                    if (isVertical) {
                        verticalCommand(RCCommand.FRONT)
                    } else {
                        horizontalCommand(RCCommand.LEFT)
                    }
                } else if (offsetDp > tipsBoundPx) {
                    if (isVertical) {
                        verticalCommand(RCCommand.BACK)
                    } else {
                        horizontalCommand(RCCommand.RIGHT)
                    }
                } else {
                    if (isVertical) {
                        verticalCommand(RCCommand.NO_FB)
                    } else {
                        horizontalCommand(RCCommand.NO_TURN)
                    }
                }
            }
        }
    }

    Box(
        modifier = modifier
            .onSizeChanged {
                height = if (isVertical) {
                    it.height
                } else {
                    it.width
                }
                // The stored coordinate no longer fits the new size, so the thumb recentres.
                offset = 0F
            }
            .pointerInput(Unit) {
                // Dragging only moves offset. The DOWN state comes from onPress below, and drag
                // end or cancel sets the state that triggers release.
                detectDragGestures(
                    onDragStart = {
                        offset = if (isVertical) {
                            it.y
                        } else {
                            it.x
                        }
                    },
                    onDragEnd = {
                        upState = TouchState.UP
                    },
                    onDragCancel = {
                        upState = TouchState.CANCEL
                    },
                    onDrag = { _: PointerInputChange, dragAmount: Offset ->
                        offset += if (isVertical) {
                            dragAmount.y
                        } else {
                            dragAmount.x
                        }
                    }
                )
            }
            .pointerInput(Unit) {
                // onPress places the thumb at the touched point before any drag starts; a tap
                // without movement ends in UP.
                detectTapGestures(
                    onPress = {
                        offset = if (isVertical) {
                            it.y
                        } else {
                            it.x
                        }
                        upState = TouchState.DOWN
                    },
                    onTap = {
                        upState = TouchState.UP
                    }
                )
            },
    ) {
        Image(
            modifier = Modifier
                .fillMaxSize(),
            painter = painterResource(
                if (isVertical) {
                    R.drawable.smart_rc_v
                } else {
                    R.drawable.smart_rc_h
                }
            ),
            contentDescription = "",
            contentScale = ContentScale.FillBounds
        )

        if (res != 0) {
            Image(
                modifier = Modifier
                    .offset(
                        x = if (isVertical) {
                            0.dp
                        } else {
                            // offsetDp holds pixels, so it is truncated to whole pixels and
                            // converted here.
                            offsetDp.toInt().convertPxToDp()
                        },
                        y = if (isVertical) {
                            offsetDp.toInt().convertPxToDp()
                        } else {
                            0.dp
                        }
                    )
                    .size(size)
                    .align(Alignment.Center),
                painter = painterResource(res),
                contentDescription = "",
                contentScale = ContentScale.FillBounds
            )
        }
    }
}
