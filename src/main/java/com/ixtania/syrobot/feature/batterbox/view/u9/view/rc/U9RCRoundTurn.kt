/*
 * Shows two 50 dp press-and-hold buttons that report turning left or right while held. Each button
 * keeps its pressed flag in remembered Compose state. A pointer loop sets the flag to true on
 * touch-down and back to false on release or cancel. A LaunchedEffect keyed on the flag passes
 * each new value to the matching callback. The flag also switches the icon to its active drawable.
 */
package com.ixtania.syrobot.feature.batterbox.view.u9.view.rc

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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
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

@Composable
fun U9RCRoundTurn(
    modifier: Modifier,
    onRoundTurnLeft: (Boolean) -> Unit,
    onRoundTurnRight: (Boolean) -> Unit,
) {
    // 左边
    var isLeftPressed by remember { mutableStateOf(false) }
    var isRightPressed by remember { mutableStateOf(false) }
    // The effect runs on first composition, so the callback gets false once at start. After that
    // it runs again each time the key changes, giving one call for every press or release.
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
            modifier = Modifier.size(50.dp)
                .pointerInput(Unit) {
                    // pointerInput keyed on Unit keeps this coroutine alive across recompositions.
                    // The loop re-arms detection after every release, so the button handles
                    // repeated presses.
                    while (true) {
                        awaitPointerEventScope {
                            awaitFirstDown().also {
                                isLeftPressed = true
                                // Consuming the down event keeps enclosing gesture handlers from
                                // also acting on this touch.
                                it.consume()
                            }
                            // Returns on a normal up or on cancellation, for example when the
                            // pointer is consumed elsewhere. Either way the next line clears the
                            // flag, so a hold cannot stay stuck on.
                            waitForUpOrCancellation()
                            isLeftPressed = false
                        }
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            // The icon follows the pressed flag, so it shows the active drawable only while the
            // finger is down.
            Image(
                painter = painterResource(
                    if (isLeftPressed) {
                        R.drawable.u9_turn_left_active
                    } else {
                        R.drawable.u9_turn_left
                    },
                ),
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds,
            )
        }

        Spacer(Modifier.width(26.dp))

        Box(
            modifier = Modifier.size(50.dp)
                .pointerInput(Unit) {
                    // Same press tracking as the left button, driving the right-turn flag and
                    // callback.
                    while (true) {
                        awaitPointerEventScope {
                            awaitFirstDown().also {
                                isRightPressed = true
                                it.consume()
                            }
                            waitForUpOrCancellation()
                            isRightPressed = false
                        }
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painter = painterResource(
                    if (isRightPressed) {
                        R.drawable.u9_turn_right_active
                    } else {
                        R.drawable.u9_turn_right
                    },
                ),
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds,
            )
        }
    }
}
