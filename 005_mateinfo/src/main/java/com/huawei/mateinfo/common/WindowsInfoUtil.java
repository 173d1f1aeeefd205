/*
 * Reports memory in MB and disk space in GB, using one shared OSHI SystemInfo for memory and
 * java.io.File for disk, plus CPU load as a whole percent. All divisions are integer divisions and
 * truncate.
 */
package com.huawei.mateinfo.common;

import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;

import java.io.File;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.GlobalMemory;

public class WindowsInfoUtil {
    private final static int BYTETOMB = 1024*1024;

    /**
     * 1024*1024*1024 is 1073741824, which still fits in an int.
     */
    private final static int BYTETOGB = 1024*1024*1024;

    private static SystemInfo systemInfo = new SystemInfo();

    public static long getTotalMemory() {
        GlobalMemory memory = systemInfo.getHardware().getMemory();
        long totalMemory = memory.getTotal();
        // A machine with 16 GiB has 17179869184 bytes, which gives 16384.
        return totalMemory / BYTETOMB;

    }

    public static long getFreeMemory() {
        GlobalMemory memory = systemInfo.getHardware().getMemory();
        long acaliableByte = memory.getAvailable();
        return acaliableByte / BYTETOMB;
    }

    public static long getUsedMemory() {
        // Total and available memory are read in separate calls, so the difference mixes two
        // moments.
        return WindowsInfoUtil.getTotalMemory() - WindowsInfoUtil.getFreeMemory();
    }

    public static long getFreeDisk() {
        // Measures the volume holding the working directory, and returns 0 when that directory
        // does not exist.
        File currentDir = CommonFileTool.newFile("./");
        long freeDisk = 0L;
        if (currentDir.exists()) {
            freeDisk = currentDir.getFreeSpace() / BYTETOGB;
        }
        return freeDisk;
    }

    public static long getUsedDisk() {
        File currentDir = CommonFileTool.newFile("./");
        long usedDisk = 0L;
        if (currentDir.exists()) {
            long totalDisk = currentDir.getTotalSpace() / BYTETOGB;
            long freeDisk = currentDir.getFreeSpace() / BYTETOGB;
            // Each figure is truncated before the subtraction, so 100.9 GB total and 40.2 GB free
            // give 100 - 40 = 60.
            usedDisk = totalDisk - freeDisk;
        }
        return usedDisk;
    }

    public static int getCpuRatioForWindows() {
        CentralProcessor processor = systemInfo.getHardware().getProcessor();
        double cpuUsage = processor.getSystemCpuLoadBetweenTicks();
        // A load fraction of 0.237 becomes 23, because the cast truncates.
        return (int)(cpuUsage * 100);
    }
}
