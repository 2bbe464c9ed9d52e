/*
 * Removes a file or a whole folder tree.
 */
package com.dranodor.ypyt.utils;

import java.io.File;

public class DeleteFileUtil {

    /** Deletes a file, or a folder with everything in it; false when something stays. */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles returns null for a plain file, so only folders are walked. Children go first
        // because a folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A file that is already gone counts as deleted.
        return file.delete() || !file.exists();
    }
}
