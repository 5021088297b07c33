/*
 * Shows a popup that steps a user through two connection stages, one for the BOTTOM statuses and
 * one for the TOP statuses, each with connecting, timeout and connected statuses plus retry
 * variants. The caller drives it by assigning status: the setter reports the value through
 * OnStatusChange.dialogOnStatus, then swaps the tip image, places and shows the arrow, and shows
 * or hides the reset, next and previous buttons. Button taps go back to the same listener with the
 * current status, so the listener chooses the next status. A looping arrow animation runs from
 * construction until dismissal, and the circular scan animation follows the connecting and
 * connected statuses.
 */
package com.ixtania.syrobot.feature.batterbox.view.claas

import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ixtania.syrobot.R
import com.ixtania.syrobot.widget.loading.CircleProgressView

import razerdp.basepopup.BasePopupWindow

/**
 * onStatusChange is fixed at construction; it receives every status change and every button tap,
 * and nothing here replaces it.
 */
class ClaasBleConnectDialog(context: Context, status: Status, private val onStatusChange: OnStatusChange) : BasePopupWindow(context) {
    companion object {
        private const val TAG = "ClaasBleConnectDialog"
    }

    /**
     * The BOTTOM group places the arrow at vertical bias 0.16 and horizontal bias 0.04 with the
     * claas_ble_box_1 tip; the TOP group uses 0.48 and 0.08 with mostly claas_ble_box_2.
     */
    enum class Status {
        BOTTOM_CONNECTING,   //铁皮线连接中，显示搜索动画
        BOTTOM_CONNECT_TIMEOUT,         //铁皮线连接超时，可重新连接
        BOTTOM_CONNECT_DOWN,    //铁皮连接成功，可以点下一步，隐藏上一步
        BOTTOM_RETRY_CONNECTING, //轮询扫描铁皮线，显示搜索动画
        BOTTOM_RETRY_CONNECT_TIMEOUT,   //轮询扫描铁皮线，扫不到，可重新连接
        BOTTOM_RETRY_CONNECT_DOWN,  // 点击重新连接进入，搜到铁皮线连接成功
        TOP_CONNECTING,         // 上位机连接中，显示搜索动画
        TOP_CONNECT_TIMEOUT,    // 上位机连接超时，搜不到上位机信号
        TOP_CONNECT_DOWN,   //连接上位机成功
        TOP_RETRY_CONNECTING,   // 连接超时，轮询扫上位机
        TOP_RETRY_CONNECT_TIMEOUT,  // 连接超时，轮询扫上位机，搜不到信号
        TOP_RETRY_CONNECT_DOWN  // 连接超时，轮询扫上位机，搜到信号连接上位机成功
    }

    /**
     * Every callback except dialogOnBack receives the status current at the moment of the tap, so
     * the listener can tell the stage and retry variant apart.
     */
    interface OnStatusChange {
        fun dialogOnStatus(status: Status)
        fun dialogOnBack()
        fun dialogOnNext(status: Status)
        fun dialogOnReset(status: Status)
        fun dialogOnPre(status: Status)
    }

    private lateinit var cvConnect: ConstraintLayout
    private lateinit var ivBack: ImageView
    private lateinit var ivReset: ImageView
    private lateinit var ivNext: ImageView
    private lateinit var ivPre: ImageView
    private lateinit var ivTips: ImageView
    private lateinit var ivArrow: ImageView
    private lateinit var circleProgressView: CircleProgressView
    var index = 0
    /**
     * Slides the arrow from 50 pixels left of its place back to it and reverses every 600 ms; it
     * keeps running while the arrow is invisible and is cancelled in onDismiss.
     */
    private var translateY: ObjectAnimator? = null

    /**
     * The initializer stores the constructor value directly without running this setter, so the
     * first callback and view update come from the assignment at the end of init.
     */
    var status: Status = status
    set(value) {
        field = value
        // The listener is told before any view changes, so during this call the views still show
        // the previous status.
        onStatusChange.dialogOnStatus(value)
        // The arrow's params are edited in place and reassigned after the when; connected statuses
        // leave the biases untouched, so the hidden arrow keeps its last connecting or timeout
        // position.
        val params = ivArrow.layoutParams as ConstraintLayout.LayoutParams
        when (value) {
            // Only this status gives the next button the jcbp_ble_next image; the other connected
            // statuses set jcbp_ble_done, and every status that shows the button sets its image
            // first.
            Status.BOTTOM_CONNECT_DOWN -> {
                ivTips.setImageResource(R.drawable.claas_ble_box_1)
                ivNext.setImageResource(R.drawable.jcbp_ble_next)
                ivReset.visibility = View.VISIBLE
                ivPre.visibility = View.GONE
                ivNext.visibility = View.VISIBLE
                ivArrow.visibility = View.INVISIBLE
                stopScanAnim()
            }
            Status.BOTTOM_CONNECTING,
            Status.BOTTOM_RETRY_CONNECTING -> {
                showScanAnim()
                params.verticalBias = 0.16f
                params.horizontalBias = 0.04f
                ivTips.setImageResource(R.drawable.claas_ble_box_1)
                ivReset.visibility = View.GONE
                ivPre.visibility = View.GONE
                ivNext.visibility = View.GONE
                ivArrow.visibility = View.VISIBLE
            }
            // Timeout statuses match the connecting layout but show reset; neither scan animation
            // method is called here, so the progress view keeps whatever state it had.
            Status.BOTTOM_CONNECT_TIMEOUT,
            Status.BOTTOM_RETRY_CONNECT_TIMEOUT -> {
                params.verticalBias = 0.16f
                params.horizontalBias = 0.04f
                ivTips.setImageResource(R.drawable.claas_ble_box_1)
                ivReset.visibility = View.VISIBLE
                ivPre.visibility = View.GONE
                ivNext.visibility = View.GONE
                ivArrow.visibility = View.VISIBLE
            }
            Status.BOTTOM_RETRY_CONNECT_DOWN -> {
                ivTips.setImageResource(R.drawable.claas_ble_box_1)
                ivNext.setImageResource(R.drawable.jcbp_ble_done)
                ivReset.visibility = View.VISIBLE
                ivPre.visibility = View.GONE
                ivNext.visibility = View.VISIBLE
                ivArrow.visibility = View.INVISIBLE
                stopScanAnim()
            }
            // Among the TOP statuses only the first attempt (connecting, timeout, connected) shows
            // the previous button; every retry variant hides it.
            Status.TOP_CONNECTING -> {
                showScanAnim()
                params.verticalBias = 0.48f
                params.horizontalBias = 0.08f
                ivTips.setImageResource(R.drawable.claas_ble_box_2)
                ivReset.visibility = View.GONE
                ivPre.visibility = View.VISIBLE
                ivNext.visibility = View.GONE
                ivArrow.visibility = View.VISIBLE
            }
            Status.TOP_RETRY_CONNECTING -> {
                showScanAnim()
                params.verticalBias = 0.48f
                params.horizontalBias = 0.08f
                ivTips.setImageResource(R.drawable.claas_ble_box_2)
                ivReset.visibility = View.GONE
                ivPre.visibility = View.GONE
                ivNext.visibility = View.GONE
                ivArrow.visibility = View.VISIBLE
            }
            Status.TOP_CONNECT_TIMEOUT -> {
                params.verticalBias = 0.48f
                params.horizontalBias = 0.08f
                ivTips.setImageResource(R.drawable.claas_ble_box_2)
                ivReset.visibility = View.VISIBLE
                ivPre.visibility = View.VISIBLE
                ivNext.visibility = View.GONE
                ivArrow.visibility = View.VISIBLE
            }
            Status.TOP_RETRY_CONNECT_TIMEOUT -> {
                params.verticalBias = 0.48f
                params.horizontalBias = 0.08f
                ivTips.setImageResource(R.drawable.claas_ble_box_2)
                ivReset.visibility = View.VISIBLE
                ivPre.visibility = View.GONE
                ivNext.visibility = View.GONE
                ivArrow.visibility = View.VISIBLE
            }
            Status.TOP_CONNECT_DOWN -> {
                ivTips.setImageResource(R.drawable.claas_ble_box_12)
                ivNext.setImageResource(R.drawable.jcbp_ble_done)
                ivReset.visibility = View.VISIBLE
                ivPre.visibility = View.VISIBLE
                ivNext.visibility = View.VISIBLE
                ivArrow.visibility = View.INVISIBLE
                stopScanAnim()
            }
            Status.TOP_RETRY_CONNECT_DOWN -> {
                ivTips.setImageResource(R.drawable.claas_ble_box_2)
                ivNext.setImageResource(R.drawable.jcbp_ble_done)
                ivReset.visibility = View.VISIBLE
                ivPre.visibility = View.GONE
                ivNext.visibility = View.VISIBLE
                ivArrow.visibility = View.INVISIBLE
                stopScanAnim()
            }
        }
        // Reassigning layoutParams makes the arrow lay out again with the new biases; changing the
        // fields alone would not request that.
        ivArrow.layoutParams = params
    }

    init {
        // The setter reads these lateinit views, so status must not be assigned before they are
        // found.
        setContentView(R.layout.dialog_claas_ble)
        cvConnect = findViewById(R.id.cv_connect)
        ivBack = findViewById(R.id.iv_jcbp_back)
        ivReset = findViewById(R.id.iv_jcbp_reset)
        ivNext = findViewById(R.id.iv_jcbp_next)
        ivPre = findViewById(R.id.iv_jcbp_pre)
        ivTips = findViewById(R.id.iv_ble_tips)
        ivArrow = findViewById(R.id.iv_ble_arrow)
        circleProgressView = findViewById(R.id.cpv)
        // Created and started once per popup, whatever the initial status is.
        translateY = ObjectAnimator.ofFloat(ivArrow, "translationX", -50f, 0f)
        translateY?.let {
            it.duration = 600
            it.repeatCount = ObjectAnimator.INFINITE
            it.repeatMode = ObjectAnimator.REVERSE
            it.start()
        }
        ivBack.setOnClickListener {
            onStatusChange.dialogOnBack()
        }
        ivNext.setOnClickListener {
            onStatusChange.dialogOnNext(this.status)
        }
        // Reset is forwarded only in timeout and connected statuses; taps during a connecting
        // status do nothing, and the button is hidden then anyway.
        ivReset.setOnClickListener {
            when (this.status) {
                Status.BOTTOM_CONNECT_DOWN,
                Status.BOTTOM_RETRY_CONNECT_DOWN,
                Status.BOTTOM_CONNECT_TIMEOUT,
                Status.BOTTOM_RETRY_CONNECT_TIMEOUT -> {
                    onStatusChange.dialogOnReset(this.status)
                }
                Status.TOP_CONNECT_DOWN,
                Status.TOP_RETRY_CONNECT_DOWN,
                Status.TOP_CONNECT_TIMEOUT,
                Status.TOP_RETRY_CONNECT_TIMEOUT -> {
                    onStatusChange.dialogOnReset(this.status)
                }
                else -> {}
            }
        }
        ivPre.setOnClickListener {
            onStatusChange.dialogOnPre(this.status)
        }
        // Runs the setter for the constructor's status, notifying the listener and laying out the
        // views; it must stay after the findViewById calls or the lateinit views would be
        // uninitialized.
        this.status = status
    }

    override fun onDismiss() {
        super.onDismiss()
        translateY?.cancel()
    }

    fun showScanAnim() {
        // Started when a connecting status is entered and ended when a connected status is entered
        // or the popup is dismissed.
        circleProgressView.showAnimation(1000, 10500)
    }

    fun stopScanAnim() {
        circleProgressView.endAnimator()
    }

    /**
     * Ends the scan animation before the base class dismisses; the arrow animator is cancelled
     * separately in onDismiss.
     */
    override fun dismiss() {
        stopScanAnim()
        super.dismiss()
    }

    /**
     * Returns true for every back press regardless of status; the on-screen back button reaches
     * the listener through dialogOnBack instead.
     */
    override fun onBackPressed(): Boolean {
        return true
    }
}
