package app.util;

import android.os.Environment;

import java.io.File;

/**
 * The app's output folder on shared storage, where its PDF reports are written.
 */
public class FileUtils {

    public static File getDirectory(String appName) {
        File dir = new File(Environment.getExternalStorageDirectory(), appName);
        dir.mkdirs();
        return dir;
    }
}
