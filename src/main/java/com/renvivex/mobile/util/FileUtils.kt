package com.renvivex.mobile.util

import java.io.File

class FileUtils {
    companion object {
        /**
         * Creates the folder, with its missing parents, when it does not exist yet. A null path
         * does nothing.
         */
        fun ensureFolderExistence(path: String?) {
            if (path == null) {
                return
            }
            val folder = File(path)
            if (!folder.isDirectory) {
                folder.mkdirs()
            }
        }
    }
}
