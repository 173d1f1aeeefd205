/*
 * Groups one host string with four path strings, for inventories, metrics, threshold and threshold
 * deletion, into a mutable holder. An instance can be made empty and filled through setters, built
 * with the five-argument constructor, or made through the builder, whose build() passes its fields
 * to that constructor in declaration order. No defaults or checks are applied anywhere, so a field
 * left unset stays null and an empty string is kept as it is.
 */
package com.huawei.gtscloud.alarmsdk.entity;

public class ThresholdUrl {
  private String amsHost;
  private String inventoriesPathUrl;
  private String metricsPathUrl;
  private String thresholdPathUrl;
  private String thresholdDelPathUrl;

  /**
   * Each call returns a new builder with all five fields null, so builders are never shared
   * between callers.
   */
  public static ThresholdUrlBuilder builder() {
    return new ThresholdUrlBuilder();
  }

  public String getAmsHost() {
    return this.amsHost;
  }

  public String getInventoriesPathUrl() {
    return this.inventoriesPathUrl;
  }

  public String getMetricsPathUrl() {
    return this.metricsPathUrl;
  }

  public String getThresholdPathUrl() {
    return this.thresholdPathUrl;
  }

  public String getThresholdDelPathUrl() {
    return this.thresholdDelPathUrl;
  }

  public void setAmsHost(String amsHost) {
    this.amsHost = amsHost;
  }

  public void setInventoriesPathUrl(String inventoriesPathUrl) {
    this.inventoriesPathUrl = inventoriesPathUrl;
  }

  public void setMetricsPathUrl(String metricsPathUrl) {
    this.metricsPathUrl = metricsPathUrl;
  }

  public void setThresholdPathUrl(String thresholdPathUrl) {
    this.thresholdPathUrl = thresholdPathUrl;
  }

  public void setThresholdDelPathUrl(String thresholdDelPathUrl) {
    this.thresholdDelPathUrl = thresholdDelPathUrl;
  }

  /**
   * Leaves all five fields null; callers fill them in afterwards through the setters.
   */
  public ThresholdUrl() {
  }

  /**
   * All five parameters are Strings, so swapping two arguments still compiles but stores them in
   * the wrong fields; the order is amsHost, inventories path, metrics path, threshold path, then
   * threshold deletion path.
   */
  public ThresholdUrl(String amsHost, String inventoriesPathUrl, String metricsPathUrl, String thresholdPathUrl, String thresholdDelPathUrl) {
    this.amsHost = amsHost;
    this.inventoriesPathUrl = inventoriesPathUrl;
    this.metricsPathUrl = metricsPathUrl;
    this.thresholdPathUrl = thresholdPathUrl;
    this.thresholdDelPathUrl = thresholdDelPathUrl;
  }

  /**
   * Stores each chained value as given and returns this same builder, so a later call for the same
   * field replaces the earlier value.
   */
  public static class ThresholdUrlBuilder {
    private String amsHost;
    private String inventoriesPathUrl;
    private String metricsPathUrl;
    private String thresholdPathUrl;
    private String thresholdDelPathUrl;

    ThresholdUrlBuilder() {
    }

    public ThresholdUrlBuilder amsHost(String amsHost) {
      this.amsHost = amsHost;
      return this;
    }

    public ThresholdUrlBuilder inventoriesPathUrl(String inventoriesPathUrl) {
      this.inventoriesPathUrl = inventoriesPathUrl;
      return this;
    }

    public ThresholdUrlBuilder metricsPathUrl(String metricsPathUrl) {
      this.metricsPathUrl = metricsPathUrl;
      return this;
    }

    public ThresholdUrlBuilder thresholdPathUrl(String thresholdPathUrl) {
      this.thresholdPathUrl = thresholdPathUrl;
      return this;
    }

    public ThresholdUrlBuilder thresholdDelPathUrl(String thresholdDelPathUrl) {
      this.thresholdDelPathUrl = thresholdDelPathUrl;
      return this;
    }

    /**
     * Each call creates a new ThresholdUrl from the builder's current values, so one builder can
     * produce several objects, and later builder calls do not change objects that were already
     * built.
     */
    public ThresholdUrl build() {
      return new ThresholdUrl(this.amsHost, this.inventoriesPathUrl, this.metricsPathUrl, this.thresholdPathUrl, this.thresholdDelPathUrl);
    }

    /**
     * Renders every builder field by name, printing null for any field that was never set.
     */
    public String toString() {
      return "ThresholdUrl.ThresholdUrlBuilder(amsHost=" + this.amsHost + ", inventoriesPathUrl=" + this.inventoriesPathUrl + ", metricsPathUrl=" + this.metricsPathUrl + ", thresholdPathUrl=" + this.thresholdPathUrl + ", thresholdDelPathUrl=" + this.thresholdDelPathUrl + ")";
    }
  }
}
