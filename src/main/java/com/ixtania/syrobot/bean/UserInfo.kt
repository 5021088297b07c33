/*
 * Holds one user's account and profile fields and turns two of them into display text: the sex
 * code becomes a localized label from the app's string resources, and the birthday is cut to its
 * first ten characters.
 */
package com.ixtania.syrobot.bean

import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseApp

data class UserInfo(

    //用户ID
    val userId: String,
    //用户手机号码
    val userMobile: String? = "",
    // 用户token
    val userToken: String,

    //用户生日
    var birthday: String? = "",
    //用户昵称
    var nickName: String? = "",
    //用户实名
    var realName: String? = "",
    //用户头像
    var userPic: String? = "",
    //用户邮箱
    var userEmail: String? = "",
    //用户性别
    var sex: String? = "",
    //设备 token
    var deviceToken: String? = "",
    //被邀请码
    var invitationCode: String? = "",
    //我的邀请码
    var myInvitationCode: String? = "",
    //个人协议URL
    var agreementUrl: String? = "",
    //设备ID
    var deviceId: String? = ""
){
    fun sexString(): String {
        // "1" and "2" get their own labels, while "0", null or any other value gets the unknown
        // label.
        when (sex) {
            "1" -> {
                return BaseApp.instance.getString(R.string.sex_gg)
            }
            "2" -> {
                return BaseApp.instance.getString(R.string.sex_mm)
            }
            "0" -> {
                return BaseApp.instance.getString(R.string.sex_unknown)
            }
        }

        return BaseApp.instance.getString(R.string.sex_unknown)
    }
    // 只保留日期部分（前 10 个字符）
    fun birthdayString(): String? {
       // A 19-character birthday keeps its first 10 characters, and null or anything of 10
       // characters or fewer is returned unchanged.
       if (birthday!=null&&birthday?.length!!>10){
           return birthday?.substring(0,10)
       }
        return birthday
    }

}
