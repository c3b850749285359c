/*
 * Places content full screen, below the status bar, or below the navigation bar.
 */
package com.renvivex.mobile.ui

interface IDisplayContainer {

    /**
     * 内容使用全屏布局
     */
    fun contentLayoutAll()

    /**
     * 内容布局为导航栏以下
     */
    fun contentLayoutNavBottom()

    /**
     * 内容使用状态栏以下布局
     */
    fun contentLayoutStatusBarBottom()
}
