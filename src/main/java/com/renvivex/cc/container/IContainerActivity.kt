/*
 * Contract for container activities to report a string tag.
 */
package com.renvivex.cc.container

interface IContainerActivity {
    fun getTag(): String
}
