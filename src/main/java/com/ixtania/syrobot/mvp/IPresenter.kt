package com.ixtania.syrobot.mvp

/**
 * IPresenter.
 */

interface IPresenter
