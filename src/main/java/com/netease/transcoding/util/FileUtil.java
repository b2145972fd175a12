/*
 * Creates a chain of directories, one per slash-terminated segment of a relative path, by making
 * the first segment and recursing on the rest.
 */
package com.netease.transcoding.util;

import java.io.File;

public final class FileUtil {
    public static boolean createDirectories(File parent, String path) {
        int slashPos = path.indexOf('/');
        if (slashPos == -1) {
            return false;
        } else if (slashPos == 0) {
            // A single leading slash is dropped. If the rest contains no slash, false is returned.
            path = path.substring(1, path.length());
            slashPos = path.indexOf('/');
            if (slashPos == -1) {
                return false;
            }
        }

        String name;
        name = path.substring(0, slashPos);

        File file;
        if (null == parent) {
            file = new File(name);
        } else {
            file = new File(parent.getPath() + "/" + name);
        }


        if (file.exists() || file.mkdir()) {
            // Only segments followed by a slash are made: "a/b/c" creates a and b but not c. The
            // recursive result is ignored, so true reflects only the first directory.
            if (slashPos < path.length() - 1) {
                createDirectories(file, path.substring(slashPos + 1, path.length()));
            }
        } else {
            return false;
        }

        return true;
    }
}
