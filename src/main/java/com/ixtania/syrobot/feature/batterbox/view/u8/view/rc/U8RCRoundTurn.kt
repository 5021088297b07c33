/*
 * Two hold-to-press control pairs, each drawn as two 50dp image buttons in a centered row, with a
 * 26dp gap between them. While a finger is down, a button swaps to its active drawable. Each
 * button runs its own pointer loop, which sets a remembered boolean on the first down and clears
 * it on release or cancel. A LaunchedEffect keyed on that boolean passes each change to the
 * caller's callback. Callers therefore get true on press and false on release, plus one initial
 * false when the composable first enters composition.
 */
package com.ixtania.syrobot.feature.batterbox.view.u8.view.rc

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ixtania.syrobot.R

/**
 * The left button reports to onRoundTurnLeft and the right button to onRoundTurnRight; each has
 * its own state, so one button's presses never change the other's value.
 */
@Composable
fun U8RCRoundTurn(
    modifier: Modifier, onRoundTurnLeft: (Boolean) -> Unit, onRoundTurnRight: (Boolean) -> Unit
) {
    // These flags drive both the drawable choice and the callbacks, and remember keeps them across
    // recompositions.
    var isLeftPressed by remember { mutableStateOf(false) }
    var isRightPressed by remember { mutableStateOf(false) }

    // Because the effect is keyed on the flag, it restarts only when the value changes. A press
    // followed by a release therefore gives exactly two calls, true then false, rather than one
    // call per recomposition.
    LaunchedEffect(isLeftPressed) {
        onRoundTurnLeft(isLeftPressed)
    }

    LaunchedEffect(isRightPressed) {
        onRoundTurnRight(isRightPressed)
    }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(50.dp)
                .pointerInput(Unit) {
                    // The Unit key keeps a single gesture coroutine for the button's lifetime. The
                    // loop re-arms detection after each release so the button can be pressed
                    // again.
                    while (true) {
                        awaitPointerEventScope {
                            val down = awaitFirstDown()
                            isLeftPressed = true
                            // Consuming the down marks it as handled, so other pointer handlers
                            // that check consumption skip it.
                            down.consume()

                            // 等待抬起或取消
                            waitForUpOrCancellation()
                            // This runs whether the pointer lifted or the gesture was cancelled,
                            // for example when the pointer leaves the bounds, so the button is
                            // never left showing as pressed.
                            isLeftPressed = false
                        }
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            // 实际的图片
            Image(
                painter = painterResource(id = if (isLeftPressed) R.drawable.u9_turn_left_active else R.drawable.u9_turn_left),
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )
        }
        // This gap sets the fixed distance between the two 50dp buttons.
        Spacer(modifier = Modifier.width(26.dp))
        Box(
            modifier = Modifier
                .size(50.dp)
                .pointerInput(Unit) {
                    // This is the same press loop as the left button, but it writes
                    // isRightPressed.
                    while (true) {
                        awaitPointerEventScope {
                            val down = awaitFirstDown()
                            isRightPressed = true
                            down.consume()

                            // 等待抬起或取消
                            waitForUpOrCancellation()
                            isRightPressed = false
                        }
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            // 实际的图片
            Image(
                painter = painterResource(id = if (isRightPressed) R.drawable.u9_turn_right_active else R.drawable.u9_turn_right),
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )
        }
    }
}

/**
 * Same structure as U8RCRoundTurn, using up and down drawables and reporting to onUp and onDown.
 */
@Composable
fun U8UpDown(modifier: Modifier, onUp: (Boolean) -> Unit, onDown: (Boolean) -> Unit) {
    var isUpPressed by remember { mutableStateOf(false) }
    var isDownPressed by remember { mutableStateOf(false) }

    // onUp receives true while the up button is held and false after it is released or the gesture
    // is cancelled.
    LaunchedEffect(isUpPressed) {
        onUp(isUpPressed)
    }

    LaunchedEffect(isDownPressed) {
        onDown(isDownPressed)
    }


    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(50.dp)
                .pointerInput(Unit) {
                    // This loop re-arms after every release, as in the turn buttons.
                    while (true) {
                        awaitPointerEventScope {
                            val down = awaitFirstDown()
                            isUpPressed = true
                            down.consume()

                            // 等待抬起或取消
                            waitForUpOrCancellation()
                            isUpPressed = false
                        }
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            // 实际的图片
            Image(
                painter = painterResource(id = if (isUpPressed) R.drawable.u9_device_up_active else R.drawable.u9_device_up_normal),
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )
        }
        Spacer(modifier = Modifier.width(26.dp))
        Box(
            modifier = Modifier
                .size(50.dp)
                .pointerInput(Unit) {
                    while (true) {
                        awaitPointerEventScope {
                            val down = awaitFirstDown()
                            isDownPressed = true
                            down.consume()

                            // 等待抬起或取消
                            waitForUpOrCancellation()
                            isDownPressed = false
                        }
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            // 实际的图片
            Image(
                painter = painterResource(id = if (isDownPressed) R.drawable.u9_device_down_active else R.drawable.u9_device_down_normal),
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )
        }
    }
}
