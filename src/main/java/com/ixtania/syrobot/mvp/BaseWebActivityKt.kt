package com.ixtania.syrobot.mvp
