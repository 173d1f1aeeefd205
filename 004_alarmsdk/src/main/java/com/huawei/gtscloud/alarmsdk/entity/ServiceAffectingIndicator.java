/*
 * Three fixed values, UNKNOWN, YES and NOT, carrying no data.
 */
package com.huawei.gtscloud.alarmsdk.entity;

public enum ServiceAffectingIndicator {
  UNKNOWN, YES, NOT;

  private ServiceAffectingIndicator() {
  }
}
