/*
 * Draws a top status bar split into two equal halves: the left half shows an image, a live
 * HH:mm:ss clock and a green OK, and the right half shows an arrow image and a white P. Two
 * coroutines write state that the layout reads. One refreshes the clock string every second. The
 * other makes P visible 500 ms after _showP turns true and hides it at once when it turns false.
 */
package com.ixtania.syrobot.feature.batterbox.view.u8.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixtania.syrobot.R
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Locale

@Composable
fun U8CommonTop(
    showOk: Boolean,
    _showP: Boolean
) {
    // P reads this state rather than _showP directly, so P can appear later than the flag.
    val pVisible = remember { mutableStateOf(false) }

    // P 的显示逻辑：延迟 500ms 后显示 P
    LaunchedEffect(_showP) {
        // The effect is keyed on _showP, so each change of the flag cancels the running coroutine,
        // including a pending delay, and starts a new one; for example, true then false within 300
        // ms never shows P.
        snapshotFlow { _showP }
            .collect { visible ->
                if (visible) {
                    delay(500) // 延迟 500ms 才显示
                    // 重新检查 showP 是否还是 true，如果还是则显示
                    if (_showP) {
                        pVisible.value = true
                    }
                } else {
                    // Hiding has no delay, unlike showing.
                    pVisible.value = false
                }
            }
    }

    // ---------- U8 顶栏：左（云条+时间+OK） 右（箭头+P）----------
    val timeState = remember { mutableStateOf("") }
    // Keyed on Unit, this effect starts once on entering composition and is cancelled on leaving
    // it, which is what ends the otherwise endless loop.
    LaunchedEffect(Unit) {
        while (true) {
            // A formatter is built on each tick from the current default locale; the empty initial
            // string shows only until this first runs.
            timeState.value = SimpleDateFormat(
                "HH:mm:ss",
                Locale.getDefault()
            ).format(System.currentTimeMillis())
            delay(1000)
        }
    }

    // Both children take weight 1f and share the full width equally, so SpaceEvenly finds no free
    // space to spread.
    Row(
        Modifier.fillMaxWidth(),

        horizontalArrangement = Arrangement.SpaceEvenly,


        verticalAlignment = Alignment.CenterVertically
    ) {
        // ----------------- 左上角：云 + 时间 + OK -----------------
        Row(
            Modifier.weight(1f),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 云
            Image(
                painter = painterResource(R.drawable.u8_yunnian),
                contentDescription = "",
                modifier = Modifier.width(50.dp),
                contentScale = ContentScale.FillWidth,
            )
            Spacer(Modifier.width(16.dp))
            // 时间 HH:mm:ss
            Text(
                text = timeState.value,
                color = Color.White,
                fontSize = 16.sp//调整时间大小
            )

            // OK stays in the layout and is only made transparent when showOk is false, so the
            // clock never shifts when OK appears.
            Spacer(Modifier.width(16.dp))

            // OK
            // -----------显示OK
            Text(
                text = "OK",
                modifier = Modifier.alpha(if (showOk) 1f else 0f),
                color = Color.Green,
                fontSize = 16.sp
            )
        }



        // ----------------- 右上角：箭头 + P -----------------
        Row(
            Modifier.weight(1f),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 箭头
            Image(
                painter = painterResource(R.drawable.u8_bg_arrow),
                contentDescription = "",
                modifier = Modifier.width(16.dp),
                contentScale = ContentScale.FillWidth
            )
            // P likewise keeps its slot at zero alpha, so the arrow stays put while P is hidden.
            Spacer(Modifier.width(24.dp))


            // P字 - 延迟显示
            Text(
                text = "P",
                modifier = Modifier.alpha(if (pVisible.value) 1f else 0f),
                color = Color.White,
                fontSize = 24.sp
            )
        }
    }
}
