/*
 * Shows a popup that walks the user through connecting a bottom and a top device, one after the
 * other, with a retry path for each. The current Status decides which tip image is shown, which of
 * the reset, previous and next buttons appear, and whether the arrow and the circular scan
 * animation run. setStatus stores the status, tells the listener, and then reconfigures the views.
 * Button clicks only pass the stored status to OnStatusChange, so the caller must call setStatus
 * to move between states. The arrow animator starts in init and is cancelled in onDismiss, and
 * dismiss stops the scan animation first.
 */
package com.ixtania.syrobot.ui.jcbp

import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.ixtania.syrobot.R
import com.ixtania.syrobot.widget.CircleProgressView
import razerdp.basepopup.BasePopupWindow

/**
 * The constructor status is applied at the end of init through setStatus, so dialogOnStatus fires
 * on the listener while the dialog is still being built.
 */
class JcbpBleConnectDialog(context: Context, private var status: Status, private var onStatusChange: OnStatusChange) : BasePopupWindow(context) {
    var index = 0

    /**
     * Twelve states: each device (bottom, top) has a first-connect and a retry-connect flow, and
     * each flow is connecting, timed out or done.
     */
    enum class Status {
        BOTTOM_CONNECTING,//底部设备连接中
        BOTTOM_CONNECT_TIMEOUT,//底部设备连接超时
        BOTTOM_CONNECT_DOWN,//底部设备连接成功
        BOTTOM_RETRY_CONNECTING,//底部设备重连中
        BOTTOM_RETRY_CONNECT_TIMEOUT,//底部重连设备超时
        BOTTOM_RETRY_CONNECT_DOWN,//底部重连设备成功
        TOP_CONNECTING,//顶部设备连接中
        TOP_CONNECT_TIMEOUT,//顶部设备连接超时
        TOP_CONNECT_DOWN,//顶部设备连接成功
        TOP_RETRY_CONNECTING,//顶部设备重连中
        TOP_RETRY_CONNECT_TIMEOUT,//顶部重连设备超时
        TOP_RETRY_CONNECT_DOWN//顶部重连设备成功

    }

    /**
     * Created and started in init, and cancelled in onDismiss. It stays nullable only because it
     * is assigned inside init.
     */
    private var translateY: ObjectAnimator? = null

    /**
     * Bound in init before setStatus runs, because every setStatus branch writes to these views.
     */
    private lateinit var ivBack: ImageView
    private lateinit var ivReset: ImageView
    private lateinit var ivNext: ImageView
    private lateinit var ivPre: ImageView
    private lateinit var ivTips: ImageView
    private lateinit var ivArrow: ImageView
    private lateinit var circleProgressView: CircleProgressView

    init {
        setContentView(R.layout.dialog_jcbp_ble)

        ivBack = findViewById(R.id.iv_jcbp_back)
        ivReset = findViewById(R.id.iv_jcbp_reset)
        ivNext = findViewById(R.id.iv_jcbp_next)
        ivPre = findViewById(R.id.iv_jcbp_pre)
        ivTips = findViewById(R.id.iv_ble_tips)
        ivArrow = findViewById(R.id.iv_ble_arrow)
        circleProgressView = findViewById(R.id.cpv)

        // The arrow moves from -50 to 0 px in 600 ms and then reverses, so one full bob takes 1200
        // ms and repeats without end. It keeps running even while setStatus has the arrow
        // INVISIBLE.
        translateY = ObjectAnimator.ofFloat(ivArrow, "translationY", -50f, 0f).also {
            it.duration = 600L
            it.repeatCount = ObjectAnimator.INFINITE
            it.repeatMode = ObjectAnimator.REVERSE
            it.start()
        }

        // Back is the only button that passes no status.
        ivBack.setOnClickListener {
            onStatusChange.dialogOnBack()
        }

        ivNext.setOnClickListener {
            onStatusChange.dialogOnNext(getStatus())
        }

        // Does nothing in the four *_CONNECTING states. In the other eight states it forwards the
        // current status to dialogOnReset.
        ivReset.setOnClickListener {
            when (getStatus()) {
                Status.BOTTOM_CONNECTING -> {
                }
                Status.BOTTOM_CONNECT_TIMEOUT -> {
                    onStatusChange.dialogOnReset(getStatus())
                }
                Status.BOTTOM_CONNECT_DOWN -> {
                    onStatusChange.dialogOnReset(getStatus())
                }
                Status.BOTTOM_RETRY_CONNECTING -> {

                }
                Status.BOTTOM_RETRY_CONNECT_TIMEOUT -> {
                    onStatusChange.dialogOnReset(getStatus())
                }
                Status.BOTTOM_RETRY_CONNECT_DOWN -> {
                    onStatusChange.dialogOnReset(getStatus())
                }
                Status.TOP_CONNECTING -> {

                }
                Status.TOP_CONNECT_TIMEOUT -> {
                    onStatusChange.dialogOnReset(getStatus())
                }
                Status.TOP_CONNECT_DOWN -> {
                    onStatusChange.dialogOnReset(getStatus())
                }
                Status.TOP_RETRY_CONNECTING -> {

                }
                Status.TOP_RETRY_CONNECT_TIMEOUT -> {
                    onStatusChange.dialogOnReset(getStatus())
                }
                Status.TOP_RETRY_CONNECT_DOWN -> {
                    onStatusChange.dialogOnReset(getStatus())
                }
            }
        }

        ivPre.setOnClickListener {
            onStatusChange.dialogOnPre(getStatus())
        }

        // Must come last, after the views are bound and the animator exists.
        setStatus(status)
    }

    /**
     * Cancels the endless arrow animation when the popup goes away, so it does not keep running
     * after that.
     */
    override fun onDismiss() {
        super.onDismiss()
        translateY?.cancel()
    }

    /**
     * Reports the back key as handled without dismissing. Leaving is left to the caller through
     * the back image's dialogOnBack.
     */
    override fun onBackPressed(): Boolean {
        return true
    }

    /**
     * Called by every *_CONNECTING branch of setStatus. The timeout branches neither start nor
     * stop it.
     */
    fun showScanAnim() {

        circleProgressView.showAnimation(1000, 10500)

    }

    /**
     * Called by every *_DOWN branch of setStatus and by dismiss.
     */
    fun stopScanAnim() {

        circleProgressView.endAnimator()

    }

    fun getStatus() = status

    /**
     * The listener is notified before any view changes. Reset is GONE while connecting and VISIBLE
     * otherwise. The arrow is VISIBLE while connecting or timed out, and INVISIBLE (keeping its
     * space) once done. Previous is shown only in TOP_CONNECTING, TOP_CONNECT_TIMEOUT and
     * TOP_CONNECT_DOWN. Only the done states set the next image, so other states hide the button
     * and leave its old image in place. For example, BOTTOM_CONNECT_DOWN shows next with
     * jcbp_ble_next and hides previous, while TOP_CONNECT_DOWN shows reset, previous and next,
     * with next showing jcbp_ble_done.
     */
    fun setStatus(status: Status) {
        this.status = status
        onStatusChange.dialogOnStatus(status)
        when (status) {
            // The only done state that shows the next image rather than the done image, so next
            // leads on to the top device here.
            Status.BOTTOM_CONNECT_DOWN -> {
                ivTips.setImageResource(R.drawable.jcbp_ble_bottom_box)
                ivNext.setImageResource(R.drawable.jcbp_ble_next)

                ivReset.visibility = View.VISIBLE
                ivPre.visibility = View.GONE
                ivNext.visibility = View.VISIBLE

                ivArrow.visibility = View.INVISIBLE

                stopScanAnim()
            }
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
            Status.BOTTOM_RETRY_CONNECT_DOWN -> {
                ivTips.setImageResource(R.drawable.jcbp_ble_bottom_box)
                ivNext.setImageResource(R.drawable.jcbp_ble_done)

                ivReset.visibility = View.VISIBLE
                ivPre.visibility = View.GONE
                ivNext.visibility = View.VISIBLE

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
            // The only done state that also shows previous, so the user can go back to the bottom
            // step.
            Status.TOP_CONNECT_DOWN -> {
                ivTips.setImageResource(R.drawable.jcbp_ble_top_box)
                ivNext.setImageResource(R.drawable.jcbp_ble_done)

                ivReset.visibility = View.VISIBLE
                ivPre.visibility = View.VISIBLE
                ivNext.visibility = View.VISIBLE

                ivArrow.visibility = View.INVISIBLE
                stopScanAnim()
            }
            Status.TOP_CONNECTING -> {
                showScanAnim()
                ivTips.setImageResource(R.drawable.jcbp_ble_top_box)

                ivReset.visibility = View.GONE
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
            Status.TOP_RETRY_CONNECT_DOWN -> {
                ivTips.setImageResource(R.drawable.jcbp_ble_top_box)
                ivNext.setImageResource(R.drawable.jcbp_ble_done)

                ivReset.visibility = View.VISIBLE
                ivPre.visibility = View.GONE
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
        }
    }

    /**
     * Stops the scan animation before the base class dismisses the popup.
     */
    override fun dismiss() {
        stopScanAnim()
        super.dismiss()
    }

    /**
     * Each callback receives the status stored at the moment of the click. The dialog never
     * changes its own status in response, so transitions belong to the implementer.
     */
    interface OnStatusChange {

        fun dialogOnStatus(status: Status)

        fun dialogOnBack()

        fun dialogOnPre(status: Status)

        fun dialogOnNext(status: Status)

        fun dialogOnReset(status: Status)
    }

    companion object {
        private const val TAG = "JcbpBleConnectDialog"
    }

}
