/*
 * Draws a speed gauge: a stretched background, a needle image rotated in proportion to the speed's
 * magnitude, a "km/h" label, and a row of digit images with a minus-sign image for negative
 * speeds. A LaunchedEffect keyed on speed writes the needle angle and the tens and ones drawables
 * into remembered state, which the layout reads. The sign and hundreds images are chosen directly
 * during composition.
 */
package com.ixtania.syrobot.feature.batterbox.view.u9.view.rc

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixtania.syrobot.R

@Composable
fun U9RCSpeed(modifier: Modifier, speed: Int) {
    // Both digit states start at u9_0, so the first frame shows zeros until the effect runs.
    val tenRes : MutableState<Int> = remember {
         mutableStateOf(R.drawable.u9_0)
    }
    val onesRes : MutableState<Int> = remember {
        mutableStateOf(R.drawable.u9_0)
    }
    val rotate : MutableState<Float> = remember {
        mutableStateOf(0.0F)
    }
    // Reruns only when speed changes. For example, speed 50 gives an angle of 128.5 degrees, and
    // -50 gives the same angle.
    LaunchedEffect(speed) {
        // Needle angle: 257 degrees per 100 units of speed
        rotate.value = Math.abs(speed * 257.0f / 100.0f)
        // Integer division truncates toward zero, so -47 / 10 is -4 and abs gives 4. At a
        // magnitude of 100 or more the tens digit falls back to u9_0.
        tenRes.value = if (Math.abs(speed) < 100) when(Math.abs(speed / 10)) {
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
        } else R.drawable.u9_0
        // Kotlin's % keeps the dividend's sign (-47 % 10 is -7), so abs is needed before matching
        // 7. At 100 or more this digit also shows u9_0.
        onesRes.value = if (Math.abs(speed) < 100) when (Math.abs(speed % 10)) {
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
        }else R.drawable.u9_0
    }


    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Image(painter = painterResource(R.drawable.u9_rc_speed_bg),
            contentDescription = "",
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxSize(),
            contentScale = ContentScale.FillBounds)
        // The needle fills the box and turns about its center by the angle the effect stored.
        Image(painter = painterResource(R.drawable.u9_rc_speed_tips),
            contentDescription = "",
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxSize()
                .rotate(rotate.value),
            contentScale =  ContentScale.FillBounds)
        Text(text = "km/h", modifier = Modifier
            .align(Alignment.BottomCenter)
            .padding(bottom = 50.dp), color = Color.White, fontSize = 16.sp)
        Row(modifier = Modifier.align(Alignment.Center), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // The minus image stays in the row at zero alpha for non-negative speeds, so the
            // digits never shift sideways.
            Image(painter = painterResource(R.drawable.u9_fu),
                contentDescription = "",
                modifier = Modifier
                    .height(50.dp)
                    .alpha(if (speed < 0) 1.0f else 0.0f),
                contentScale = ContentScale.FillHeight)
            // The hundreds image is u9_1 for any magnitude of 100 or more, so 250 and 100 both
            // render as u9_1, u9_0, u9_0.
            Image(painter = painterResource( if (Math.abs(speed) >= 100) R.drawable.u9_1 else R.drawable.u9_0),
                contentDescription = "",
                modifier = Modifier
                    .height(50.dp),
                contentScale = ContentScale.FillHeight)
            Image(painter = painterResource(tenRes.value),
                contentDescription = "",
                modifier = Modifier
                    .height(50.dp),
                contentScale = ContentScale.FillHeight)
            Image(painter = painterResource(onesRes.value),
                contentDescription = "",
                modifier = Modifier
                    .height(50.dp),
                contentScale = ContentScale.FillHeight)
        }
    }
}
