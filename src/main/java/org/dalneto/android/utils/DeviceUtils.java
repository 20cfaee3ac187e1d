/*
 * Reads the device's total memory through ActivityManager and returns it in whole megabytes.
 */
package org.dalneto.android.utils;

import android.app.ActivityManager;
import android.content.Context;

public class DeviceUtils {
    public static long getTotalMemoryInMb(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // Integer division truncates: 3,221,225,472 bytes / 1,048,576 gives 3072.
        return memoryInfo.totalMem / (1024 * 1024);
    }
}
