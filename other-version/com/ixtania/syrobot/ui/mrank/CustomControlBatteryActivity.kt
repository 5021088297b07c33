/*
 * Lets the user arrange draggable controls on an AutoAdsorbView. The edit button toggles adsorb
 * mode, and the add button is shown only while adsorb mode is on. The add button opens a
 * full-width WidgetPopup, and each time it is dismissed a DragRocker is built from the drag_rock
 * layout's attributes and added after a short delay. The Bluetooth icon is refreshed on every
 * resume, and onDestroy writes setInit()'s result through BleHelper.
 */
package com.ixtania.syrobot.ui.mrank

import android.util.DisplayMetrics
import android.util.Log
import android.util.Xml
import com.miveria.base.ext.onClick
import com.sysaro.myadsorbview.DragRocker
import com.sysaro.myadsorbview.base.AutoAdsorbView
import com.ixtania.syrobot.R
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.ble.search.BleDevListStateActivity
import com.ixtania.syrobot.databinding.ActivityCustomControlBatteryBinding
import com.ixtania.syrobot.ext.setVisible
import com.ixtania.syrobot.mvp.BaseActivity
import com.ixtania.syrobot.widget.popup.WidgetPopup
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import razerdp.basepopup.BasePopupWindow

class CustomControlBatteryActivity : BaseActivity<ActivityCustomControlBatteryBinding>() {
    override fun getViewBinding(): ActivityCustomControlBatteryBinding =
        ActivityCustomControlBatteryBinding.inflate(layoutInflater)

    /**
     * Assigned in init(); the click handlers read it, so they must not run before init().
     */
    lateinit var autoAdsorbView: AutoAdsorbView

    var position = 0
    override fun init() {
        autoAdsorbView = findViewById(R.id.auto_adsorb_view)
    }

    override fun onResume() {
        super.onResume()
        if (BleHelper.get().isCurrentDeviceOnline)
            binding.imgbtnBle.setImageResource(R.mipmap.icon_ble_off)
        else
            binding.imgbtnBle.setImageResource(R.mipmap.ic_ble)
    }

    override fun setEvent() {
        super.setEvent()
        binding.imgbtnEdit.onClick {
            autoAdsorbView.toggleAdsorb()
            // Reads isEnableAdsorb after the toggle, so the add button's visibility follows the
            // new mode.
            binding.imgbtnAdd.setVisible(autoAdsorbView.isEnableAdsorb)
        }
        binding.imgbtnBle.onClick {
            startActivity<BleDevListStateActivity>()
        }
        binding.imgbtnAdd.onClick { view ->
            val popup = WidgetPopup(this)
            // The popup width is the display width in pixels, taken from the default display's
            // metrics.
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            popup.setWidth(metrics.widthPixels)
            popup.showPopupWindow()
            // The rocker is added on every dismissal; chosenWidgetId is only logged and does not
            // select what is added.
            popup.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                override fun onDismiss() {
                    Log.d(TAG, "onDismiss:${popup.chosenWidgetId} ")
                    // attrs reads from the parser's current position, so the loop below moves it
                    // to the root start tag so that DragRocker sees the root element's attributes.
                    val parser = this@CustomControlBatteryActivity.resources.getXml(R.layout.drag_rock)
                    val attrs = Xml.asAttributeSet(parser)
                    try {
                        var type: Int
                        // Advance to the root element of the layout
                        while (parser.next().also { type = it } != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                            // Empty loop
                        }
                        // A missing start tag is only logged, and the rocker is still created.
                        if (type != XmlPullParser.START_TAG) {
                            Log.e("", "the xml file is error!\n")
                        }
                    } catch (e: XmlPullParserException) {
                        e.printStackTrace()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    // The flow emits once (0 until 1) after a 200 ms delay on IO, and collect runs
                    // on Main, where the view is created and added.
                    CoroutineScope(Dispatchers.Main).launch {
                        flow {
                            for (i in 0 until 1) {
                                delay(200)
                                emit(i)
                            }
                        }
                            .flowOn(Dispatchers.IO)
                            .collect {
                                val rocker =
                                    DragRocker(view.context, attrs, autoAdsorbView.getRealSize())
                                // Closed only after the DragRocker constructor has read attrs,
                                // which draws from this parser.
                                parser.close()
                                rocker.type = 3
                                rocker.z = 0.0f
                                autoAdsorbView.addAView(rocker)
                            }
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        BleHelper.get().write(CodeHelper.get().setInit())
    }

    companion object {
        private const val TAG = "CustomControlBatteryAct"
    }
}
