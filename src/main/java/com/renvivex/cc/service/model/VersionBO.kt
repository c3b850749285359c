/*
 * A version string and its list of update-content lines, serializable.
 */
package com.renvivex.cc.service.model

import java.io.Serializable

data class VersionBO(
    /**
     * 该版本的版本号
     */
    val version: String,
    /**
     * 该版本包含的更新内容
     */
    val upgradeContent: List<String>
): Serializable
