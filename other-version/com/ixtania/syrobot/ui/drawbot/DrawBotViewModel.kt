/*
 * Holds one Compose state flag; writing it recomposes every composable that read it.
 */
package com.ixtania.syrobot.ui.drawbot

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

class DrawBotViewModel : ViewModel() {
    var bleConnected by mutableStateOf(false)
}
