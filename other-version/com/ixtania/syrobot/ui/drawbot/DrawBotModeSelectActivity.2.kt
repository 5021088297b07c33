package com.ixtania.syrobot.ui.drawbot

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixtania.syrobot.R

/**
 * Cut to 23 characters because older Android versions reject log tags longer than that.
 */
private const val TAG = "DrawBotModeSelectActivi"

/**
 * The caller supplies the connection state and all click handling.
 */
@Composable
fun Content(
    isConnected: Boolean,
    onBackClick: () -> Unit,
    onBleClick: () -> Unit,
    onSettingClick: () -> Unit,
    onControlClick: () -> Unit,
    onDrawClick: () -> Unit,
) {
    // Children stack in order: the cropped background is drawn first, beneath everything else.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Image(
            painterResource(R.drawable.draw_bot_mode_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Padding comes before size and clickable, so the tap area is exactly the 42dp icon and
        // excludes the padding.
        Image(
            painterResource(R.mipmap.ic_back),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 9.dp, top = 5.dp)
                .size(42.dp).align(Alignment.TopStart)
                .clickable { onBackClick() },
            contentScale = ContentScale.Crop
        )
        Row(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 5.dp, end = 9.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painterResource(if (isConnected) R.mipmap.icon_ble_off else R.mipmap.ic_ble),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 9.dp)
                    .size(42.dp)
                    .clickable { onBleClick() },
                contentScale = ContentScale.Crop
            )
            // The gap between the two icons is 24dp: this 15dp plus the next icon's 9dp start
            // padding.
            Spacer(modifier = Modifier.width(15.dp))
            Image(
                painterResource(R.mipmap.ic_setting),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 9.dp)
                    .size(42.dp)
                    .clickable { onSettingClick() },
                contentScale = ContentScale.Crop
            )
        }
        // Declared last, so it draws over the corner buttons. Only the two Columns take clicks, so
        // the back, BLE and settings icons stay tappable as long as the centred Columns don't
        // reach the top corners.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Strings are read from the Context on each recomposition rather than cached.
            val context = LocalContext.current
            val tvControl = context.getString(R.string.draw_bot_control)
            val tvDraw = context.getString(R.string.draw_bot_draw)
            // Runs on every recomposition, not once when the screen opens.
            Log.d(TAG, "Content: $tvControl")

            // The click covers the image, spacer and label together.
            Column(
                modifier = Modifier
                    .clickable { onControlClick() },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painterResource(R.drawable.draw_bot_mode_control),
                    contentDescription = null,
                    modifier = Modifier
                        .size(175.dp),
                    contentScale = ContentScale.Crop
                )
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = tvControl,
                    color = Color.White,
                    fontSize = 16.sp
                )
            }
            Column(
                modifier = Modifier
                    .clickable { onDrawClick() },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painterResource(R.drawable.draw_bot_mode_draw),
                    contentDescription = null,
                    modifier = Modifier
                        .size(175.dp),
                    contentScale = ContentScale.Crop
                )
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = tvDraw,
                    color = Color.White,
                    fontSize = 16.sp
                )
            }
        }
    }
}
