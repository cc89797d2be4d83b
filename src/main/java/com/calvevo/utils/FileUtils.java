/*
 * Static path helpers: one checks whether a file exists, and one extracts the last path segment as
 * a file name.
 */
package com.calvevo.utils;

import java.io.File;

public class FileUtils {

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    public static String getFileName(String filePath) {
        String fileName = filePath;

        // keep only the part after the last slash
        int idx = filePath.toString().lastIndexOf('/');
        // "/a/b.json" gives "b.json", and a path with no slash is kept whole.
        if (idx >= 0)
            fileName = filePath.toString().substring(idx + 1);

        // A trailing slash leaves an empty name, so "dir/" is returned unchanged.
        if (fileName.equals(""))
            fileName = filePath;

        return fileName;
    }
}
