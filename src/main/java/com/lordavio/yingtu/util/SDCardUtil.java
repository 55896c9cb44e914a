/*
 * Checks external storage before captures: one method reports whether it is mounted, and the other
 * gives its free space in whole megabytes so callers can compare it with PIC_MIN_MEM_SPACE.
 */
package com.lordavio.yingtu.util;

import android.os.Environment;
import android.os.StatFs;

public class SDCardUtil {

    // SDCard参数
    public static int PIC_MIN_MEM_SPACE = 20; // 20M
    /**
     * 判断SDCard是否可用
     * @return true:可用, false:不可用
     */
    public static boolean isSDCardUseable() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 获取SDCard剩余空间
     * @return SDCard剩余空间大小, 单位M
     */
    public static long getSDCardRemainSize() {
        StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = sf.getBlockSizeLong();
        long blockCount = sf.getAvailableBlocksLong();
        long availableSpare = blockCount * blockSize;
        // Both divisions floor, so 20,971,519 free bytes reports 19 and fails a check against 20.
        return (availableSpare / 1024) / 1024;
    }
}
