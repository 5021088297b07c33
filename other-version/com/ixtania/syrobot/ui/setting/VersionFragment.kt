/*
 * Shows the connected Bluetooth device's firmware version and runs the check that leads to an
 * over-the-air update. On resume it reads the version from BleHelper. For suit type 4 it asks the
 * device for its version instead. Tapping the update button checks the connection and, for most
 * suit types, the battery, then asks VersionPresenter for update info. The presenter answers
 * through getOtaSucceed or getOtaError. A newer version stores updateBean and shows otaTipDialog,
 * whose confirm handler opens the update dialog for the current suit type.
 */
package com.ixtania.syrobot.ui.setting

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import com.miveria.base.ext.onClick
import com.miveria.base.util.PackageUtils
import com.miveria.base.util.Preference
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.UpdateBean
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.ByteUtil
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.ble.search.BleDevListStateActivity
import com.ixtania.syrobot.databinding.FragmentVersionBinding
import com.ixtania.syrobot.mvp.BaseFragment
import com.ixtania.syrobot.widget.OtaPowerTipDialog
import com.ixtania.syrobot.widget.OtaTipDialog
import com.ixtania.syrobot.widget.OtaUpdateDialog
import com.ixtania.syrobot.widget.OtaUpdateDrawDialog
import com.ixtania.syrobot.widget.OtaUpdateJvDialog
import com.ixtania.syrobot.widget.UpdateVersitionDialog
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.startActivity

class VersionFragment : BaseFragment<FragmentVersionBinding>(), VersionContract.View {
    private val mPresenter: VersionPresenter by lazy { VersionPresenter(this) }
    /**
     * Stored in Preference under "suitType". Almost every branch in this fragment depends on it.
     */
    private var mSuitType: Int by Preference.int("suitType")
    /**
     * Numeric form of the device version, compared against UpdateBean.versionNum. It is recomputed
     * on every resume.
     */
    var otaVersion =10
    /**
     * Assigned only in getOtaSucceed, just before otaTipDialog is shown, so the confirm handler
     * reads a bean that is already set.
     */
    private lateinit var updateBean: UpdateBean
    lateinit var otaDialog: OtaUpdateDialog
    lateinit var otaJVDialog: OtaUpdateJvDialog
    lateinit var otaDrawDialog: OtaUpdateDrawDialog
    private lateinit var versionDialog: UpdateVersitionDialog
    lateinit var otaTipDialog : OtaTipDialog
    private lateinit var otaPowerTipDialog : OtaPowerTipDialog


    companion object{
        private const val TAG = "VersionFragment"
    }
    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentVersionBinding {
        return FragmentVersionBinding.inflate(layoutInflater)
    }

    /**
     * otaTipDialog must exist here before setEvent attaches its confirm listener, or that access
     * fails on an uninitialized lateinit.
     */
    override fun init() {
        otaTipDialog = OtaTipDialog(requireContext()!!)
        versionDialog =UpdateVersitionDialog(requireContext()!!)
        otaPowerTipDialog = OtaPowerTipDialog(requireContext()!!)
    }

    override fun onResume() {
        super.onResume()
        // Dots are stripped before parsing, so "1.0.2" becomes 102. Any other non-digit character
        // makes toInt throw.
        otaVersion = BleHelper.get().otaVer.replace(".","").toInt()
        binding.txtVersion.setText(""+BleHelper.get().otaVer)
        if (mSuitType == 4){
            // The listener is registered before the version request is written, so the device's
            // reply reaches this callback.
            BleHelper.get().setonReadListener(true, object : BleHelper.OnReadListener {
                override fun readData(type: Int, data: Any) {
                    var data= data as ByteArray
                    Log.d(TAG, "readData: ${data.asList()}")
                    // version is sent as high byte (index 3) and low byte (index 4)
                    val trueVer = (ByteUtil.byte2Int(data[3]) * 256) + ByteUtil.byte2Int(data[4])
                    // For data[3] = 1 and data[4] = 44 this gives 1*256+44 = 300. That replaces
                    // the value parsed from the version string.
                    otaVersion = trueVer
                    // The read callback updates the view through runOnUiThread rather than
                    // touching it directly.
                    requireContext().runOnUiThread {
                        binding.txtVersion.setText(otaVersion.toString())
                    }
                }
            })
            BleHelper.get().write(CodeHelper.get().getDrawVersion())
        }
    }

    override fun setEvent() {
        super.setEvent()
        binding.btnBleUpdate.onClick {
            // Suit type 4 skips the battery check. It requests update type 7 when the device name
            // contains the given text, and its own type otherwise.
            if(mSuitType == 4){
                if (BleHelper.get().currentDevice == null || BleHelper.get().currentDevice?.isDisconnected == true){
                    requireContext().startActivity<BleDevListStateActivity>()
                    Toast.makeText(requireContext(),getString(R.string.ble_connect_hint), Toast.LENGTH_SHORT).show()
                    return@onClick
                }
                if (BleHelper.get().currentDevice?.bleName?.contains("CaDA Kid") == true){
                    mPresenter.getOtaUpdate(7)
                }else{
                    mPresenter.getOtaUpdate(mSuitType)
                }
                return@onClick
            }
            if (BleHelper.get().currentDevice == null || BleHelper.get().currentDevice?.isDisconnected == true){
                requireContext().startActivity<BleDevListStateActivity>()
                Toast.makeText(requireContext(),getString(R.string.ble_connect_hint), Toast.LENGTH_SHORT).show()
                return@onClick
            }
            // At 20 or below, only the power tip is shown and no update request is made.
            if (BleHelper.get().electric <=20){
                otaPowerTipDialog.show()
            }else{
                // The requested id is remapped: suit type 3 asks for 2, 11 asks for 1, and every
                // other type passes through unchanged.
                mPresenter.getOtaUpdate(when(mSuitType){
                    3 -> 2
                    11 -> 1
                    else -> {mSuitType}
                })
            }
        }
        otaTipDialog.setOnConfirmClickListener(object : OtaTipDialog.OnConfirmClickListener{
            override fun onConfirm() {
                otaTipDialog.dismiss()
                // The dialog is picked by the stored suit type, not the remapped request id, and a
                // new instance is built on each confirm. Types 1, 2, 3 and 11 share the Jv dialog,
                // and any unlisted type does nothing.
                when(mSuitType){
                    0 ->{
                        otaDialog =OtaUpdateDialog(requireContext()!!)
                        otaDialog.showDialog(updateBean)
                    }
                    1,11 ->{
                        otaJVDialog =OtaUpdateJvDialog(requireContext()!!)
                        otaJVDialog.showDialog(updateBean)
                    }
                    2,3 ->{
                        otaJVDialog =OtaUpdateJvDialog(requireContext()!!)
                        otaJVDialog.showDialog(updateBean)
                    }
                    4 ->{
                        otaDrawDialog =OtaUpdateDrawDialog(requireContext()!!)
                        otaDrawDialog.showDialog(updateBean)
                    }
                    else -> {

                    }
                }
            }

        })
    }

    override fun getVersionSucceed(bean: UpdateBean) {
        Log.d("TAG", "getVersionSucceed: ${bean}")
        // Compares the installed app's version code with versionNum. For example, 5 < 6 shows the
        // app update dialog.
        if (PackageUtils.getVersionCode(requireContext(),requireContext().packageName) < bean.versionNum){
            versionDialog.showDialog(bean)
        }else{
            Toast.makeText(requireContext(),getString(R.string.update_version_hint), Toast.LENGTH_SHORT).show()
        }
    }

    override fun getVersionError(msg: String) {
        Toast.makeText(requireContext(),msg, Toast.LENGTH_SHORT).show()
    }

    override fun getOtaError(msg: String) {
        Toast.makeText(requireContext(),msg, Toast.LENGTH_SHORT).show()
    }

    override fun getOtaSucceed(bean: UpdateBean) {
        Log.d("jojo", "getOtaSucceed: otaVersion：$otaVersion,bean:$bean")
        // Suit type 11 ignores the device version and offers the update only when versionNum
        // exceeds 1000.
        if (mSuitType == 11){
            if (bean.versionNum > 1000){
                updateBean =bean
                otaTipDialog.show()
            }else{
                Toast.makeText(requireContext(),getString(R.string.update_version_hint), Toast.LENGTH_SHORT).show()
            }
        }else{
            // Other types compare with the device version. For example, otaVersion 102 against
            // versionNum 103 stores the bean and shows the tip.
            if (otaVersion < bean.versionNum){
                updateBean =bean
                otaTipDialog.show()
            }else{
                Toast.makeText(requireContext(),getString(R.string.update_version_hint), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
