/*
 * Extracts a zip archive one entry at a time through ZipInputStream. Before writing, it checks
 * each entry's canonical target path against the destination. File data goes through one 8 KiB
 * buffer that is reused for every entry.
 */
package com.dranodor.ypyt.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Unpacks the zip file at zipPath into destDir. With isReWrite false, files already there are
     * kept; with deleteZip the zip is removed afterwards. An entry that would land outside destDir
     * fails the whole unpack. True when every entry was written.
     */
    public static boolean unZip(Context context, String zipPath, String destDir, boolean isReWrite,
                                boolean deleteZip) throws IOException {
        File dest = new File(destDir);
        // The trailing separator stops a sibling folder from passing the prefix test below:
        // /data/out2/x does not start with /data/out/.
        String base = dest.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8 * 1024];
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                // Entries written before an escaping one stay on disk, and the zip is kept, since
                // the method returns before the delete step.
                if (!file.getCanonicalPath().startsWith(base)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else if (isReWrite || !file.exists()) {
                    // Creates parent folders for entries whose directory entry is absent from the
                    // archive or comes after them.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        // The zip stream reports end of stream at the end of the current entry, so
                        // copy writes exactly this entry's bytes.
                        copy(zip, out, buffer);
                    }
                }
            }
        }
        // Reached only after every entry was handled and the stream closed; an IOException skips
        // the delete.
        if (deleteZip) {
            DeleteFileUtil.delete(zipPath);
        }
        return true;
    }

    /**
     * Writes only the n bytes each read returned, so stale buffer contents from an earlier entry
     * never leak into the output.
     */
    static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
