/*
 * Sends a data encryption key to the resolver registered for its concrete class and returns that
 * resolver's key content. The registry is filled once, in the static block, with entries for
 * DataEncKeyV1 and DataEncKeyV2.
 */
package com.huawei.us.kms.sdk.dek;

import com.huawei.us.kms.api.model.ciphertext.AbstractDataEncKey;
import com.huawei.us.kms.api.model.ciphertext.DataEncKeyV1;
import com.huawei.us.kms.api.model.ciphertext.DataEncKeyV2;
import com.huawei.us.kms.api.model.workingkey.request.WorkingKeyIdWithVersion;
import com.huawei.us.kms.api.util.GenericUtil;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class GenericDekResolver {

  private static final Map<Class<? extends AbstractDataEncKey>,
      IDataEncKeyResolver<? extends AbstractDataEncKey>> DATA_ENC_KEY_RESOLVER_MAP = new HashMap<>();

  static {
    DATA_ENC_KEY_RESOLVER_MAP.put(DataEncKeyV1.class, new DekV1Resolver());
    DATA_ENC_KEY_RESOLVER_MAP.put(DataEncKeyV2.class, new DekV2Resolver());
  }

  @SuppressWarnings({"unchecked"})
  public static <T extends AbstractDataEncKey> String getKeyContent(
      WorkingKeyIdWithVersion workingKeyIdWithVersion, T instance) {
    // The unchecked cast holds because each map entry pairs a key class with a resolver typed for
    // that same class; GenericUtil chooses the entry from the instance.
    IDataEncKeyResolver<T> iDataEncKeyResolver =
        (IDataEncKeyResolver<T>) GenericUtil.getMappedTargetByInstance(DATA_ENC_KEY_RESOLVER_MAP,
            instance);

    return iDataEncKeyResolver.getKeyContent(workingKeyIdWithVersion, instance);

  }

}
