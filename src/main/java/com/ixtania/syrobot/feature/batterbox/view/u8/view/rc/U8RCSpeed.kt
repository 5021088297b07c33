/*
 * Renders a signed speed in km/h as a row of digit images, with a label beneath: a minus sign, a
 * hundreds digit, a tens digit and a units digit. The tens and units drawables live in remembered
 * state and are recomputed in an effect keyed on speed. The sign and hundreds images are picked
 * directly during composition. Because the effect runs after composition, a frame drawn before it
 * runs shows the earlier digits, or zeros at first.
 */
package com.ixtania.syrobot.feature.batterbox.view.u8.view.rc

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material.Text
import com.ixtania.syrobot.R
import kotlin.math.abs

@Composable
fun U8RCSpeed(modifier: Modifier, speed: Int) {
    // Starts at the zero image and stays there until the effect below has run once.
    val tenSpeedRes = remember { mutableStateOf(R.drawable.u9_0) }
    val speedRes = remember { mutableStateOf(R.drawable.u9_0) }
    val rotate = remember { mutableStateOf(0f) }
    // Keyed on speed, so the digit images are recomputed only when the value changes.
    LaunchedEffect(speed) {
        rotate.value = abs(speed * 257f / 100f)
        tenSpeedRes.value = if (abs(speed) < 100) {
            // Integer division truncates toward zero, so the sign is removed after dividing: for
            // -45, -45 / 10 is -4 and abs gives 4.
            when (abs(speed / 10)) {
                0 -> R.drawable.u9_0
                1 -> R.drawable.u9_1
                2 -> R.drawable.u9_2
                3 -> R.drawable.u9_3
                4 -> R.drawable.u9_4
                5 -> R.drawable.u9_5
                6 -> R.drawable.u9_6
                7 -> R.drawable.u9_7
                8 -> R.drawable.u9_8
                9 -> R.drawable.u9_9
                else -> R.drawable.u9_0
            }
        } else {
            // Any magnitude of 100 or more gives zero tens and units, so with the hundreds image
            // set to one, both 100 and 150 read as 100.
            R.drawable.u9_0
        }
        speedRes.value = if (abs(speed) < 100) {
            // The remainder takes the dividend's sign: -45 % 10 is -5, and abs yields 5.
            when (abs(speed % 10)) {
                0 -> R.drawable.u9_0
                1 -> R.drawable.u9_1
                2 -> R.drawable.u9_2
                3 -> R.drawable.u9_3
                4 -> R.drawable.u9_4
                5 -> R.drawable.u9_5
                6 -> R.drawable.u9_6
                7 -> R.drawable.u9_7
                8 -> R.drawable.u9_8
                9 -> R.drawable.u9_9
                else -> R.drawable.u9_0
            }
        } else {
            R.drawable.u9_0
        }
    }
    Column(
        modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // The minus sign is always laid out but fully transparent when speed is zero or
            // positive, so the digits keep their position when the sign appears.
            Image(
                painterResource(R.drawable.u9_fu),
                "",
                modifier = Modifier
                    .height(60.dp)
                    .alpha(
                        if (speed < 0) {
                            1f
                        } else {
                            0f
                        }
                    ),
                contentScale = ContentScale.FillHeight
            )
            // The hundreds digit is always drawn, so a speed of 45 reads as 045.
            Image(
                painterResource(
                    if (abs(speed) >= 100) {
                        R.drawable.u9_1
                    } else {
                        R.drawable.u9_0
                    }
                ),
                "",
                modifier = Modifier.height(60.dp),
                contentScale = ContentScale.FillHeight
            )
            Image(
                painterResource(tenSpeedRes.value),
                "",
                modifier = Modifier.height(60.dp),
                contentScale = ContentScale.FillHeight
            )
            Image(
                painterResource(speedRes.value), "", modifier = Modifier.height(60.dp),
                contentScale = ContentScale.FillHeight
            )
        }
        Text(
            "km/h", modifier = Modifier.padding(bottom = 10.dp), color = Color.White,
            fontSize = 16.sp
        )
    }
}
