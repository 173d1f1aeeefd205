/*
 * Holds two int retry settings, interval and times, which can be changed after construction
 * through setters or set up through a fluent builder that passes both values to the two-argument
 * constructor.
 */
package com.huawei.gtscloud.alarmsdk.entity;

public class RetryInfo {
  private int interval;
  private int times;

  public RetryInfo(int interval, int times) {
    this.interval = interval;
    this.times = times;
  }

  public static RetryInfoBuilder builder() {
    return new RetryInfoBuilder();
  }

  public int getInterval() {
    return this.interval;
  }

  public int getTimes() {
    return this.times;
  }

  public void setInterval(int interval) {
    this.interval = interval;
  }

  public void setTimes(int times) {
    this.times = times;
  }

  /**
   * Collects interval and times through chained calls that each return this same builder, so the
   * calls can come in any order and a later call for a field overwrites an earlier one.
   */
  public static class RetryInfoBuilder {
    private int interval;
    private int times;

    RetryInfoBuilder() {
    }

    public RetryInfoBuilder interval(int interval) {
      this.interval = interval;
      return this;
    }

    public RetryInfoBuilder times(int times) {
      this.times = times;
      return this;
    }

    /**
     * A field never given to the builder reaches the object as 0, because int fields start at
     * zero; no other default is applied.
     */
    public RetryInfo build() {
      return new RetryInfo(this.interval, this.times);
    }

    public String toString() {
      return "RetryInfo.RetryInfoBuilder(interval=" + this.interval + ", times=" + this.times + ")";
    }
  }
}
