package com.ixtania.syrobot.base

/**
 * IPresenter.
 */

interface IPresenter
