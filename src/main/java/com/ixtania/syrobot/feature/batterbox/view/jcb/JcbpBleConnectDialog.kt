/*
 * Shows a popup that guides a BLE connection through twelve statuses: bottom or top box, first
 * attempt or retry, and connecting, timed out or connected. A caller sets status, and the setter
 * runs applyStatus. applyStatus first reports the status through dialogOnStatus, then picks the
 * tip image, shows or hides the reset, previous and next buttons and the arrow, and starts or
 * stops the circular scan animation. Button clicks read the current status and pass it to the
 * OnStatusChange callbacks, so the caller decides the next status. An arrow animation runs from
 * construction until the dialog is dismissed.
 */
package com.ixtania.syrobot.feature.batterbox.view.jcb

import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.View.OnClickListener
import android.widget.ImageView
import com.ixtania.syrobot.R
import com.ixtania.syrobot.widget.loading.CircleProgressView
import razerdp.basepopup.BasePopupWindow

/**
 * 连接JCBPro Battle Box 的dialog
 */
class JcbpBleConnectDialog(context: Context, status: Status, onStatusChange: OnStatusChange) :
    BasePopupWindow(context) {
    /**
     * Kept current by its setter, which also applies the status (see applyStatus); the click
     * listeners read it when clicked, so they always act on the latest status, not the one given
     * to the constructor.
     */
    var status: Status = status
        set(value) {
            field = value
            applyStatus(value)
        }
    private lateinit var ivBack: ImageView
    private lateinit var ivTips: ImageView
    private lateinit var ivArrow: ImageView
    private lateinit var ivReset: ImageView
    private lateinit var ivNext: ImageView
    private lateinit var ivPre: ImageView
    private lateinit var circleProgressView: CircleProgressView
    /**
     * Created once in init and cancelled in onDismiss; it is nullable only so that onDismiss can
     * check it.
     */
    private var translateY: ObjectAnimator? = null
    private lateinit var onStatusChange: OnStatusChange

    /**
     * Held for callers through getIndex and setIndex; nothing else in the dialog reads it.
     */
    private var index = 0

    init {
        setContentView(R.layout.dialog_jcbp_ble)
        ivBack = findViewById(R.id.iv_jcbp_back)
        ivReset = findViewById(R.id.iv_jcbp_reset)
        ivNext = findViewById(R.id.iv_jcbp_next)
        ivPre = findViewById(R.id.iv_jcbp_pre)
        ivTips = findViewById(R.id.iv_ble_tips)
        ivArrow = findViewById(R.id.iv_ble_arrow)
        circleProgressView = findViewById(R.id.cpv)
        // Moves the arrow from 50 pixels up back to its place over 600 ms. INFINITE with REVERSE
        // makes it bob up and down. It runs in every status, including those where the arrow is
        // INVISIBLE, until onDismiss.
        translateY = ObjectAnimator.ofFloat(ivArrow, "translationY", -50f, 0f)
        translateY!!.setDuration(600)
        translateY!!.setRepeatCount(ObjectAnimator.INFINITE)
        translateY!!.setRepeatMode(ObjectAnimator.REVERSE)
        translateY!!.start()
        // Back passes no status, unlike the other buttons.
        ivBack.setOnClickListener(OnClickListener { v: View? ->
            onStatusChange.dialogOnBack()
        })
        ivNext.setOnClickListener(OnClickListener { v: View? ->
            onStatusChange.dialogOnNext(
                this.status
            )
        })
        // Reset reacts only in the eight timeout and connected statuses, where applyStatus makes
        // the button visible. For example, a click in TOP_RETRY_CONNECTING falls to else and does
        // nothing. Both branches make the same call and differ only in bottom versus top.
        ivReset.setOnClickListener(OnClickListener { v: View? ->
            when (this.status) {
                Status.BOTTOM_CONNECT_DOWN, Status.BOTTOM_CONNECT_TIMEOUT, Status.BOTTOM_RETRY_CONNECT_DOWN, Status.BOTTOM_RETRY_CONNECT_TIMEOUT -> {
                    onStatusChange.dialogOnReset(this.status)
                }

                Status.TOP_CONNECT_DOWN, Status.TOP_CONNECT_TIMEOUT, Status.TOP_RETRY_CONNECT_DOWN, Status.TOP_RETRY_CONNECT_TIMEOUT -> {
                    onStatusChange.dialogOnReset(this.status)
                }

                else -> {}
            }
        })
        ivPre.setOnClickListener(OnClickListener { v: View? ->
            onStatusChange.dialogOnPre(
                this.status
            )
        })
        // This must be assigned before applyStatus below. applyStatus calls
        // onStatusChange.dialogOnStatus, and the lateinit would throw if it were still unset.
        this@JcbpBleConnectDialog.onStatusChange = onStatusChange
        // The constructor status goes to applyStatus directly rather than through the setter. The
        // field already holds it from the property initializer, so dialogOnStatus fires exactly
        // once at construction.
        applyStatus(status)
    }

    /**
     * Only the arrow animation is cancelled here; the scan animation is stopped in dismiss.
     */
    override fun onDismiss() {
        super.onDismiss()
        if (translateY != null) {
            translateY!!.cancel()
        }
    }

    fun getIndex(): Int {
        return index
    }

    fun setIndex(index: Int) {
        this.index = index
    }

    /**
     * 开始搜索动画
     */
    fun showScanAnim() {
        // Started by each of the four connecting statuses. Only the four connected statuses and
        // dismiss end it, so a timeout status leaves it running.
        circleProgressView!!.showAnimation(1000, 10500)
    }

    /**
     * 停止搜索动画
     */
    fun stopScanAnim() {
        circleProgressView!!.endAnimator()
    }

    /**
     * Each branch sets the tip image and the visibility of every button itself, because the views
     * keep whatever an earlier status left. Connecting hides reset and next. Timeout shows reset.
     * Connected shows reset and next and stops the scan animation.
     */
    private fun applyStatus(status: Status) {
        onStatusChange.dialogOnStatus(status)
        when (status) {
            Status.BOTTOM_CONNECTING -> {
                showScanAnim()
                ivTips.setImageResource(R.drawable.jcbp_ble_bottom_box)
                ivReset.visibility = View.GONE
                ivPre.visibility = View.GONE
                ivNext.visibility = View.GONE
                ivArrow.visibility = View.VISIBLE
            }

            Status.BOTTOM_CONNECT_TIMEOUT -> {
                ivTips.setImageResource(R.drawable.jcbp_ble_bottom_box)
                ivReset.visibility = View.VISIBLE
                ivPre.visibility = View.GONE
                ivNext.visibility = View.GONE
                ivArrow.visibility = View.VISIBLE
            }

            Status.BOTTOM_CONNECT_DOWN -> {
                ivTips.setImageResource(R.drawable.jcbp_ble_bottom_box)
                // Only the first bottom success shows the next image. The other three connected
                // statuses show the done image, so each branch must set it again.
                ivNext.setImageResource(R.drawable.jcbp_ble_next)
                ivReset.visibility = View.VISIBLE
                ivPre.visibility = View.GONE
                ivNext.visibility = View.VISIBLE
                // INVISIBLE rather than GONE keeps the arrow's space in the layout, so the other
                // views do not shift.
                ivArrow.visibility = View.INVISIBLE
                stopScanAnim()
            }

            Status.BOTTOM_RETRY_CONNECTING -> {
                showScanAnim()
                ivTips.setImageResource(R.drawable.jcbp_ble_bottom_box)
                ivReset.visibility = View.GONE
                ivPre.visibility = View.GONE
                ivNext.visibility = View.GONE
                ivArrow.visibility = View.VISIBLE
            }

            Status.BOTTOM_RETRY_CONNECT_TIMEOUT -> {
                ivTips.setImageResource(R.drawable.jcbp_ble_bottom_box)
                ivReset.visibility = View.VISIBLE
                ivPre.visibility = View.GONE
                ivNext.visibility = View.GONE
                ivArrow.visibility = View.VISIBLE
            }

            Status.BOTTOM_RETRY_CONNECT_DOWN -> {
                ivTips.setImageResource(R.drawable.jcbp_ble_bottom_box)
                ivNext.setImageResource(R.drawable.jcbp_ble_done)
                ivReset.visibility = View.VISIBLE
                ivPre.visibility = View.GONE
                ivNext.visibility = View.VISIBLE
                ivArrow.visibility = View.INVISIBLE
                stopScanAnim()
            }

            Status.TOP_CONNECTING -> {
                showScanAnim()
                ivTips.setImageResource(R.drawable.jcbp_ble_top_box)
                ivReset.visibility = View.GONE
                // Previous is visible only in the three first-attempt top statuses; every bottom
                // status and every top retry status hides it.
                ivPre.visibility = View.VISIBLE
                ivNext.visibility = View.GONE
                ivArrow.visibility = View.VISIBLE
            }

            Status.TOP_CONNECT_TIMEOUT -> {
                ivTips.setImageResource(R.drawable.jcbp_ble_top_box)
                ivReset.visibility = View.VISIBLE
                ivPre.visibility = View.VISIBLE
                ivNext.visibility = View.GONE
                ivArrow.visibility = View.VISIBLE
            }

            Status.TOP_CONNECT_DOWN -> {
                ivTips.setImageResource(R.drawable.jcbp_ble_top_box)
                ivNext.setImageResource(R.drawable.jcbp_ble_done)
                ivReset.visibility = View.VISIBLE
                ivPre.visibility = View.VISIBLE
                ivNext.visibility = View.VISIBLE
                ivArrow.visibility = View.INVISIBLE
                stopScanAnim()
            }

            Status.TOP_RETRY_CONNECTING -> {
                showScanAnim()
                ivTips.setImageResource(R.drawable.jcbp_ble_top_box)
                ivReset.visibility = View.GONE
                ivPre.visibility = View.GONE
                ivNext.visibility = View.GONE
                ivArrow.visibility = View.VISIBLE
            }

            Status.TOP_RETRY_CONNECT_TIMEOUT -> {
                ivTips.setImageResource(R.drawable.jcbp_ble_top_box)
                ivReset.visibility = View.VISIBLE
                ivPre.visibility = View.GONE
                ivNext.visibility = View.GONE
                ivArrow.visibility = View.VISIBLE
            }

            Status.TOP_RETRY_CONNECT_DOWN -> {
                ivTips.setImageResource(R.drawable.jcbp_ble_top_box)
                ivNext.setImageResource(R.drawable.jcbp_ble_done)
                ivReset.visibility = View.VISIBLE
                ivPre.visibility = View.GONE
                ivNext.visibility = View.VISIBLE
                ivArrow.visibility = View.INVISIBLE
                stopScanAnim()
            }
        }
    }

    override fun dismiss() {
        // Stops the scan animation before the window closes, since a timeout status may have left
        // it running.
        stopScanAnim()
        super.dismiss()
    }

    override fun onBackPressed(): Boolean {
        return true
    }

    /**
     * Twelve values combine bottom or top, first attempt or retry, and connecting, timeout or
     * connected.
     */
    enum class Status {
        /**
         * 底部电池盒连接中
         */
        BOTTOM_CONNECTING,

        /**
         * 底部电池盒连接超时
         */
        BOTTOM_CONNECT_TIMEOUT,

        /**
         * 底部电池盒连接成功
         */
        BOTTOM_CONNECT_DOWN,

        /**
         * 底部电池盒重新连接中
         */
        BOTTOM_RETRY_CONNECTING,

        /**
         * 底部电池盒重新连接超时
         */
        BOTTOM_RETRY_CONNECT_TIMEOUT,

        /**
         * 底部电池盒重新连接成功
         */
        BOTTOM_RETRY_CONNECT_DOWN,

        /**
         * 顶部电池盒连接中
         */
        TOP_CONNECTING,

        /**
         * 顶部电池盒连接超时
         */
        TOP_CONNECT_TIMEOUT,

        /**
         * 顶部电池盒连接成功
         */
        TOP_CONNECT_DOWN,

        /**
         * 顶部电池盒重新连接中
         */
        TOP_RETRY_CONNECTING,

        /**
         * 顶部电池盒重新连接超时
         */
        TOP_RETRY_CONNECT_TIMEOUT,

        /**
         * 顶部电池盒重新连接成功
         */
        TOP_RETRY_CONNECT_DOWN
    }

    /**
     * This class always passes a non-null status.
     */
    interface OnStatusChange {
        /**
         * 点击返回键
         */
        fun dialogOnBack()

        /**
         * 点击下一步
         */
        fun dialogOnNext(status: Status)

        /**
         * 点击上一步
         */
        fun dialogOnPre(status: Status)

        /**
         * 点击重试
         */
        fun dialogOnReset(status: Status)

        /**
         * 状态更改
         *
         * @param status 状态
         */
        fun dialogOnStatus(status: Status)
    }

    companion object {
        private const val TAG: String = "JcbpBleConnectDialog"
    }
}
