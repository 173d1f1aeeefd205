package com.huawei.security.checkengine.bean;

/**
 * Description: 递增的 ID 序列
 */
public final class IdentifierSequence {
    private int counter = 0;

    /**
     * Returns the next value and increments the internal state.
     *
     * @return the next value
     */
    public int nextValue() {
        // Returns the value and then increments it: a fresh sequence yields 0, 1, 2, and so on.
        return counter++;
    }
}
