/*
 * Draws a horizontal battery gauge: an icon, a rounded track with a coloured fill sized to the
 * battery percentage, and the percentage as text. The fill colour and width live in remembered
 * state that a LaunchedEffect recomputes whenever battery changes. The first frame therefore shows
 * the defaults, full blue, before the effect runs.
 */
package com.ixtania.syrobot.feature.batterbox.view.u8.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixtania.syrobot.R

@Composable
fun U8Battery(modifier: Modifier, battery: Int) {
    var color by remember {
        mutableStateOf(Color(89, 198, 255))
    }
    var progress by remember {
        mutableStateOf(148.dp)
    }
    // The thresholds are 0–29 for red and 30–49 for yellow. Every other value, including negatives
    // and values above 100, gets the default blue.
    LaunchedEffect(battery) {
        if (battery in 0..29) {
            color = Color.Red
        } else if (battery in 30..49) {
            color = Color.Yellow
        } else {
            color = Color(89, 198, 255)
        }
        // The width scales linearly from the track's 148dp inner width. For example, battery 50
        // gives 148 × 50 / 100 = 74dp.
        progress = 148.dp * battery / 100f
    }
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painterResource(R.drawable.u9_battery),
            "",
            modifier = Modifier
                .width(32.dp),
            contentScale = ContentScale.FillWidth
        )
        Spacer(modifier = Modifier.width(10.dp))
        // The track is 150dp wide with 2dp padding on each side, leaving 148dp inside, which
        // matches the full-charge fill width.
        Box(
            modifier = Modifier
                .height(16.dp)
                .width(150.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(Color(51, 65, 79))
                .padding(2.dp)
        ) {
            // The fill is anchored to the start, so it grows from left to right inside the padded
            // track.
            Box(
                Modifier
                    .align(Alignment.CenterStart)
                    .fillMaxHeight()
                    .width(progress)
                    .clip(RoundedCornerShape(10.dp))
                    .background(color)
            )
        }
        Spacer(modifier = Modifier.width(10.dp))
        // The label shows the battery value as given, without clamping or rounding.
        Text(
            text = "$battery%",
            color = Color.White,
            fontSize = 16.sp
        )
    }
}
