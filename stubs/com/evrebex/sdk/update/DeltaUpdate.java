/*
 * Stand-in for the update SDK's native delta library (bspatch in a .so that can't be had here).
 * It hands the work on to the served io.sigpipe:jbsdiff, which reads and applies the same
 * bsdiff 4 patch format.
 */
package com.evrebex.sdk.update;

import io.sigpipe.jbsdiff.Patch;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DeltaUpdate {

    /**
     * Writes newPath from oldPath and the patch at patchPath.
     *
     * @return 0 on success, -1 on failure
     */
    public static int bspatch(String oldPath, String newPath, String patchPath) {
        try (OutputStream out = new FileOutputStream(newPath)) {
            Patch.patch(Files.readAllBytes(Paths.get(oldPath)), Files.readAllBytes(Paths.get(patchPath)), out);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
