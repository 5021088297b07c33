package com.ixtania.syrobot.ble

/**
 * BLE config
 */
const val COMMAND_INIT = 0xAA // 初始化数据
const val COMMAND_SENSOR = 0x45 // 传感器数据
const val COMMAND_POWER_MODULE = 0x34 // 主板数据
const val COMMAND_VIDEO = 0x67 // 视频图像传输
const val COMMAND_READ_MODULE = 0x49 // 模块读
const val COMMAND_WRITE_MODULE = 0x50 // 模块写

/**
 * The reply code is one above the request code COMMAND_SET_VOLUME.
 */
const val COMMAND_VOLUME = 0x93 // 音量调节回复
const val COMMAND_SET_VOLUME = 0x92 // 音量调节

// 电源板读写数据
const val COMMAND_READ_MODULE_BALANCE = 'Q'.toInt() // 电源板数据读
const val COMMAND_UPGRADE_START = 0xA1 // 升级开始
const val COMMAND_UPGRADE_DATA = 0xA2 // 升级数据
const val COMMAND_UPGRADE_END = 0xA3 // 升级结束

/**
 * 16-bit short codes expanded with the Bluetooth base UUID.
 */
const val SERVICE_UUID_COMMUNICATION = "0000fff0-0000-1000-8000-00805f9b34fb"

const val CHARACTERISTIC_UUID_READ = "0000fff1-0000-1000-8000-00805f9b34fb" // read characteristic uuid , android 读取
const val CHARACTERISTIC_UUID_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb" // write characteristic uuid, android 写入
const val CHARACTERISTIC_UUID_OTA_WRITE = "0000fff3-0000-1000-8000-00805f9b34fb" // write characteristic uuid ,ota 写入
/**
 * Standard Client Characteristic Configuration descriptor. Writing it turns notifications on.
 */
const val CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb" // characteristic config uuid

// ble01
const val BLE01_SERVICE_UUID_WRITE = "0000ffe5-0000-1000-8000-00805f9b34fb"
/**
 * The write and notify characteristics sit on different services.
 */
const val BLE01_SERVICE_UUID_NOTIFY = "0000ffe0-0000-1000-8000-00805f9b34fb"

const val BLE01_CHARACTERISTIC_UUID_WRITE = "0000ffe9-0000-1000-8000-00805f9b34fb" // write
const val BLE01_CHARACTERISTIC_UUID_NOTIFY = "0000ffe4-0000-1000-8000-00805f9b34fb" // notify

const val STATE_SCANNING = 1 // 正在扫描中
