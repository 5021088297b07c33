/*
 * Shows the firmware version of the connected device and checks the server for app and firmware
 * updates. Button taps in setEvent call VersionPresenter, which answers through getVersionSucceed,
 * getOtaSucceed or the error methods. otaVersion, set in onResume, is compared with the server's
 * versionNum. A newer firmware's UpdateBean is kept in updateBean until the tip dialog is
 * confirmed, and the confirm handler then picks an update dialog by the suit type stored in
 * Preference.
 */
package com.ixtania.syrobot.feature.setting

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseFragment
import com.ixtania.syrobot.bean.UpdateBean
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.data.SUIT_TYPE_BATTERY_BOX
import com.ixtania.syrobot.data.SUIT_TYPE_BATTERY_CLAAS
import com.ixtania.syrobot.data.SUIT_TYPE_BATTERY_JCBP
import com.ixtania.syrobot.data.SUIT_TYPE_DOUBLE_MOTOR
import com.ixtania.syrobot.data.SUIT_TYPE_DOUBLE_MOTOR_HW
import com.ixtania.syrobot.data.SUIT_TYPE_DOUBLE_MOTOR_TC
import com.ixtania.syrobot.data.SUIT_TYPE_DRAW_BOT
import com.ixtania.syrobot.data.SUIT_TYPE_MIDDLE_RANK
import com.ixtania.syrobot.data.SUIT_TYPE_U8
import com.ixtania.syrobot.data.SUIT_TYPE_U9
import com.ixtania.syrobot.databinding.FragmentVersionBinding
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.ext.toFFInt
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import com.ixtania.syrobot.util.common.PackageUtils
import com.ixtania.syrobot.util.common.Preference
import com.ixtania.syrobot.widget.dialog.OtaPowerTipDialog
import com.ixtania.syrobot.widget.dialog.OtaTipDialog
import com.ixtania.syrobot.widget.dialog.OtaUpdateDialog
import com.ixtania.syrobot.widget.dialog.OtaUpdateDrawDialog
import com.ixtania.syrobot.widget.dialog.OtaUpdateJvDialog
import com.ixtania.syrobot.widget.dialog.UpdateVersitionDialog
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.startActivity

class VersionFragment : BaseFragment<FragmentVersionBinding>(), VersionContract.View {
    private val mPresenter by lazy { VersionPresenter(this) }
    private lateinit var updateBean: UpdateBean
    /**
     * Device firmware version as a plain number, compared with the server's versionNum in
     * getOtaSucceed.
     */
    private var otaVersion = 10
    /**
     * Read from and written to Preference under the key suitType; it picks both the firmware type
     * requested and the update dialog shown.
     */
    private var mSuitType by Preference.int("suitType")
    private lateinit var versionDialog: UpdateVersitionDialog
    lateinit var otaDialog: OtaUpdateDialog
    lateinit var otaJVDialog: OtaUpdateJvDialog
    lateinit var otaDrawDialog: OtaUpdateDrawDialog
    lateinit var otaTipDialog: OtaTipDialog
    private lateinit var otaPowerTipDialog: OtaPowerTipDialog
    companion object {
        private const val TAG = "VersionFragment"
    }
    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentVersionBinding {
        return FragmentVersionBinding.inflate(layoutInflater)
    }
    override fun init() {
        // otaTipDialog must exist before setEvent registers its confirm listener on it.
        otaTipDialog = OtaTipDialog(requireContext())
        versionDialog = UpdateVersitionDialog(requireContext())
        otaPowerTipDialog = OtaPowerTipDialog(requireContext())

    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "setEvent: $mSuitType")
        // Drops the dots from the version string, so "1.2.3" becomes 123; for the suit type
        // checked next, this value stands until the device's reply replaces it.
        otaVersion = BleHelper.get().otaVer.replace(".", "").toInt()
        binding.txtVersion.text = BleHelper.get().otaVer //获取当前设备版本号
        if (mSuitType == SUIT_TYPE_DRAW_BOT) {
            // Type 4 devices report their version on request; read it from bytes 3 and 4
            BleHelper.get().setonReadListener(true, object : BleHelper.OnReadListener {
                override fun readData(type: Int, data: Any) {
                    data as ByteArray
                    Log.d(TAG, "readData: " + data.asList())
                    // Big-endian pair: if toFFInt gives 1 and 2, the version is 1*256+2 = 258.
                    otaVersion = data[3].toFFInt() * 256 + data[4].toFFInt()
                    requireContext().runOnUiThread {
                        binding.txtVersion.text = otaVersion.toString()
                    }
                }
            })
            // The request is written only after the listener is set, so the reply has a listener
            // waiting for it.
            BleHelper.get().write(CodeHelper.get().getDrawVersion())
        }
    }

    override fun setEvent() {
        super.setEvent()
        binding.btnAppUpdate.onClick {
            mPresenter.getVersionUpdate() //升级App
        }
        binding.btnBleUpdate.onClick {
            // This branch skips the battery check done in the other branch.
            if (mSuitType == SUIT_TYPE_DRAW_BOT) {
                if (!BleHelper.get().isCurrentDeviceOnline()) {
                    // With no device online, opens the device list flagged fromOta and stops here.
                    requireContext().startActivity<BleDevListStateActivity>("fromOta" to true)
                    Toast.makeText(requireContext(), getString(R.string.ble_connect_hint), Toast.LENGTH_SHORT).show()
                    return@onClick
                }
                // A connected device whose BLE name contains this text requests firmware type 7
                // instead of the suit type.
                if (BleHelper.get().currentDevice?.bleName?.contains("CaDA Kid") == true) {
                    mPresenter.getOtaUpdate(7)
                } else {
                    mPresenter.getOtaUpdate(mSuitType)
                }
            } else {
                if (!BleHelper.get().isCurrentDeviceOnline()) {
                    requireContext().startActivity<BleDevListStateActivity>("fromOta" to true)
                    Toast.makeText(requireContext(), getString(R.string.ble_connect_hint), Toast.LENGTH_SHORT).show()
                    return@onClick
                }
                // At 10 or below, shows the power tip and sends no request to the server.
                if (BleHelper.get().electric <= 10) {
                    otaPowerTipDialog.show()
                    return@onClick
                }
                mPresenter.getOtaUpdate(
                    when (mSuitType) {
                        SUIT_TYPE_BATTERY_JCBP, SUIT_TYPE_BATTERY_CLAAS -> 2
                        SUIT_TYPE_DOUBLE_MOTOR_HW -> 1
                        else -> mSuitType
                    }
                )
            }
        }

        otaTipDialog.setOnConfirmClickListener(object : OtaTipDialog.OnConfirmClickListener {
            override fun onConfirm() {
                otaTipDialog.dismiss()
                // updateBean was set by getOtaSucceed before the tip dialog was shown; each
                // confirm makes a new dialog, and suit types not listed here only dismiss the tip.
                when (mSuitType) {
                    SUIT_TYPE_MIDDLE_RANK -> {
                        otaDialog = OtaUpdateDialog(requireContext())
                        otaDialog.showDialog(updateBean)
                    }
                    SUIT_TYPE_DOUBLE_MOTOR, SUIT_TYPE_BATTERY_BOX, SUIT_TYPE_BATTERY_JCBP,
                    SUIT_TYPE_BATTERY_CLAAS, SUIT_TYPE_U9, SUIT_TYPE_DOUBLE_MOTOR_HW,
                    SUIT_TYPE_DOUBLE_MOTOR_TC, SUIT_TYPE_U8 -> {
                        otaJVDialog = OtaUpdateJvDialog(requireContext())
                        otaJVDialog.showDialog(updateBean)
                    }
                    SUIT_TYPE_DRAW_BOT -> {
                        otaDrawDialog = OtaUpdateDrawDialog(requireContext())
                        otaDrawDialog.showDialog(updateBean)
                    }
                }
            }

            override fun onCancel() {}
        })

    }

    override fun getVersionSucceed(bean: UpdateBean) {
        Log.d("TAG", "getVersionSucceed: $bean")
        // Compares the installed app's version code with the server's versionNum; for example, 12
        // against 13 shows the update dialog, while 13 against 13 shows the up-to-date toast.
        if (PackageUtils.getVersionCode(requireContext(), requireContext().packageName) < bean.versionNum) {
            versionDialog.showDialog(bean)
        } else {
            Toast.makeText(requireContext(), getString(R.string.update_version_hint), Toast.LENGTH_SHORT).show()
        }
    }

    override fun getVersionError(msg: String) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
    }

    override fun getOtaError(msg: String) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
    }

    override fun getOtaSucceed(bean: UpdateBean) {
        Log.d("jojo", "getOtaSucceed: otaVersion：$otaVersion,bean:$bean")
        // For this suit type the device version is not used: any server versionNum above 1000
        // offers the update.
        if (mSuitType == SUIT_TYPE_DOUBLE_MOTOR_HW) {
            if (bean.versionNum > 1000) {
                updateBean = bean
                otaTipDialog.show()
            } else {
                Toast.makeText(requireContext(), getString(R.string.update_version_hint), Toast.LENGTH_SHORT).show()
            }
        }else  if (otaVersion < bean.versionNum) {
            updateBean = bean
            otaTipDialog.show()
        } else {
            Log.d(TAG, "getOtaSucceed: ")
            Toast.makeText(requireContext(), getString(R.string.update_version_hint), Toast.LENGTH_SHORT).show()
        }
    }


}
