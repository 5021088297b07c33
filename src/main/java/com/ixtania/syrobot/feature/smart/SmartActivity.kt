/*
 * Runs a Compose screen for a smart device picked by the "smart_type" intent extra, connecting a
 * SmartViewModel to sensors, Bluetooth scanning and a programming page. onCreate sets up the view
 * model, registers LiveData observers and builds the UI, where a LaunchedEffect keyed on smartType
 * chooses a BLE manager (or none) and calls updateSensor. onResume, onPause and onDestroy then
 * resume, pause and release the view model in step with the activity. The view model's page field
 * decides whether the programming screen covers the main one, and its bleStatus drives a blocking
 * overlay and a searching card while pairing.
 */
package com.ixtania.syrobot.feature.smart

import android.content.Context
import android.content.Intent
import android.hardware.SensorManager
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast

import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope

import com.ixtania.syrobot.App
import com.ixtania.syrobot.R
import com.ixtania.syrobot.feature.smart.model.SmartDeviceStatus
import com.ixtania.syrobot.feature.smart.model.SmartPage
import com.ixtania.syrobot.feature.smart.model.SmartViewModel
import com.ixtania.syrobot.feature.smart.view.ProgrammeSmartScreen
import com.ixtania.syrobot.feature.smart.view.SmartMainScreen
import com.ixtania.syrobot.util.common.DisplayUtil
import com.ixtania.syrobot.util.common.LanguageUtil
import com.ixtania.syrobot.util.common.Preference

import java.util.UUID

import kotlin.math.sin

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SmartActivity : AppCompatActivity() {

    /**
     * Language code read from the preference store under this key, falling back to
     * App.defLanguage; it is used for the base context and is also passed to ProgrammeSmartScreen.
     */
    val language by Preference.string("com.miveria.base.LANGUAGE", App.defLanguage)
    /**
     * Runs before onCreate, so the context that LanguageUtil returns for this language becomes the
     * base that later resource lookups such as getString go through.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, language))
    }

    companion object {
        private const val TAG = "SmartActivity"

    }

    /**
     * A plain instance created with the activity and not obtained from a provider, so it lives
     * exactly as long as this activity object; onDestroy stops its scan and releases it.
     */
    val viewModel = SmartViewModel()
    /**
     * Stays empty until the first onResume, then holds the same six-character id for the rest of
     * this activity's life.
     */
    private var deviceID = ""
    private var mSuitId by Preference.string("suitId")
    /**
     * Preference-backed suit type that only this class can write; it is passed as viewId to the
     * programming screen.
     */
    var mSuitType by Preference.int("suitType")
        private set

    /** The preferences file handed to updateSensor for Tethys: the app's one file (see Preference). */
    private val mBaseMyProductFixedName = "preference"

    /**
     * Lazy, so getSystemService runs on first use in onCreate, after the base context has been
     * attached.
     */
    private val sensorManager by lazy {
        getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives 0, which takes the else branch of the LaunchedEffect below unless
        // 0 equals one of the SmartConfig constants.
        viewModel.smartType = intent.getIntExtra("smart_type", 0)

        window.navigationBarColor = resources.getColor(R.color.splash_screen_bg)
        // The immersive window is why the root Box below pads itself by the system bar insets.
        DisplayUtil.immersive(window)

        // Set before initSensor and before any BLE init, so those calls have an application
        // context to use.
        viewModel.setApplicationContext(applicationContext)

        viewModel.initSensor(sensorManager)
        // A true flag waits 800 ms in lifecycleScope and then calls initBle before startScan.
        // Because lifecycleScope is cancelled on destroy, the delayed start never runs after the
        // activity is gone. A false flag only shows a toast.
        viewModel.blePermissionFlagLiveData.observe(this) {
            if (it) {
                lifecycleScope.launch {
                    delay(800)
                    viewModel.initBle(this@SmartActivity)
                    viewModel.startScan(this@SmartActivity)
                }
            } else {
                Toast.makeText(this, getString(R.string.blu_permission_hint), Toast.LENGTH_SHORT).show()
            }

        }
        // ReParing triggers rePair here, and the same status also shows the pairing overlay and
        // card further down.
        viewModel.bleStatus.observe(this) {
            if (it == SmartDeviceStatus.ReParing) {
                viewModel.rePair()
            }
        }

        setContent {
            // Launch when viewModel.smartType changes
            var failID = remember(){ mutableStateOf(R.drawable.smart_connect_mini) }
            // Runs on first composition and again whenever a recomposition sees a different
            // smartType. Each branch sets the failure image, mEnableBle and mSmartBleManager
            // before calling updateSensor, so updateSensor always sees the manager chosen for that
            // type.
            LaunchedEffect(viewModel.smartType) {
                when(viewModel.smartType){
                    SmartConfig.SMART_TYPE_POSEIDON -> {
                        failID.value = R.drawable.smart_connect_poseidon
                        // The app config flag picks the path. With it set, the Poseidon BLE
                        // manager is used, its pose counter is reset, and updateSensor gets no
                        // mRapWrapper. Without it, BLE is disabled, the manager is cleared, and
                        // mRapWrapper is passed in.
                        if( (application as App).app_cfg.get_use_new_pose() ) {
                            viewModel.mEnableBle = true
                            viewModel.mSmartBleManager = BlePoseidonPoseManager.getInstance()
                            (viewModel.mSmartBleManager as BlePoseidonPoseManager).pPoseDataCount = 0
                            viewModel.updateSensor(view = this@SmartActivity)
                        }
                        else{
                            viewModel.mEnableBle = false
                            viewModel.mSmartBleManager = null
                            viewModel.updateSensor(viewModel.mRapWrapper, view = this@SmartActivity)
                        }
                        // Set on both Poseidon paths; the other types leave disableSecPose as it
                        // was.
                        viewModel.disableSecPose = false
                    }
                    SmartConfig.SMART_TYPE_TETHYS -> {
                        // Tethys asks its manager to reconnect, then passes the shared preferences
                        // file to updateSensor along with mRapWrapper.
                        failID.value = R.drawable.smart_connect_tethys
                        viewModel.mEnableBle = true
                        viewModel.mSmartBleManager = BleTethysPoseManager.getInstance()
                        (viewModel.mSmartBleManager as BleTethysPoseManager).reConnect()
                        val sharedPreferences = getSharedPreferences(mBaseMyProductFixedName, Context.MODE_PRIVATE)
                        viewModel.updateSensor(viewModel.mRapWrapper, sharedPreferences = sharedPreferences, view = this@SmartActivity)
                    }
                    else -> {
                        // Covers every smartType other than the two constants and uses the Mini
                        // manager with a reconnect.
                        failID.value = R.drawable.smart_connect_mini
                        viewModel.mEnableBle = true
                        viewModel.mSmartBleManager = BleMiniPoseManager.getInstance()
                        (viewModel.mSmartBleManager as BleMiniPoseManager).reConnect()
                        viewModel.updateSensor(viewModel.mRapWrapper, view = this@SmartActivity)
                    }
                }
            }
            // Children are drawn in order, so the programming page, the pairing overlay, the card
            // and the location dialog each sit above the main screen.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(WindowInsets.systemBars.asPaddingValues())
            ){
                SmartMainScreen(viewModel,
                    onBackClick = {
                        finish()
                    },
                    onProgramClick = {
                        viewModel.page = SmartPage.Program
                    }
                )

                // The page slides in from the right edge over 300 ms with a fade, and slides back
                // out the same way when page returns to Main.
                AnimatedVisibility(
                    visible = viewModel.page == SmartPage.Program,
                    enter = slideInHorizontally(
                        initialOffsetX = { it }, // 从右侧开始进入
                        animationSpec = tween(300)
                    ) + fadeIn(),
                    exit = slideOutHorizontally(
                        targetOffsetX = { it }, // 向右侧滑出
                        animationSpec = tween(300)
                    ) + fadeOut(),
                ) {
                    Box(modifier = Modifier.fillMaxSize()) {
                        // Its close callback sets page back to Main, which runs the exit animation
                        // above.
                        ProgrammeSmartScreen(viewModel,
                            url = App.PROGRAMME_URL_SMART,
                            productId = "productId",
                            token = "token",
                            viewId = mSuitType,
                            language = language){
                                viewModel.page = SmartPage.Main
                        }
                    }
                }

                // Recomposes this block on every bleStatus change. Until the LiveData holds a
                // value, the state is null, which matches neither pairing status, so nothing is
                // shown.
                val scanStatus = viewModel.bleStatus.observeAsState()
                if(scanStatus.value == SmartDeviceStatus.Paring || scanStatus.value == SmartDeviceStatus.ReParing){
                    val interactionSource = remember { MutableInteractionSource() }
                    // A full-screen dim with an empty click handler and no indication, so taps
                    // during pairing never reach the screens beneath. Only the back icon inside it
                    // can leave, by finishing the activity.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.7f))
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null
                            ) { },
                    ){

                        Image(
                            painter = painterResource(R.drawable.setting_back),
                            contentDescription = "",
                            modifier = Modifier
                                .align(Alignment.TopStart)
                                .padding(start = 32.dp, top = 12.dp)
                                .size(40.dp)
                                .clickable {
                                    finish()
                                },
                            contentScale = ContentScale.FillBounds
                        )
                    }
                }

                // Uses the same condition as the overlay, but fades in over 800 ms and out over
                // 500 ms, while the overlay appears and disappears at once.
                AnimatedVisibility(
                    visible = scanStatus.value == SmartDeviceStatus.Paring || scanStatus.value == SmartDeviceStatus.ReParing,
                    enter = fadeIn(animationSpec = tween(800)),
                    exit = fadeOut(animationSpec = tween(500))
                ) {
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(30.dp))
                            .background(Color.LightGray)
                            .padding(16.dp, 60.dp)
                            .fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Row(
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Shows the per-type image that the LaunchedEffect stored in
                                // failID, with the Mini image as the default.
                                Image(
                                    painter = painterResource(id = failID.value),
                                    contentDescription = "",
                                    contentScale = ContentScale.FillBounds
                                )
                                // animatedProgress rises linearly from 0 to 1 every 1000 ms and
                                // jumps back to 0, driving both the light band and the pulse
                                // below.
                                val infiniteTransition = rememberInfiniteTransition()
                                val animatedProgress by infiniteTransition.animateFloat(
                                    initialValue = 0f,
                                    targetValue = 1f,
                                    animationSpec = infiniteRepeatable(
                                        animation = tween(1000, easing = LinearEasing),
                                        repeatMode = RepeatMode.Restart
                                    )
                                )
                                Box(
                                    modifier = Modifier
                                        .wrapContentSize()
                                        .border(
                                            1.dp,
                                            Color.Gray.copy(alpha = 0.5f),
                                            RoundedCornerShape(10.dp)
                                        )
                                        .background(Color.Gray.copy(alpha = 0.7f))
                                        .padding(
                                            horizontal = 16.dp,
                                            vertical = 8.dp
                                        )
                                        .drawBehind {
                                            // The band reaches 20% of the width on each side of
                                            // the moving centre. For a width of 200 and a progress
                                            // of 0.5, the centre is at 100 and the gradient spans
                                            // x = 60 to 140.
                                            val gradientWidth = size.width * 0.2f // 流动光带宽度
                                            drawRect(
                                                brush = Brush.horizontalGradient(
                                                    colors = listOf(Color.Transparent, Color.Gray.copy(alpha = 0.5f), Color.Transparent),
                                                    startX = animatedProgress * size.width - gradientWidth,
                                                    endX = animatedProgress * size.width + gradientWidth
                                                ),
                                                blendMode = BlendMode.DstIn
                                            )
                                        }
                                        .graphicsLayer {
                                            // sin over one full turn per cycle gives a scale of
                                            // 0.9 at progress 0, 1.0 at 0.25, 0.9 at 0.5 and 0.8
                                            // at 0.75. The hint box therefore pulses between 80%
                                            // and 100% once per second.
                                            scaleX = 0.9f + 0.1f * sin(animatedProgress * 2 * Math.PI).toFloat()
                                            scaleY = 0.9f + 0.1f * sin(animatedProgress * 2 * Math.PI).toFloat()
                                        }
                                ) {
                                    Text(
                                        text = stringResource(R.string.search_bluetooth_hint),
                                        style = TextStyle(color = Color.LightGray)
                                    )
                                }
                            }
                            Row(
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(text = stringResource(R.string.no_found_hint))
                            }

                        }

                    }
                }

                // Each way out first clears needLocation, which hides the dialog. Confirm also
                // opens the system location settings, cancel also finishes the activity, and an
                // outside dismiss does only the clearing.
                if (viewModel.needLocation){
                    AlertDialog(
                        onDismissRequest = {
                            viewModel.needLocation = false
                        },
                        confirmButton = {
                            TextButton(
                                onClick = {
                                    viewModel.needLocation = false
                                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            ) { Text(text = stringResource(R.string.confirm)) }
                        },
                        dismissButton = {
                            TextButton(
                                onClick = {
                                    viewModel.needLocation = false
                                    finish()
                                }
                            ) { Text(text = stringResource(R.string.cancel)) }
                        },
                        title = { },
                        text = { Text(text = stringResource(R.string.permission_location_tips)) }
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Re-reads the extra on every resume, so smartType matches the current intent before the
        // sensor is resumed and permissions are checked.
        viewModel.smartType = intent.getIntExtra("smart_type", 0)
        keepScreenOn(window, true)

        if(deviceID.isEmpty()){
            // Strips the dashes from a random UUID and keeps the first six hex characters. For
            // example, 3f2a9c1e-… becomes 3f2a9c. It is generated only once, so later resumes
            // reuse the same id.
            deviceID = UUID.randomUUID().toString().replace("-", "").substring(0, 6)
        }

        viewModel.resumeSensor()

        // The device id is passed on before checkPermission, so it is already set on whatever that
        // check goes on to start.
        viewModel.updateDeviceId(deviceID)

        viewModel.checkPermission(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The scan is stopped before release, and both calls come after super.onDestroy, by which
        // point lifecycleScope work has been cancelled.
        viewModel.stopScan()
        viewModel.release()
    }

    override fun onPause() {
        super.onPause()
        // Undoes what onResume set, clearing the keep-screen-on state and pausing the view model
        // while the activity is not in the foreground.
        keepScreenOn(window, false)

        viewModel.pause()
    }

    override fun onBackPressed() {
        // Back only leaves the activity from the main page. From the programming page it switches
        // page to Main, which plays the slide-out animation.
        if (viewModel.page == SmartPage.Main){
            super.onBackPressed()
        } else {
            viewModel.page = SmartPage.Main
        }
    }
}
