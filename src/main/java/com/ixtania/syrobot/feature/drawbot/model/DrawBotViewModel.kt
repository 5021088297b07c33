/*
 * Holds the bleConnected flag as Compose state, false at start, so composables that read it
 * recompose when it changes.
 */
package com.ixtania.syrobot.feature.drawbot.model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

class DrawBotViewModel : ViewModel() {
    var bleConnected by mutableStateOf(false)
}
