/*
 * Serializable version record whose minimum version and force-upgrade flag alone may be null.
 */
package com.renvivex.cc.repository.model

import java.io.Serializable

data class VersionBO(
    val version: String,
    val minAvailableVersion: String?,
    val isForceUpgrade: Boolean?,
    val upgradeContent: List<String>
) : Serializable
