package com.huawei.us.common.file;

import java.util.Properties;

/**
 * Keeps the archive thresholds (zip-bomb limits such as "zipBombThresholdTotalSize" and
 * "zipBombThresholdFileCount") that the file checks hand to the check engine as overrides of its rules.
 */
public final class UsFileWsfTools {
    private static volatile Properties properties = new Properties();

    private UsFileWsfTools() {
    }

    /**
     * Sets the thresholds; a copy is kept.
     *
     * @param props the thresholds, null for none
     */
    public static void setProperties(Properties props) {
        Properties copy = new Properties();
        if (props != null) {
            copy.putAll(props);
        }
        // Publishing a fully built copy through the volatile field means readers never see a
        // half-filled map, and later changes to the caller's object do not reach the stored
        // thresholds.
        properties = copy;
    }

    /**
     * Gets a copy of the thresholds.
     *
     * @return the thresholds
     */
    public static Properties getProperties() {
        Properties copy = new Properties();
        // Callers may change the returned copy without touching the stored thresholds.
        copy.putAll(properties);
        return copy;
    }
}
