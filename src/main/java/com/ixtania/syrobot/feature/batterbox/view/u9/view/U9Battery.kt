/*
 * Draws a horizontal battery gauge made of an icon, a rounded dark track with a colored fill bar,
 * and the percentage as white text. The fill color and width are held in remembered state. A
 * LaunchedEffect keyed on battery recomputes them, so they update whenever the value changes.
 * Because the effect runs after composition, the first frame shows the initial full-width blue
 * bar.
 */
package com.ixtania.syrobot.feature.batterbox.view.u9.view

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
fun U9Battery(modifier: Modifier,battery:Int) {
    var color by remember { mutableStateOf(Color(89,198,255)) }
    var progress by remember { mutableStateOf(148.dp) }
    LaunchedEffect(battery) {
        // Below 30 (from 0) gives red and 30 to 49 gives yellow. Every other value, negatives and
        // anything above 49 included, keeps the blue.
        color=if (battery>=0&&battery<30){
            Color.Red
        }else if (battery>=30&&battery<50){
            Color.Yellow
        }else{
            Color(89,198,255)
        }
        // The fill width scales linearly from 148dp, so a battery of 25 gives 148 × 25 / 100 =
        // 37dp.
        progress=148.dp*battery/100f
    }
    Row(modifier = modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Image(
            painter = painterResource(id = R.drawable.u9_battery),
            contentDescription = "",
            modifier = Modifier.width(32.dp),
            contentScale = ContentScale.FillWidth
        )
        Spacer(Modifier.width(10.dp))
        // The 2dp padding insets the fill bar from the track edges, leaving a dark rim around it.
        Box(
            Modifier
                .height(16.dp)
                .width(150.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(Color(51,65,79))
                .padding(2.dp), contentAlignment = Alignment.TopStart){
            // The fill bar takes the track's padded height, and its width comes from the progress
            // state computed above.
            Box(Modifier
                .align(Alignment.CenterStart)
                .fillMaxHeight()
                .width(progress)
                .clip(RoundedCornerShape(10.dp))
                .background(color))
        }
        Spacer(Modifier.width(10.dp))
        Text(text ="$battery%", color = Color.White, fontSize = 16.sp )
    }
}
