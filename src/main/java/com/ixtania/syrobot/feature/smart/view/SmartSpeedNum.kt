/*
 * Draws a speed readout row: a gear image chosen from speed and forward, three 52 dp digit images
 * chosen by fixed matches on speed, then a unit image. The gear drawable is held in remembered
 * state. A LaunchedEffect rewrites it whenever speed or forward changes, so the first composition
 * draws smart_p until the effect runs. The digit images are picked directly during composition
 * from speed alone.
 */
package com.ixtania.syrobot.feature.smart.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ixtania.syrobot.R

/**
 * 转速显示, 包括正反转(左下)的模式, 速度进制(右边)显示, 比如 N mph
 */
@Composable
fun SmartSpeedNum(modifier: Modifier, speed: Int, forward: Boolean) {
    var speedRes by remember {
        mutableStateOf(R.drawable.smart_p)
    }
    // P D R 板子
    LaunchedEffect(speed, forward) {
        // Any positive speed picks an image by direction; zero or a negative speed shows smart_p
        // whatever forward is.
        speedRes = if (speed > 0) {
            if (forward) R.drawable.smart_d else R.drawable.smart_r
        } else R.drawable.smart_p
    }

    // The caller's modifier applies only to the row; each child builds its own Modifier.
    Row(modifier = modifier) {
        Image(
            painter = painterResource(speedRes),
            contentDescription = "",
            modifier = Modifier
                .padding(bottom = 4.dp)
                .width(20.dp)
                .height(29.dp)
                .align(Alignment.Bottom),
            contentScale = ContentScale.FillBounds
        )
        Spacer(Modifier.width(24.dp))

        // 速度数值显示
        Image(
            painter = painterResource(if (speed == 6) R.drawable.smart_1 else R.drawable.smart_0),
            contentDescription = "",
            modifier = Modifier.size(52.dp),
            contentScale = ContentScale.FillBounds
        )
        Spacer(Modifier.width(6.dp))
        // Only speeds 4 and 5 change this slot. Taken with the first slot, speed 6 gives smart_1,
        // smart_0, smart_0 and speed 4 gives smart_0, smart_5, smart_0.
        Image(
            painter = painterResource(
                when (speed) {
                    4 -> R.drawable.smart_5
                    5 -> R.drawable.smart_7
                    else -> R.drawable.smart_0
                }
            ),
            contentDescription = "",
            modifier = Modifier.size(52.dp),
            contentScale = ContentScale.FillBounds
        )
        Spacer(Modifier.width(6.dp))
        // The last slot is smart_0 for every speed.
        Image(
            painter = painterResource(R.drawable.smart_0),
            contentDescription = "",
            modifier = Modifier.size(52.dp),
            contentScale = ContentScale.FillBounds
        )
        Spacer(Modifier.width(16.dp))
        // This image is bottom-aligned with 4 dp padding, like the gear image, so both sit level
        // with each other beside the taller digits.
        Image(
            painter = painterResource(R.drawable.smart_mph),
            contentDescription = "",
            modifier = Modifier
                .padding(bottom = 4.dp)
                .width(40.dp)
                .height(18.dp)
                .align(Alignment.Bottom),
            contentScale = ContentScale.FillBounds
        )
    }
}
