/*
 * Immutable working key record holding version, id, alias and content. The builder goes through
 * the required-args constructor, which takes all four fields because every field is final.
 */
package com.huawei.us.kms.api.model.workingkey.secret;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * toString omits keyContent, while equals and hashCode still compare it.
 */
@ToString(exclude = "keyContent")
@lombok.Builder
@RequiredArgsConstructor
@EqualsAndHashCode
@Getter
public final class DefaultWorkingKey {

  /**
   * 版本号
   */
  private final int version;

  /**
   * 工作密钥ID
   */
  private final String id;

  /**
   * 别名
   */
  private final String alias;

  /**
   * 密钥内容
   */
  private final String keyContent;

  private DefaultWorkingKey() {
    version =0;
    id =null;
    alias=null;
    keyContent=null;
  }

}
