/*
 * Carries the settings of one threshold alarm rule: project and application, two host strings,
 * alarm text and level, the metric and how it is compared and counted, clear settings, dimensions,
 * a file path, and the string values start and limit. Five fields have defaults, which the private
 * $default$ methods supply: inventoryType "application", period 60000, statistic "average", start
 * "0" and limit "1000". The no-argument constructor and the builder apply these defaults, but the
 * all-arguments constructor does not; it stores whatever it is given, nulls included. The builder
 * collects values through chained calls, and build() fills in any defaults and hands everything to
 * the all-arguments constructor.
 */
package com.huawei.gtscloud.alarmsdk.entity;

import java.util.List;

public class Threshold {
  private String projectId;
  private String applicationName;
  private String inventoryType;
  private String iamHost;
  private String amsHost;
  private String alarmAdvice;
  private String alarmDescription;
  /**
   * Numeric fields here are boxed Integers, so they can be null; a null means the value was never
   * given, which is different from 0.
   */
  private Integer alarmLevel;
  private String alarmName;
  private String comparisonOperator;
  private Integer evaluationPeriods;
  private String metricName;
  private String namespace;
  private Integer period;
  private String statistic;
  private Integer threshold;
  private String unit;
  private String clearGenExpress;
  private Integer clearGenValue;
  /**
   * The list is stored by reference, both here and in the builder, so later changes the caller
   * makes to that list show through this object.
   */
  private List<Dimension> dimensions;
  private String crlFilePath;
  /**
   * start and limit are held as strings, not numbers, so their defaults are the texts "0" and
   * "1000".
   */
  private String start;
  private String limit;

  /**
   * Each $default$ method supplies the default for one field. Both the no-argument constructor and
   * ThresholdBuilder.build() call these methods, so changing a default here changes both paths at
   * once.
   */
  private static String $default$inventoryType() {
    return "application";
  }

  private static Integer $default$period() {
    // Integer.valueOf may hand out a fresh object for a value this large, so compare period values
    // with equals, not ==.
    return Integer.valueOf(60000);
  }

  private static String $default$statistic() {
    return "average";
  }

  private static String $default$start() {
    return "0";
  }

  private static String $default$limit() {
    return "1000";
  }

  /**
   * Each call returns a new builder with nothing set, so separate callers never share builder
   * state.
   */
  public static ThresholdBuilder builder() {
    return new ThresholdBuilder();
  }

  public String getProjectId() {
    return this.projectId;
  }

  public String getApplicationName() {
    return this.applicationName;
  }

  public String getInventoryType() {
    return this.inventoryType;
  }

  public String getIamHost() {
    return this.iamHost;
  }

  public String getAmsHost() {
    return this.amsHost;
  }

  public String getAlarmAdvice() {
    return this.alarmAdvice;
  }

  public String getAlarmDescription() {
    return this.alarmDescription;
  }

  public Integer getAlarmLevel() {
    return this.alarmLevel;
  }

  public String getAlarmName() {
    return this.alarmName;
  }

  public String getComparisonOperator() {
    return this.comparisonOperator;
  }

  public Integer getEvaluationPeriods() {
    return this.evaluationPeriods;
  }

  public String getMetricName() {
    return this.metricName;
  }

  public String getNamespace() {
    return this.namespace;
  }

  public Integer getPeriod() {
    return this.period;
  }

  public String getStatistic() {
    return this.statistic;
  }

  public Integer getThreshold() {
    return this.threshold;
  }

  public String getUnit() {
    return this.unit;
  }

  public String getClearGenExpress() {
    return this.clearGenExpress;
  }

  public Integer getClearGenValue() {
    return this.clearGenValue;
  }

  /**
   * Returns the stored list itself, not a copy, so a caller that modifies it changes this
   * Threshold.
   */
  public List<Dimension> getDimensions() {
    return this.dimensions;
  }

  public String getCrlFilePath() {
    return this.crlFilePath;
  }

  public String getStart() {
    return this.start;
  }

  public String getLimit() {
    return this.limit;
  }

  public void setProjectId(String projectId) {
    this.projectId = projectId;
  }

  public void setApplicationName(String applicationName) {
    this.applicationName = applicationName;
  }

  public void setInventoryType(String inventoryType) {
    this.inventoryType = inventoryType;
  }

  public void setIamHost(String iamHost) {
    this.iamHost = iamHost;
  }

  public void setAmsHost(String amsHost) {
    this.amsHost = amsHost;
  }

  public void setAlarmAdvice(String alarmAdvice) {
    this.alarmAdvice = alarmAdvice;
  }

  public void setAlarmDescription(String alarmDescription) {
    this.alarmDescription = alarmDescription;
  }

  public void setAlarmLevel(Integer alarmLevel) {
    this.alarmLevel = alarmLevel;
  }

  public void setAlarmName(String alarmName) {
    this.alarmName = alarmName;
  }

  public void setComparisonOperator(String comparisonOperator) {
    this.comparisonOperator = comparisonOperator;
  }

  public void setEvaluationPeriods(Integer evaluationPeriods) {
    this.evaluationPeriods = evaluationPeriods;
  }

  public void setMetricName(String metricName) {
    this.metricName = metricName;
  }

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  public void setPeriod(Integer period) {
    this.period = period;
  }

  public void setStatistic(String statistic) {
    this.statistic = statistic;
  }

  public void setThreshold(Integer threshold) {
    this.threshold = threshold;
  }

  public void setUnit(String unit) {
    this.unit = unit;
  }

  public void setClearGenExpress(String clearGenExpress) {
    this.clearGenExpress = clearGenExpress;
  }

  public void setClearGenValue(Integer clearGenValue) {
    this.clearGenValue = clearGenValue;
  }

  public void setDimensions(List<Dimension> dimensions) {
    this.dimensions = dimensions;
  }

  public void setCrlFilePath(String crlFilePath) {
    this.crlFilePath = crlFilePath;
  }

  public void setStart(String start) {
    this.start = start;
  }

  public void setLimit(String limit) {
    this.limit = limit;
  }

  /**
   * Sets only the five defaulted fields; every other field stays null until a setter is called.
   */
  public Threshold() {
    this.inventoryType = $default$inventoryType();
    this.period = $default$period();
    this.statistic = $default$statistic();
    this.start = $default$start();
    this.limit = $default$limit();
  }

  /**
   * Takes all 23 fields in declaration order and applies no defaults; for example, passing null
   * for period leaves period null rather than 60000. build() depends on this parameter order, and
   * many neighbouring parameters are Strings, so a swap would still compile but put values in the
   * wrong fields.
   */
  public Threshold(String projectId, String applicationName, String inventoryType, String iamHost, String amsHost, String alarmAdvice, String alarmDescription, Integer alarmLevel, String alarmName, String comparisonOperator, Integer evaluationPeriods, String metricName, String namespace, Integer period, String statistic, Integer threshold, String unit, String clearGenExpress, Integer clearGenValue, List<Dimension> dimensions, String crlFilePath, String start, String limit) {
    this.projectId = projectId;
    this.applicationName = applicationName;
    this.inventoryType = inventoryType;
    this.iamHost = iamHost;
    this.amsHost = amsHost;
    this.alarmAdvice = alarmAdvice;
    this.alarmDescription = alarmDescription;
    this.alarmLevel = alarmLevel;
    this.alarmName = alarmName;
    this.comparisonOperator = comparisonOperator;
    this.evaluationPeriods = evaluationPeriods;
    this.metricName = metricName;
    this.namespace = namespace;
    this.period = period;
    this.statistic = statistic;
    this.threshold = threshold;
    this.unit = unit;
    this.clearGenExpress = clearGenExpress;
    this.clearGenValue = clearGenValue;
    this.dimensions = dimensions;
    this.crlFilePath = crlFilePath;
    this.start = start;
    this.limit = limit;
  }

  /**
   * Fields without a default are kept as plain values. Each field with a default is split into a
   * $value holder and a $set flag, so that build() can tell a value that was never set from one
   * that was set.
   */
  public static class ThresholdBuilder {
    private String projectId;
    private String applicationName;
    /**
     * The flag records whether inventoryType(...) was called at all, so an explicit null stays
     * null while an untouched field gets the default; period, statistic, start and limit follow
     * the same pattern.
     */
    private boolean inventoryType$set;
    private String inventoryType$value;
    private String iamHost;
    private String amsHost;
    private String alarmAdvice;
    private String alarmDescription;
    private Integer alarmLevel;
    private String alarmName;
    private String comparisonOperator;
    private Integer evaluationPeriods;
    private String metricName;
    private String namespace;
    private boolean period$set;
    private Integer period$value;
    private boolean statistic$set;
    private String statistic$value;
    private Integer threshold;
    private String unit;
    private String clearGenExpress;
    private Integer clearGenValue;
    private List<Dimension> dimensions;
    private String crlFilePath;
    private boolean start$set;
    private String start$value;
    private boolean limit$set;
    private String limit$value;

    ThresholdBuilder() {
    }

    public Threshold.ThresholdBuilder projectId(String projectId) {
      this.projectId = projectId;
      return this;
    }

    public Threshold.ThresholdBuilder applicationName(String applicationName) {
      this.applicationName = applicationName;
      return this;
    }

    /**
     * The flag is raised even when the argument is null, so inventoryType(null) suppresses the
     * "application" default.
     */
    public Threshold.ThresholdBuilder inventoryType(String inventoryType) {
      this.inventoryType$value = inventoryType;
      this.inventoryType$set = true;
      return this;
    }

    public Threshold.ThresholdBuilder iamHost(String iamHost) {
      this.iamHost = iamHost;
      return this;
    }

    public Threshold.ThresholdBuilder amsHost(String amsHost) {
      this.amsHost = amsHost;
      return this;
    }

    public Threshold.ThresholdBuilder alarmAdvice(String alarmAdvice) {
      this.alarmAdvice = alarmAdvice;
      return this;
    }

    public Threshold.ThresholdBuilder alarmDescription(String alarmDescription) {
      this.alarmDescription = alarmDescription;
      return this;
    }

    public Threshold.ThresholdBuilder alarmLevel(Integer alarmLevel) {
      this.alarmLevel = alarmLevel;
      return this;
    }

    public Threshold.ThresholdBuilder alarmName(String alarmName) {
      this.alarmName = alarmName;
      return this;
    }

    public Threshold.ThresholdBuilder comparisonOperator(String comparisonOperator) {
      this.comparisonOperator = comparisonOperator;
      return this;
    }

    public Threshold.ThresholdBuilder evaluationPeriods(Integer evaluationPeriods) {
      this.evaluationPeriods = evaluationPeriods;
      return this;
    }

    public Threshold.ThresholdBuilder metricName(String metricName) {
      this.metricName = metricName;
      return this;
    }

    public Threshold.ThresholdBuilder namespace(String namespace) {
      this.namespace = namespace;
      return this;
    }

    /**
     * For example, period(null) followed by build() gives a Threshold whose period is null, while
     * never calling period gives 60000.
     */
    public Threshold.ThresholdBuilder period(Integer period) {
      this.period$value = period;
      this.period$set = true;
      return this;
    }

    public Threshold.ThresholdBuilder statistic(String statistic) {
      this.statistic$value = statistic;
      this.statistic$set = true;
      return this;
    }

    public Threshold.ThresholdBuilder threshold(Integer threshold) {
      this.threshold = threshold;
      return this;
    }

    public Threshold.ThresholdBuilder unit(String unit) {
      this.unit = unit;
      return this;
    }

    public Threshold.ThresholdBuilder clearGenExpress(String clearGenExpress) {
      this.clearGenExpress = clearGenExpress;
      return this;
    }

    public Threshold.ThresholdBuilder clearGenValue(Integer clearGenValue) {
      this.clearGenValue = clearGenValue;
      return this;
    }

    public Threshold.ThresholdBuilder dimensions(List<Dimension> dimensions) {
      this.dimensions = dimensions;
      return this;
    }

    public Threshold.ThresholdBuilder crlFilePath(String crlFilePath) {
      this.crlFilePath = crlFilePath;
      return this;
    }

    public Threshold.ThresholdBuilder start(String start) {
      this.start$value = start;
      this.start$set = true;
      return this;
    }

    public Threshold.ThresholdBuilder limit(String limit) {
      this.limit$value = limit;
      this.limit$set = true;
      return this;
    }

    /**
     * Resolves each defaulted field on its own: if the $set flag is false, the matching $default$
     * value is used, otherwise the stored value, even a null one. Example:
     * builder().statistic("max").build() yields statistic "max", period 60000, inventoryType
     * "application", start "0" and limit "1000". Every call creates a new Threshold, so one
     * builder can be reused, but all the results share the same dimensions list.
     */
    public Threshold build() {
      String inventoryTypeValue = this.inventoryType$value;
      // Only the flag is checked, not the value, which is why an explicitly passed null is kept.
      if (!this.inventoryType$set) {
        inventoryTypeValue = Threshold.$default$inventoryType();
      }

      Integer periodValue = this.period$value;
      if (!this.period$set) {
        periodValue = Threshold.$default$period();
      }

      String statisticValue = this.statistic$value;
      if (!this.statistic$set) {
        statisticValue = Threshold.$default$statistic();
      }

      String startValue = this.start$value;
      if (!this.start$set) {
        startValue = Threshold.$default$start();
      }

      String limitValue = this.limit$value;
      if (!this.limit$set) {
        limitValue = Threshold.$default$limit();
      }

      // The arguments must follow the constructor's parameter order exactly, using the resolved
      // local values for the five defaulted fields and the raw builder fields for the rest.
      return new Threshold(this.projectId, this.applicationName, inventoryTypeValue, this.iamHost, this.amsHost, this.alarmAdvice, this.alarmDescription, this.alarmLevel, this.alarmName, this.comparisonOperator, this.evaluationPeriods, this.metricName, this.namespace, periodValue, statisticValue, this.threshold, this.unit, this.clearGenExpress, this.clearGenValue, this.dimensions, this.crlFilePath, startValue, limitValue);
    }

    /**
     * Defaulted fields are shown by their $value holder, so an unset period prints as null here,
     * even though build() would give it 60000.
     */
    public String toString() {
      return "Threshold.ThresholdBuilder(projectId=" + this.projectId + ", applicationName=" + this.applicationName + ", inventoryType$value=" + this.inventoryType$value + ", iamHost=" + this.iamHost + ", amsHost=" + this.amsHost + ", alarmAdvice=" + this.alarmAdvice + ", alarmDescription=" + this.alarmDescription + ", alarmLevel=" + this.alarmLevel + ", alarmName=" + this.alarmName + ", comparisonOperator=" + this.comparisonOperator + ", evaluationPeriods=" + this.evaluationPeriods + ", metricName=" + this.metricName + ", namespace=" + this.namespace + ", period$value=" + this.period$value + ", statistic$value=" + this.statistic$value + ", threshold=" + this.threshold + ", unit=" + this.unit + ", clearGenExpress=" + this.clearGenExpress + ", clearGenValue=" + this.clearGenValue + ", dimensions=" + this.dimensions + ", crlFilePath=" + this.crlFilePath + ", start$value=" + this.start$value + ", limit$value=" + this.limit$value + ")";
    }
  }
}
