package com.ixtania.syrobot.ble

import com.ixtania.syrobot.ext.toHexString
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CodeHelperTest {

    @Test
    fun framesPayloadBetween33AndCcWithByteSumChecksum() {
        assertEquals("3349010100004bcc", CodeHelper.get().getPowerModule(1, 1).toHexString())
        // bytes above 0x7F are summed as signed values; only the low byte is sent
        assertEquals("33930000" + "93cc", CodeHelper.get().getVolume().toHexString())
        assertEquals("33aa0000aacc", CodeHelper.get().setInit().toHexString())
    }
}
