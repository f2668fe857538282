package com.norredor.mobilehall.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's files: where they go, and masking of numbers shown on screen.
 */
public class FileUtil {

    /** Folder on the shared storage where the push client id is kept. */
    private static final String APP_FOLDER = "mobilehall";
    private static final String CLIENT_ID_FILE = "clientid.txt";

    /** A folder for the app's files (QR codes): on the external storage when it is mounted. */
    public static String getFileRoot(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Keeps the first {@code head} and last {@code tail} characters and masks the rest with "*",
     * e.g. ("85512345678", 3, 4) gives "855****5678". Text too short to mask comes back as it is.
     */
    public static String addPrivacy(String text, int head, int tail) {
        if (text == null || text.length() <= head + tail) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.substring(0, head));
        for (int i = head; i < text.length() - tail; i++) {
            builder.append('*');
        }
        return builder.append(text.substring(text.length() - tail)).toString();
    }

    /** Stores the push client id in the app's folder on the shared storage. */
    public static void save2File(String content) {
        if (content == null) {
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), APP_FOLDER);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, CLIENT_ID_FILE))) {
            out.write(content.getBytes("utf-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
