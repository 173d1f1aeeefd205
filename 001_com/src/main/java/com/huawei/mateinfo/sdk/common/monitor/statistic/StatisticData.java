package com.huawei.mateinfo.sdk.common.monitor.statistic;

import java.util.concurrent.atomic.LongAccumulator;
import java.util.concurrent.atomic.LongAdder;

/**
 * Description:
 * Statistic data of one item in the current period: count, sum, min, max and average of the
 * recorded values.
 */
public class StatisticData {
    private String name;

    private final LongAdder count = new LongAdder();

    private final LongAdder sum = new LongAdder();

    /**
     * Starts at Long.MAX_VALUE, so the first record always becomes the minimum.
     */
    private final LongAccumulator min = new LongAccumulator(Math::min, Long.MAX_VALUE);

    private final LongAccumulator max = new LongAccumulator(Math::max, Long.MIN_VALUE);

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * add one record; a null value is ignored
     *
     * @param value value
     */
    public void addRecord(Long value) {
        if (value == null) {
            return;
        }
        // The five updates are not atomic together. A concurrent reader may see count and sum from
        // slightly different moments.
        count.increment();
        // The sum wraps silently on long overflow.
        sum.add(value);
        min.accumulate(value);
        max.accumulate(value);
    }

    public long getCount() {
        return count.sum();
    }

    public long getSum() {
        return sum.sum();
    }

    public long getMin() {
        // With no records, 0 is returned, so the MAX_VALUE and MIN_VALUE start values never leak
        // out.
        return getCount() == 0 ? 0 : min.get();
    }

    public long getMax() {
        return getCount() == 0 ? 0 : max.get();
    }

    public long getAverage() {
        long total = getCount();
        // Integer division rounds toward zero. For example, records 1 and 2 give a sum of 3 and a
        // count of 2, so the average is 1.
        return total == 0 ? 0 : getSum() / total;
    }
}
