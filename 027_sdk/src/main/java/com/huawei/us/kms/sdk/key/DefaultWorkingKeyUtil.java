/*
 * Keeps default working keys in memory, indexed by version, so they can be used without a KMS
 * connection. At class load, a root key and an array of wrapped working keys are read from two
 * JSON files in the directory named by XMS_WORKSPACE_DIR. rebuildDefaultWorkingKey then unwraps
 * each working key with the root key. The resulting map and the highest-version key are replaced
 * together under LOCK. getDefaultWorkingKeyOffline reads them either by explicit version or by
 * defaulting to the latest.
 */
package com.huawei.us.kms.sdk.key;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.us.common.file.UsFileLiteUtils;
import com.huawei.us.kms.adapter.KmsCoreAdapter;
import com.huawei.us.kms.api.enumeration.WorkingKeyStatusEnum;
import com.huawei.us.kms.api.model.config.CryptoAlgConfig;
import com.huawei.us.kms.api.model.workingkey.response.WorkingKeyQueryDto;
import com.huawei.us.kms.api.model.workingkey.secret.DefaultRootKey;
import com.huawei.us.kms.api.model.workingkey.secret.DefaultWorkingKey;
import com.huawei.us.kms.key.KmsCoreRootKey;
import com.huawei.us.kms.key.KmsCoreWorkingKey;
import com.huawei.us.kms.sdk.api.KmsSdkAdaptor;
import com.huawei.us.kms.util.KmsCoreConfigUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

@Slf4j
public class DefaultWorkingKeyUtil {

  private static final Object LOCK = new Object();
  private static final Map<Integer, WorkingKeyQueryDto> DEFAULT_WORKING_KEY_MAP_BY_VERSION =
      new ConcurrentHashMap<>();

  private static WorkingKeyQueryDto latestDefaultWorkingKey = null;

  static {
    loadDefaultWorkingKey();
  }

  private DefaultWorkingKeyUtil() {
  }

  /**
   * Get default working key offline (without KMS connection).
   *
   * @param version version of default working key to get
   * @return WorkingKeyQueryDto instance representing specified default working key
   */
  public static WorkingKeyQueryDto getDefaultWorkingKeyOffline(Integer version) {
    if (Objects.isNull(version)) {
      // This is null when no rebuild has succeeded, for example when the environment variable or a
      // config file was missing at class load.
      if (latestDefaultWorkingKey == null) {
        throw new IllegalStateException("fatal error: no default working key found");
      }
      log.debug("no version specified for default working key, use latest one with version: {}",
          latestDefaultWorkingKey.getVersion());
      return latestDefaultWorkingKey;
    } else {
      log.debug("try to get default working key by version: {}", version);
      // A version that is not loaded yields null rather than an exception.
      return DEFAULT_WORKING_KEY_MAP_BY_VERSION
          .get(version);
    }
  }

  /**
   * Load json configuration file of default root key and working key.
   */
  public static void loadDefaultWorkingKey() {
    String workspaceDirPath = System.getenv("XMS_WORKSPACE_DIR");
    // With the variable missing or empty, loading is skipped and any keys already loaded stay in
    // place.
    if (StringUtils.isAnyEmpty(workspaceDirPath)) {
      log.error("necessary environment key {} not found", "XMS_WORKSPACE_DIR");
      return;
    }

    try {
      String rootKeyPath = String.join(File.separator, workspaceDirPath, "xms-base.cfg");
      DefaultRootKey defaultRootKey =
          loadJsonObject(DefaultRootKey.class, UsFileLiteUtils.getFile(rootKeyPath));

      String workingKeyPath = String.join(File.separator, workspaceDirPath, "xms-default.cfg");
      DefaultWorkingKey[] defaultWorkingKeys =
          loadJsonObject(DefaultWorkingKey[].class, UsFileLiteUtils.getFile(workingKeyPath));

      rebuildDefaultWorkingKey(defaultRootKey, defaultWorkingKeys);

    } catch (IOException e) {
      // Read and parse failures are only logged, so lookups keep seeing the previously loaded
      // keys, or none.
      log.error("load default working key failed", e);
    }

  }

  public static void rebuildDefaultWorkingKey(DefaultRootKey defaultRootKey,
      DefaultWorkingKey[] defaultWorkingKeys) {

    // Empty input returns before the shared map is touched, so an earlier set of keys is not
    // wiped.
    if (Objects.isNull(defaultRootKey) || ArrayUtils.isEmpty(defaultWorkingKeys)) {
      log.error("default root key or working keys are empty");
      return;
    }

    CryptoAlgConfig cryptoAlgConfig = KmsCoreConfigUtil.getDefaultCryptoAlgConfig();

    KmsCoreRootKey kmsCoreRootKey =
        KmsCoreAdapter.convertToCoreRootKey(
            KmsSdkAdaptor.convertToRootKey(defaultRootKey));

    // Tracks the highest version seen; versions 1, 3, 2 leave 3. Because tracking starts at 0, if
    // every version is at or below 0, the latest key is whatever is stored under 0, possibly null.
    int latestVersion = 0;
    HashMap<Integer, WorkingKeyQueryDto> defaultWorkingKeyMap = new HashMap<>(10);
    for (DefaultWorkingKey defaultWorkingKeyEle : defaultWorkingKeys) {

      // Each wrapped key content is unwrapped under the root key with the default algorithm
      // config, and the raw encoded secret bytes go into the DTO.
      byte[] keyBytes = new KmsCoreWorkingKey(
          cryptoAlgConfig,
          WorkingKeyStatusEnum.FULL_ACTIVE,
          kmsCoreRootKey,
          defaultWorkingKeyEle.getKeyContent()).getSecretKey().getEncoded();

      WorkingKeyQueryDto workingKeyQueryDto =
          KmsSdkAdaptor.convertToWorkingKeyQueryDto(defaultWorkingKeyEle, keyBytes);
      workingKeyQueryDto.setAlgorithmName(cryptoAlgConfig.getAlgorithmName());
      workingKeyQueryDto.setAlgorithmMode(cryptoAlgConfig.getMode());
      workingKeyQueryDto.setAlgorithmPadding(cryptoAlgConfig.getPadding());

      // A duplicate version replaces the earlier entry, so the last one in the file wins.
      defaultWorkingKeyMap.put(defaultWorkingKeyEle.getVersion(), workingKeyQueryDto);

      if (latestVersion < workingKeyQueryDto.getVersion()) {
        latestVersion = workingKeyQueryDto.getVersion();
      }
    }

    // refresh working keys map and latest working key
    synchronized (LOCK) {
      // The new map is fully built before this point. The clear, the refill and the latest-key
      // update happen under LOCK, so two rebuilds cannot interleave their writes.
      DEFAULT_WORKING_KEY_MAP_BY_VERSION.clear();
      DEFAULT_WORKING_KEY_MAP_BY_VERSION.putAll(defaultWorkingKeyMap);
      latestDefaultWorkingKey = defaultWorkingKeyMap.get(latestVersion);
    }
  }

  /**
   * A new Jackson ObjectMapper on each call maps the file's JSON into the requested type,
   * including array types such as DefaultWorkingKey[].
   */
  private static <T> T loadJsonObject(Class<T> tClass, File file) throws IOException {
    ObjectMapper objectMapper = new ObjectMapper();
    return objectMapper.readValue(file, tClass);
  }

}
