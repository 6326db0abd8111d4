/*
 * Exposes FileBase.getFileName(File) as a public static method and delegates to it unchanged.
 */
package app.storage;

import java.io.File;

public abstract class FileNameUtil extends FileBase {
    public static String getFileName(File file) {
        return FileBase.getFileName(file);
    }
}
