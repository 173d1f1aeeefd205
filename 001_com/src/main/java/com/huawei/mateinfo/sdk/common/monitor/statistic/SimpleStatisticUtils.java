/*
 * Keeps in-memory statistics per named item for the current monitoring window. addRecord creates a
 * StatisticData for an unseen name and feeds each value to it, and the getters read from the same
 * map. A Timer swaps in a new empty map every five minutes, so readers see only records added
 * since the last swap.
 */
package com.huawei.mateinfo.sdk.common.monitor.statistic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description:
 * Simple Statistic Utils
 */
public final class SimpleStatisticUtils {
    private static final Timer TIMER = new Timer("delay time statistic timer");

    public static final Integer MONITOR_PERIOD_IN_MILLI_SECONDS = 5 * 60 * 1000; // 5分钟

    public static final Integer REFRESH_TASK_IN_MILLI_SECONDS = 1000 * 10; // 10秒

    /**
     * key-statistics item name, value-statistic data
     */
    private static Map<String, StatisticData> statisticsItemMap;

    static {
        // The first run comes one period after class loading, then once every period. Replacing
        // the map instead of clearing it leaves any map a caller already holds, such as one from
        // getStatisticsItemMap, untouched.
        TIMER.schedule(new TimerTask() {
            @Override
            public void run() {
                statisticsItemMap = new ConcurrentHashMap<>();
            }
        }, MONITOR_PERIOD_IN_MILLI_SECONDS, MONITOR_PERIOD_IN_MILLI_SECONDS);
        statisticsItemMap = new ConcurrentHashMap<>();
    }

    private SimpleStatisticUtils() {
        // 禁止实例化
    }

    /**
     * Creates the StatisticData on the first use of a name. Later values for that name go to the
     * same object until the next reset.
     */
    public static void addRecord(String statisticsItem, Long value) {
        StatisticData statisticData = statisticsItemMap.get(statisticsItem);
        if (null == statisticData) {
            statisticData = new StatisticData();
            statisticData.setName(statisticsItem);
            statisticsItemMap.put(statisticsItem, statisticData);
        }
        statisticData.addRecord(value);
    }

    /**
     * An unknown name yields a new empty StatisticData that is not stored in the map, so callers
     * get an object instead of null.
     */
    public static StatisticData getStatisticData(String statisticsItem) {
        StatisticData statisticData = statisticsItemMap.get(statisticsItem);
        if (null == statisticData) {
            return new StatisticData();
        }
        return statisticData;
    }

    /**
     * Scans every key; the match is case-sensitive, and an empty prefix returns all items.
     */
    public static List<StatisticData> getStatisticDataByPrefix(String statisticsItemPrefix) {
        List<StatisticData> result = new ArrayList<>();
        for (Map.Entry<String, StatisticData> entry : statisticsItemMap.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(statisticsItemPrefix)) {
                result.add(statisticsItemMap.get(key));
            }
        }
        return result;
    }

    /**
     * Returns the live map of the current window, not a copy; once a reset replaces it, it
     * receives no new records.
     */
    public static Map<String, StatisticData> getStatisticsItemMap() {
        return statisticsItemMap;
    }
}
