/*
 * Kinds of data change an event can report: delete, create and update.
 */
package com.huawei.mateinfo.sdk.common.event;

import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;

@CommonAPI
public enum DataChangeEventType {
  Delete,
  Create,
  Update;
}
