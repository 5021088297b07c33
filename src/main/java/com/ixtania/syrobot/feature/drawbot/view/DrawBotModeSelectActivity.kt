/*
 * Shows a full-screen Compose menu for the drawing robot: two large tiles open the control and
 * drawing screens, and a top-right bar opens programming, a suit or mould list, the Bluetooth
 * device list and settings. The activity holds a DrawBotViewModel whose bleConnected flag is
 * passed into the stateless Content composable, which only reports clicks back through lambdas. On
 * every resume the activity re-reads the connection state from the BleHelper singleton, sends the
 * CodeHelper battery command when a device is online, and registers its connection listener. That
 * listener shows toasts on errors, timeouts and readiness. The saved language is applied in
 * attachBaseContext, before any UI is built.
 */
package com.ixtania.syrobot.feature.drawbot.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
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
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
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
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.App
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.feature.drawbot.model.DrawBotViewModel
import com.ixtania.syrobot.feature.mould.MouldListActivity
import com.ixtania.syrobot.feature.program.ProgrammeActivity
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import com.ixtania.syrobot.feature.setting.SettingActivity
import com.ixtania.syrobot.feature.suit.view.SuitListActivityNew
import com.ixtania.syrobot.util.common.DisplayUtil
import com.ixtania.syrobot.util.common.LanguageUtil
import com.ixtania.syrobot.util.common.Preference
import org.jetbrains.anko.startActivity

class DrawBotModeSelectActivity : ComponentActivity() {

    companion object {
        private const val TAG = "DrawBotModeSelectActivity"
    }

    /**
     * Read only in attachBaseContext, which runs once per activity instance, so a changed language
     * is applied only when this activity is recreated.
     */
    val language by Preference.string("com.miveria.base.LANGUAGE", App.defLanguage)
    /**
     * Decides where the book icon leads: an empty value sends the user to the suit list, any other
     * value goes straight to the mould list.
     */
    private var mSuitId by Preference.string("suitId")
    /**
     * Built directly rather than through a ViewModelProvider, so each new activity instance,
     * including one recreated after a configuration change, starts with a fresh view model.
     */
    private val viewModel: DrawBotViewModel = DrawBotViewModel()

    /**
     * Wraps the incoming context with the saved language so that resources and the strings looked
     * up in Content resolve in that locale.
     */
    override fun attachBaseContext(newBase: Context) {
        val context = LanguageUtil.attachBaseContext(newBase, language)
        super.attachBaseContext(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Colours the navigation bar to match the screen background before DisplayUtil switches
        // the window to immersive mode.
        window.navigationBarColor = resources.getColor(R.color.draw_bot_bg);
        DisplayUtil.immersive(window)

        setContent {
            // The flag is read inside the composition, and its value picks the online or offline
            // Bluetooth icon in Content.
            val connected = viewModel.bleConnected
            Content(
                bleConnected = connected,
                onBackClick = { finish() },
                onProgramClick = {
                    startActivity(
                        Intent(
                            this@DrawBotModeSelectActivity,
                            ProgrammeActivity::class.java
                        ).putExtra("url", App.PROGRAMME_URL_DRAW)
                    )
                },
                onBookClick = {
                    if (mSuitId.isEmpty()) {
                        // No stored suit id, so the user picks a suit first; otherwise the mould
                        // list for the saved suit opens.
                        startActivity<SuitListActivityNew>()
                    } else {
                        startActivity<MouldListActivity>()
                    }
                },
                onBleClick = { this@DrawBotModeSelectActivity.startActivity<BleDevListStateActivity>() },
                onSettingClick = { this@DrawBotModeSelectActivity.startActivity<SettingActivity>() },
                onControlClick = { this@DrawBotModeSelectActivity.startActivity<MouldControlDrawBotActivity>() },
                onDrawClick = { this@DrawBotModeSelectActivity.startActivity<MaskDrawActivity>() })
        }
    }

    /**
     * Kept in a field so the same listener instance is handed to BleHelper on each resume.
     */
    private val connectCallback = object : BleHelper.OnConnectStatusChangeListener {
        override fun onConnectionChanged(device: BleRssiDevice) {
            Logger.e("onConnectionChanged: ${device.connectionState}")
        }

        // Shows an error toast, then re-syncs bleConnected with the helper so the top-bar icon
        // matches whether the current device is still online.
        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            val toast = Toast.makeText(
                this@DrawBotModeSelectActivity,
                getString(R.string.cmos_connect_error),
                Toast.LENGTH_SHORT
            )
            toast.show()
            viewModel.bleConnected = BleHelper.get().isCurrentDeviceOnline()
        }

        // Only informs the user; bleConnected is left unchanged until the next resume or
        // connection exception.
        override fun onConnectTimeOut(device: BleRssiDevice?) {
            Logger.e("onConnectTimeOut: ${device!!.bleAddress}")
            val toast = Toast.makeText(
                this@DrawBotModeSelectActivity,
                getString(R.string.cmos_connect_timeout),
                Toast.LENGTH_SHORT
            )
            toast.show()
        }

        override fun onConnectCancel(device: BleRssiDevice?) {
            Logger.e("onConnectCancel: ${device!!.bleName}")
        }

        // Shows a success toast but does not set bleConnected, so the icon changes to online only
        // at the next onResume.
        override fun onReady(device: BleRssiDevice) {
            val toast = Toast.makeText(
                this@DrawBotModeSelectActivity,
                getString(R.string.blu_connect_succeed),
                Toast.LENGTH_SHORT
            )
            toast.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the icon state first, since the user may have connected or disconnected on
        // another screen such as the device list.
        viewModel.bleConnected = BleHelper.get().isCurrentDeviceOnline()
        // The battery command is written only while a device is online; with nothing connected the
        // write is skipped.
        if (BleHelper.get().isCurrentDeviceOnline()){
            BleHelper.get().write(CodeHelper.get().getDrawBattery())
        }
        // The listener is set last, so the callbacks above start only after the state has been
        // synced and the battery request sent.
        BleHelper.get().setConnectStatusChangeLis(connectCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}

/**
 * Holds no state of its own: everything it shows comes from bleConnected, and every tap goes to
 * the caller's lambdas.
 */
@Composable
private fun Content(
    bleConnected: Boolean,
    onBackClick: () -> Unit,
    onProgramClick: () -> Unit,
    onBookClick: () -> Unit,
    onBleClick: () -> Unit,
    onSettingClick: () -> Unit,
    onControlClick: () -> Unit,
    onDrawClick: () -> Unit,
) {
    // The system-bar padding is on the outer Box, so the background image and every control sit
    // inside the area left free by the status and navigation bars.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(WindowInsets.systemBars.asPaddingValues()),
        contentAlignment = Alignment.TopStart
    ) {
        // The background is the first child, so it is drawn beneath everything else; Crop fills
        // the box without distortion.
        Image(
            painter = painterResource(id = R.drawable.draw_bot_mode_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // The back button is pinned to the top start corner, with 32dp of side inset to match the
        // end inset of the settings icon.
        Image(
            painter = painterResource(R.drawable.setting_back),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 32.dp, top = 12.dp)
                .size(40.dp)
                .align(Alignment.TopStart)
                .clickable(onClick = onBackClick),
            contentScale = ContentScale.Crop,
        )
        // Only the last icon has end padding, which keeps the whole row 32dp from the right edge
        // while the icons are spaced 12dp apart.
        Row(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 12.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.main_program),
                contentDescription = null,
                modifier = Modifier
                    .size(40.dp)
                    .clickable(onClick = onProgramClick),
                contentScale = ContentScale.Crop,
            )
            Spacer(modifier = Modifier.width(12.dp))
            // The book icon is 42dp while its neighbours are 40dp, which makes it slightly larger
            // than the other icons in the row.
            Image(
                painter = painterResource(R.drawable.main_book),
                contentDescription = null,
                modifier = Modifier
                    .size(42.dp)
                    .clickable(onClick = onBookClick),
                contentScale = ContentScale.Crop,
            )
            Spacer(modifier = Modifier.width(12.dp))
            // The icon swaps between the online and offline drawable as bleConnected changes.
            Image(
                painter = painterResource(if (bleConnected) R.drawable.main_ble_online else R.drawable.main_ble),
                contentDescription = null,
                modifier = Modifier
                    .size(40.dp)
                    .clickable(onClick = onBleClick),
                contentScale = ContentScale.Crop,
            )
            Spacer(modifier = Modifier.width(12.dp))
            Image(
                painter = painterResource(R.drawable.jcbp_main_setting),
                contentDescription = null,
                modifier = Modifier
                    .padding(end = 32.dp)
                    .size(40.dp)
                    .clickable(onClick = onSettingClick),
                contentScale = ContentScale.Crop,
            )
        }
        // The row fills the whole box, and SpaceAround spreads the two mode tiles evenly across
        // its width, centred vertically.
        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceAround
        ) {
            // The labels are looked up through the composition's context, which is this activity,
            // so they use the language applied in attachBaseContext.
            val context = LocalContext.current
            val ctl = context.getString(R.string.draw_bot_control)
            val draw = context.getString(R.string.draw_bot_draw)
            // The clickable modifier is on the whole column, so tapping either the 175dp picture
            // or its label opens control mode.
            Column(
                modifier = Modifier.clickable(onClick = onControlClick),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(
                    painter = painterResource(R.drawable.draw_bot_mode_control),
                    contentDescription = null,
                    modifier = Modifier.size(175.dp),
                    contentScale = ContentScale.Crop,
                )
                Spacer(modifier = Modifier.height(10.dp))
                Text(text = ctl, color = Color.White, fontSize = 16.sp)
            }
            // Mirrors the control tile, but opens the drawing screen through onDrawClick.
            Column(
                modifier = Modifier.clickable(onClick = onDrawClick),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(
                    painter = painterResource(R.drawable.draw_bot_mode_draw),
                    contentDescription = null,
                    modifier = Modifier.size(175.dp),
                    contentScale = ContentScale.Crop,
                )
                Spacer(modifier = Modifier.height(10.dp))
                Text(text = draw, color = Color.White, fontSize = 16.sp)
            }
        }
    }
}
