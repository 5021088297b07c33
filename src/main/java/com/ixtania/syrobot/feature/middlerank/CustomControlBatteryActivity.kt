/*
 * Hosts a screen where the user edits a layout of widgets on an AutoAdsorbView and can open the
 * BLE device list. The edit button toggles adsorb mode on that view and shows the add button only
 * while adsorb is enabled. The add button opens a full-width WidgetPopup, and when the popup is
 * dismissed a DragRocker built from the drag_rock layout's attributes is added to the view. The
 * Bluetooth icon is refreshed from BleHelper's online state on every resume, and leaving the
 * screen writes the CodeHelper.setInit() command over BLE.
 */
package com.ixtania.syrobot.feature.middlerank

import android.util.DisplayMetrics
import android.util.Log
import android.util.Xml
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.databinding.ActivityCustomControlBatteryBinding
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.ext.setVisible
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import com.ixtania.syrobot.widget.adsorbview.DragRocker
import com.ixtania.syrobot.widget.adsorbview.base.AutoAdsorbChildViewType
import com.ixtania.syrobot.widget.adsorbview.base.AutoAdsorbView
import com.ixtania.syrobot.widget.popup.WidgetPopup
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import org.jetbrains.anko.internals.AnkoInternals
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import razerdp.basepopup.BasePopupWindow

class CustomControlBatteryActivity : BaseActivity<ActivityCustomControlBatteryBinding>() {

    companion object {
        private const val TAG = "CustomControlBatteryAct"
    }

    /**
     * Assigned in init(); every click handler in setEvent reads it, so reading it before init()
     * runs throws UninitializedPropertyAccessException.
     */
    private lateinit var autoAdsorbView: AutoAdsorbView
    var position: Int = 0
    override fun getViewBinding(): ActivityCustomControlBatteryBinding {
        return ActivityCustomControlBatteryBinding.inflate(layoutInflater)
    }


    override fun init() {
        autoAdsorbView = findViewById(R.id.auto_adsorb_view)
    }

    /**
     * The icon is re-checked on each resume, so coming back from another screen shows the current
     * connection state.
     */
    override fun onResume() {
        super.onResume()
        binding.imgbtnBle.apply {
            if (BleHelper.get().isCurrentDeviceOnline()) {
                setImageResource(R.mipmap.icon_ble_off)
            } else {
                setImageResource(R.mipmap.ic_ble)
            }
        }
    }

    override fun setEvent() {
        super.setEvent()
        binding.imgbtnEdit.onClick {
            autoAdsorbView.toggleAdsorb()
            // Ties the add button to edit mode, so widgets can only be added while adsorb is
            // enabled.
            binding.imgbtnAdd.setVisible(autoAdsorbView.isEnableAdsorb)
        }
        binding.imgbtnBle.onClick {
            AnkoInternals.internalStartActivity(this, BleDevListStateActivity::class.java, emptyArray())
        }
        binding.imgbtnAdd.onClick { view ->
            val popup = WidgetPopup(this)
            // The popup is sized to the full display width in pixels.
            val dm = DisplayMetrics().also {
                windowManager.defaultDisplay.getMetrics(it)
            }
            popup.width = dm.widthPixels
            popup.showPopupWindow()
            // Every dismissal adds one DragRocker; chosenWidgetId is read only for the log line.
            popup.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                override fun onDismiss() {
                    Log.d(TAG, "onDismiss:${popup.chosenWidgetId} ")
                    //添加一个控件
                    val parser = resources.getXml(R.layout.drag_rock)
                    val attrs = Xml.asAttributeSet(parser)
                    try {
                        var type: Int
                        // Skips the document header events and stops at the first START_TAG, or at
                        // END_DOCUMENT if the file has no element.
                        while ((parser.next().also { type = it }
                                    != XmlPullParser.START_TAG) && (type != XmlPullParser.END_DOCUMENT)) { //跳过树头部信息
                        }
                        if (type != XmlPullParser.START_TAG) {
                            Log.e("", "the xml file is error!\n")
                        }
                    } catch (e: XmlPullParserException) {
                        e.printStackTrace()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    // The range 0..0 runs once, so the flow emits a single value after a 200 ms
                    // delay on IO. The value is collected on Main, which means the view is built
                    // on the main thread after that pause.
                    CoroutineScope(Dispatchers.Main).launch {
                        flow {
                            for (i in 0..0) {
                                delay(200)
                                emit(i)
                            }
                        }.flowOn(Dispatchers.IO)
                            .collect {
                                // Built from the root element's attributes and the view's
                                // realSize; setType(3) then fixes the widget type before it is
                                // added.
                                val dragRock = DragRocker(view.context, attrs, autoAdsorbView.realSize).apply {
                                    setType(3)
                                    z = 0F
                                }
                                // Closed only after the constructor has read attrs, since those
                                // attributes come from this parser.
                                parser.close()
                                when (dragRock.getType()) {
                                    AutoAdsorbChildViewType.ONE_ONE.type, AutoAdsorbChildViewType.ONE_TWO.type, AutoAdsorbChildViewType.TWO_ONE.type,
                                    AutoAdsorbChildViewType.TWO_TWO.type -> {}
                                }
                                //加入到屏中
                                autoAdsorbView.addAView(dragRock)
                            }
                    }
                }
            })

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Sends the setInit() command whenever the activity is destroyed, whether or not a device
        // is online.
        BleHelper.get().write(CodeHelper.get().setInit())
    }

}
