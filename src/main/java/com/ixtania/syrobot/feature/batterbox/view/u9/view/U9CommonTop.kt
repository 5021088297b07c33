/*
 * Shows a one-row status bar with a clock and two flag labels. A coroutine refreshes the clock
 * text every second. The two flags only change the labels' alpha, so each label keeps its place in
 * the evenly spaced row.
 */
package com.ixtania.syrobot.feature.batterbox.view.u9.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.delay

import java.text.SimpleDateFormat
import java.util.Locale

/** 顶部栏：左侧时间（HH:mm:ss）、中间 OK（绿色）、右侧 P（500ms 延时） */
@Composable
fun U9CommonTop(showOk: Boolean, _showP: Boolean) {
    var showP by remember { mutableStateOf(false) }
    // The effect is keyed on _showP, so each change cancels it and starts it again, which drops
    // any pending 500 ms wait.
    LaunchedEffect(_showP) {
        snapshotFlow { _showP }.collect { enabled ->
            if (!enabled) {
                // P hides at once, with no delay.
                showP = false
            } else {
                delay(500)
                if (_showP) showP = true
            }
        }
    }
    var formattedTime by remember { mutableStateOf("") }
    LaunchedEffect(Unit) {
        while (true) {
            // The time is formatted in 24-hour form with the device locale.
            formattedTime = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                .format(System.currentTimeMillis())
            // The loop stops only when the composable leaves the composition and LaunchedEffect
            // cancels its coroutine.
            delay(1000)
        }
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceEvenly,
    ) {
        Text(formattedTime, color = Color.White, fontSize = 16.sp)
        // Alpha 0 keeps the label's space, so the SpaceEvenly positions stay put when OK toggles.
        Text(
            "OK",
            color = Color.Green,
            fontSize = 16.sp,
            modifier = Modifier
                .alpha(if (showOk) 1f else 0f),
        )
        Text(
            "P",
            color = Color.White,
            fontSize = 24.sp,
            modifier = Modifier.alpha(if (showP) 1f else 0f),
        )
    }
}
