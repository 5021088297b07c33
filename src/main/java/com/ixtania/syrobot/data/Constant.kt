/*
 * Collects app-wide constants: string keys, numeric suit-type codes, expected Bluetooth device
 * names, paging and timeout sizes, event IDs, namespaced setting keys and a log tag.
 */
package com.ixtania.syrobot.data

const val SECRETKEY = "YOUR_SECRET_KEY"

const val APIKEY = "YOUR_API_KEY"

/**
 * Lowercase key strings, unlike DEVICE_ID just below, whose key is uppercase.
 */
const val SUIT_TYPE = "suitType"

const val SUIT_ID = "suitId"

const val OTA_VER = "ota_ver"

const val TOKEN = "token"

const val IGNORE_APP_VERSION ="ignoreAppVersion"

const val IS_FIRST = "isFirst"

const val DEVICE_ID = "DEVICE_ID"

/**
 * Number of items requested per page.
 */
const val PAGE_SIZE = 10

/**
 * Declared as Long so it can be passed where a Long timeout is expected. The unit depends on the
 * caller.
 */
const val HTTP_TIME_OUT = 10L

/**
 * Suit-type codes take the values 0–13, 20 and 21. This constant takes 8, so no two suit types
 * share a code.
 */
const val SUIT_TYPE_BATTERY_CLAAS = 8

//0=建（中低阶都用这版本）
const val SUIT_TYPE_MIDDLE_RANK = 0

//1=双电机（中低阶都用这版本）
const val SUIT_TYPE_DOUBLE_MOTOR = 1

//2=蓝牙电池盒子 & CaDA U8--A9675F
const val SUIT_TYPE_BATTERY_BOX = 2

//3=CaDA CW
const val SUIT_TYPE_BATTERY_JCBP = 3

//4=画图机器人
const val SUIT_TYPE_DRAW_BOT = 4

//5=ble01
const val SUIT_TYPE_BLE01 = 5

//6=ble02
const val SUIT_TYPE_BLE02 = 6

//7=教育画图机器人
const val SUIT_TYPE_DRAW_BOT_EDU = 7

//9=CadaU9   -ECW0511-ECW0510-
const val SUIT_TYPE_U9 = 9

//10=超智全（不分套是三星还是小米都是这版本）
const val SUIT_TYPE_SMART_U9 = 10

//11=CaDAU9-双电机
const val SUIT_TYPE_DOUBLE_MOTOR_HW = 11

//12=通用版本
const val SUIT_TYPE_SMART_ALL = 12

//13=无刷高亮双电机typec(使用hw)
const val SUIT_TYPE_DOUBLE_MOTOR_TC = 13

//20:照明灯
const val SUIT_TYPE_LIGHT_HUB = 20

//21:u8外壳A9675F
const val SUIT_TYPE_U8 = 21


const val BLU_MAC = "blu_mac"


/**
 * Names to compare with advertised device names. They are case-sensitive.
 */
const val BLE_NAME_DOUBLE_MOTOR = "CaDA PAIR"

const val BLE_NAME_BOX_JCBP = "CaDA BLE"

const val BLE_NAME_DOUBLE_MOTOR_HW =  "Hi-CaDA_PAIR"

const val BLE_NAME_DRAW_BOT = "CaDA Draw"

const val BLE_NAME_MIDDLE_RANK = "CaDA Hub"

const val BLE_NAME_DRAW_BOT_EDU = "CaDA Kid"

const val BLE_NAME_BLE_X = "CaDA-"

/**
 * Differs from BLE_NAME_BLE_X only in letter case, so a case-sensitive match needs both.
 */
const val BLE_NAME_BLE_X1 = "CADA-"

const val BLE_NAME_LIGHT_HUB = "CaDA L Hub"

const val BLE_NAME_DOUBLE_MOTOR_TYPE_C = "CaDA P TC"

/**
 * Stored as a String, not a number, so it must be compared as text.
 */
const val TOURIST_USERID = "888888"

/**
 * Event IDs are the strings "1" and "2", so they are compared with equals, not as numbers.
 */
const val EVENT_UPDATE_USERINFO = "2"

const val EVENT_REFRESH_LANGUAGE = "1"


/**
 * These setting keys share a package-style prefix, which keeps them apart from the short keys
 * above.
 */
const val LANGUAGE = "com.miveria.base.LANGUAGE"

const val SHAKE_SETTING_JSON = "com.miveria.base.SHAKE_SETTING_JSON"

const val VOICE_SETTING_JSON = "com.miveria.base.VOICE_SETTING_JSON"

const val AREA = "com.miveria.base.AREA"

const val BALANCE_SETTING_JSON = "com.miveria.base.BALANCE_SETTING_JSON"

const val CONTROL_SETTING_JSON = "com.miveria.base.CONTROL_SETTING_JSON"

const val CONTROL_OPERSATION_SETTING = "com.miveria.base.CONTROL_OPERSATION_SETTING"

const val LOG_TAG = "DEV"
