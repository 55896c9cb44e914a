package com.lordavio.yingtu.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EZUtils {
    /**
     * 保存抓图: writes the bitmap as a JPEG to filePath, making the missing folders first.
     */
    public static void saveCapturePictrue(String filePath, Bitmap bitmap) throws IOException {
        File file = new File(filePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }
}
