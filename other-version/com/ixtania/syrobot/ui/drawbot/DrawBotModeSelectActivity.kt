/*
 * Renders a full-screen Compose menu: a background, a back icon, Bluetooth and settings icons, and
 * two large tiles that each open another activity. The activity keeps a DrawBotViewModel whose
 * bleConnected state decides which Bluetooth icon Content shows. On each resume the activity
 * re-reads that flag from BleHelper. If the device is online it writes CodeHelper's drawBattery
 * command, then it registers a connection listener that shows toasts. The locale comes from a
 * stored preference and is applied in attachBaseContext.
 */
package com.ixtania.syrobot.ui.drawbot

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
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
import com.ixtania.syrobot.App
import com.ixtania.syrobot.R
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.ble.bean.BleRssiDevice
import com.ixtania.syrobot.ble.search.BleDevListStateActivity
import com.ixtania.syrobot.ui.drawbot.mask.MaskDrawActivity
import com.ixtania.syrobot.ui.main.SettingActivity
import com.miveria.base.util.LanguageUtil
import com.miveria.base.util.Preference
import com.miveria.base.util.StatusBarUtils
import com.orhanobut.logger.Logger
import org.jetbrains.anko.startActivity

class DrawBotModeSelectActivity : ComponentActivity() {

    companion object {

        private const val TAG = "DrawBotModeSelectActivity"
    }

    /**
     * Stored language value under this key, falling back to App.defLanguage; attachBaseContext
     * hands it to LanguageUtil to wrap the base context.
     */
    val language by Preference.string("com.miveria.base.LANGUAGE", App.defLanguage)

    /**
     * Runs before onCreate, so every string later resolved through this context, including those
     * in Content, uses the wrapped context.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, language))
    }

    /**
     * Created directly as a field; bleConnected is Compose state, so each write here recomposes
     * whatever in Content read it.
     */
    private val viewModel = DrawBotViewModel()

    /**
     * Connection callbacks from BleHelper, registered in onResume; most only log or toast, and
     * only the exception path touches viewModel.
     */
    private val connectCallback = object : BleHelper.OnConnectStatusChangeListener {
        override fun onConnectionChanged(device: BleRssiDevice) {
            Logger.e("onConnectionChanged: ${device.connectionState}")
        }

        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            Toast.makeText(
                this@DrawBotModeSelectActivity,
                this@DrawBotModeSelectActivity.getString(R.string.cmos_connect_error),
                Toast.LENGTH_SHORT
            ).show()
            // After a failure, re-reads the real online status so the Bluetooth icon matches it.
            viewModel.bleConnected = BleHelper.get().isCurrentDeviceOnline
        }

        override fun onConnectTimeOut(device: BleRssiDevice?) {
            Logger.e("onConnectTimeOut: ${device!!.bleAddress}")
            Toast.makeText(
                this@DrawBotModeSelectActivity,
                this@DrawBotModeSelectActivity.getString(R.string.cmos_connect_timeout),
                Toast.LENGTH_SHORT
            ).show()
        }

        override fun onConnectCancel(device: BleRssiDevice?) {
            Logger.e("onConnectCancel: ${device!!.bleName}")
        }

        override fun onReady(device: BleRssiDevice) {
            Toast.makeText(
                this@DrawBotModeSelectActivity,
                this@DrawBotModeSelectActivity.getString(R.string.blu_connect_succeed),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.immersive(window)
        // Content reads viewModel.bleConnected inside this lambda, which ties the screen to that
        // state. The four navigation lambdas each start one activity with no extras.
        setContent {
            Content(
                isConnected = viewModel.bleConnected,
                onBackClick = this::finish,
                onBleClick = {
                    startActivity<BleDevListStateActivity>()
                },
                onSettingClick = {
                    startActivity<SettingActivity>()
                },
                onControlClick = {
                    startActivity<MouldControlDrawBotActivity>()
                },
                onDrawClick = {
                    startActivity<MaskDrawActivity>()
                }
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Syncs the flag on every resume, for example after returning from BleDevListStateActivity
        // having connected there.
        viewModel.bleConnected = BleHelper.get().isCurrentDeviceOnline
        // The battery command is written only when the device is online, so nothing is sent while
        // disconnected.
        if (BleHelper.get().isCurrentDeviceOnline) {
            BleHelper.get().write(CodeHelper.get().drawBattery)
        }
        // Registered after the refresh on every resume; nothing in onDestroy clears it here.
        BleHelper.get().setConnectStatusChangeLis(connectCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}

/**
 * File-level tag used only by the Log.d call in Content; it is separate from the activity's
 * companion TAG.
 */
private const val TAG = "DrawBotModeSelectActivi"

/**
 * Stateless UI that sends every user action out through a callback. isConnected is its only input
 * that changes what is drawn.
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
    // Children stack in order: a cropped background, the back icon at top-start, the icon row at
    // top-end, then the tile row spanning the whole box on top.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Image(
            painterResource(R.drawable.draw_bot_mode_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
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
            // When isConnected is true this shows icon_ble_off; when it is false it shows ic_ble.
            // Either way a tap calls onBleClick.
            Image(
                painterResource(if (isConnected) R.mipmap.icon_ble_off else R.mipmap.ic_ble),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 9.dp)
                    .size(42.dp)
                    .clickable { onBleClick() },
                contentScale = ContentScale.Crop
            )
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
        // Fills the whole box; SpaceAround spreads the two tiles evenly across the width, and they
        // are centred vertically.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Labels come from the composition's context, so they follow the locale applied in
            // attachBaseContext.
            val context = LocalContext.current
            val tvControl = context.getString(R.string.draw_bot_control)
            val tvDraw = context.getString(R.string.draw_bot_draw)
            // Logs the control label each time this row is composed.
            Log.d(TAG, "Content: $tvControl")

            // The clickable sits on the whole column, so a tap on either the image or its label
            // fires onControlClick.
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
            // Same layout as the control tile, but taps call onDrawClick.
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
