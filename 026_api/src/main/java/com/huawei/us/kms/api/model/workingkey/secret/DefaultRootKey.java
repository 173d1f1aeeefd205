/*
 * Immutable value holding the inputs for deriving a root key: algorithm, iteration count, key
 * length, material and salt. It is built through the Lombok builder on the public constructor and
 * compared on all five fields.
 */
package com.huawei.us.kms.api.model.workingkey.secret;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * No field is marked for inclusion, so toString prints no field values, material and salt
 * included.
 */
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode
@Getter
public final class DefaultRootKey {

  /**
   * 密钥派生算法
   */
  private final String derivationAlgorithm;

  /**
   * 密钥迭代次数
   */
  private final Integer iterationCount;

  /**
   * 密钥长度
   */
  private final Integer keyLength;

  /**
   * 密钥内容
   */
  private final String keyMaterial;

  /**
   * 密钥盐
   */
  private final String keySalt;

  @lombok.Builder
  public DefaultRootKey(final String derivationAlgorithm,
                           final Integer iterationCount, final Integer keyLength,
                           final String keyMaterial, final String keySalt) {
    this.derivationAlgorithm = derivationAlgorithm;
    this.iterationCount = iterationCount;
    this.keyLength = keyLength;
    this.keyMaterial = keyMaterial;
    this.keySalt = keySalt;
  }

  /**
   * Leaves every field null, since each final field must be assigned in every constructor.
   */
  private DefaultRootKey() {
    derivationAlgorithm = null;
    iterationCount = null;
    keyLength = null;
    keyMaterial = null;
    keySalt = null;
  }

}
