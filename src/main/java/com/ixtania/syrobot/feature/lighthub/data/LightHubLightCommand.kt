/*
 * Parses a raw frame of at least 35 bytes into a port number, two header values and five 6-byte
 * item commands, each decoded by LightHubLightItemCommand. The top-level helpers read unsigned
 * bytes and big-endian integers. A frame of 34 bytes or fewer leaves every field at zero and every
 * item empty.
 */
package com.ixtania.syrobot.feature.lighthub.data

class LightHubLightCommand(val data: ByteArray) {

    var lightPort = 0
    var type = 0
    var count = 0
    var command1 : LightHubLightItemCommand = LightHubLightItemCommand(ByteArray(0))
    var command2 : LightHubLightItemCommand = LightHubLightItemCommand(ByteArray(0))
    var command3 : LightHubLightItemCommand = LightHubLightItemCommand(ByteArray(0))
    var command4 : LightHubLightItemCommand = LightHubLightItemCommand(ByteArray(0))
    var command5 : LightHubLightItemCommand = LightHubLightItemCommand(ByteArray(0))


    init {
        // Bytes 4 to 33 hold the items, so a size above 34 keeps every copyOfRange below in
        // bounds.
        if(data.size > 34){
            // Byte 1 maps the odd values 0x61 to 0x6b onto ports 1 to 6; any other value leaves
            // lightPort at 0.
            if(data[1].toInt() == 0x61){
                lightPort = 1
            }else  if(data[1].toInt() == 0x63){
                lightPort = 2
            }else  if(data[1].toInt() == 0x65){
                lightPort = 3
            }else  if(data[1].toInt() == 0x67){
                lightPort = 4
            }else  if(data[1].toInt() == 0x69){
                lightPort = 5
            }else  if(data[1].toInt() == 0x6b){
                lightPort = 6
            }
            type = byteToInt(data[2])
            count = byteToInt(data[3])
            // Items sit back to back at offset 4 + 6 × i, so the fifth starts at 28 and ends
            // before 34.
            command1 = LightHubLightItemCommand(data.copyOfRange(4, 4+6))
            command2 = LightHubLightItemCommand(data.copyOfRange(10, 10+6))
            command3 = LightHubLightItemCommand(data.copyOfRange(16, 16+6))
            command4 = LightHubLightItemCommand(data.copyOfRange(22, 22+6))
            command5 = LightHubLightItemCommand(data.copyOfRange(28, 28+6))

        }
    }

    override fun toString(): String {
        return "\nlightPort:$lightPort，type:$type，count:$count，\n" +
                "command1:$command1，\ncommand2:$command2，\ncommand3:$command3，\ncommand4:$command4，\ncommand5:$command5"
    }
}

// 将 4 字节大端数据解析为 Int
fun bytesToInt(data: ByteArray): Int {
    // Masking with 0xFF stops sign extension, so the bytes 0x01 0x02 0x03 0x04 give 16909060.
    return ((data[0].toInt() and 0xFF) shl 24) or
            ((data[1].toInt() and 0xFF) shl 16) or
            ((data[2].toInt() and 0xFF) shl 8) or
            (data[3].toInt() and 0xFF)
}

// 将 2 字节大端数据解析为 Int
fun byte2ToInt(data: ByteArray): Int {
    return ((data[0].toInt() and 0xFF) shl 8) or
            (data[1].toInt() and 0xFF)
}

/**
 * Returns the byte as 0 to 255, so 0xFF gives 255 instead of -1.
 */
fun byteToInt(data : Byte): Int{
    return data.toInt() and 0xFF
}
