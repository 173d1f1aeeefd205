package com.huawei.gtscloud.alarmsdk.threshold;

import com.huawei.gtscloud.alarmsdk.entity.Threshold;
import com.huawei.gtscloud.alarmsdk.entity.ThresholdEnum;

/**
 * The AMSThreshold interface.
 *
 */
public interface AMSThreshold {
    /**
     * to add threshold.
     *
     * @param threshold threshold
     * @return ThresholdEnum
     */
    ThresholdEnum addThreshold(Threshold threshold);

    /**
     * to update threshold.
     *
     * @param threshold threshold
     * @return ThresholdEnum
     */
    ThresholdEnum updateThreshold(Threshold threshold);

    /**
     * get threshold list.
     *
     * @param start threshold number start
     * @param limit max number of thresholds
     * @return the list of threshold
     */
    String getThresholdList(int start, int limit);

    /**
     * to delete threshold.
     *
     * @param ruleNames rule name
     * @return ThresholdEnum
     */
    ThresholdEnum deleteThreshold(String ruleNames);
}
