/*
 * Holds the GATT service, characteristic and descriptor UUIDs, as strings, and the one-byte
 * command codes used to talk to the devices.
 */
package com.ixtania.syrobot.data

/**
 * Each UUID uses the Bluetooth base form, 0000xxxx-0000-1000-8000-00805f9b34fb, around a 16-bit
 * short ID.
 */
const val BLE01_SERVICE_UUID_NOTIFY = "0000ffe0-0000-1000-8000-00805f9b34fb"

const val BLE01_CHARACTERISTIC_UUID_NOTIFY = "0000ffe4-0000-1000-8000-00805f9b34fb"

const val BLE01_SERVICE_UUID_WRITE = "0000ffe5-0000-1000-8000-00805f9b34fb"


const val BLE01_CHARACTERISTIC_UUID_WRITE = "0000ffe9-0000-1000-8000-00805f9b34fb"

const val CHARACTERISTIC_UUID_OTA_WRITE = "0000fff3-0000-1000-8000-00805f9b34fb"

const val CHARACTERISTIC_UUID_READ = "0000fff1-0000-1000-8000-00805f9b34fb"

const val CHARACTERISTIC_UUID_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb"

/**
 * 0x2902 is the standard Client Characteristic Configuration descriptor, written to turn
 * notifications on or off.
 */
const val CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb"

const val SERVICE_UUID_COMMUNICATION = "0000fff0-0000-1000-8000-00805f9b34fb"

const val COMMAND_VIDEO = 0x67

const val COMMAND_WRITE_MODULE = 0x50

/**
 * These are Int values. Codes of 0x80 or more become negative when turned into a Kotlin Byte: 0xa1
 * (161).toByte() is -95.
 */
const val COMMAND_UPGRADE_START = 0xa1

const val COMMAND_UPGRADE_DATA = 0xa2

const val COMMAND_UPGRADE_END= 0xa3

const val COMMAND_READ_MODULE = 0x49

const val COMMAND_READ_MODULE_BALANCE = 0x51

const val COMMAND_VOLUME = 0x93

const val COMMAND_SENSOR = 0x45

const val COMMAND_INIT = 0xaa

const val COMMAND_POWER_MODULE = 0x34

const val COMMAND_SET_VOLUME = 0x92

/**
 * Plain Int state flag.
 */
const val STATE_SCANNING = 1
