package com.huawei.us.kms.util;

import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.api.model.config.CryptoAlgConfig;
import com.huawei.us.kms.api.model.config.KeyDerivationAlgConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the algorithm whitelist once at class initialization; any failure there makes the class
 * unusable.
 */
public class KmsCoreConfigUtil {

    private static final Logger log = LoggerFactory.getLogger(KmsCoreConfigUtil.class);
    /**
     * The two-way map lets lookups go from index to xform and from xform to index. Xforms are
     * stored lower-case, so a duplicate value would replace the earlier entry.
     */
    private static final BidiMap<Integer, String> WHITE_ALGORITHM_INDEX_BIDI_MAP = new DualHashBidiMap<>();
    private static final String ALGORITHM_DEFAULT_INDEX_KEY = "algorithm.default";
    private static final CryptoAlgConfig DEFAULT_CRYPTO_ALG_CONFIG;
    private static final String ALGORITHM_INDEX_MAP_FILENAME = "/algorithm_map_config.properties";
    public static final int DEFAULT_ALGORITHM_INDEX;

    static {
        try (InputStream configStream = KmsCoreConfigUtil.class
                .getResourceAsStream(ALGORITHM_INDEX_MAP_FILENAME)) {
            Properties properties = new Properties();
            // A missing resource leaves configStream null, which fails here outside the
            // IOException handler.
            properties.load(configStream);
            DEFAULT_ALGORITHM_INDEX = Integer.parseInt(properties.getProperty(ALGORITHM_DEFAULT_INDEX_KEY));
            // The default entry is removed so the loop only parses keys whose suffix after the
            // last "." is numeric.
            properties.remove(ALGORITHM_DEFAULT_INDEX_KEY);
            Enumeration<?> propertyNames = properties.propertyNames();
            while (propertyNames.hasMoreElements()) {
                String propertyName = (String) propertyNames.nextElement();
                String propertyValue = properties.getProperty(propertyName);
                WHITE_ALGORITHM_INDEX_BIDI_MAP.put(
                        Integer.parseInt(propertyName.substring(propertyName.lastIndexOf(".") + 1)),
                        propertyValue.toLowerCase(Locale.ENGLISH));
            }
        } catch (IOException e) {
            log.error("load local esapi properties failed");
            throw new KmsException("0903");
        }
        // This must run after the map is filled, because it resolves the default index through it.
        DEFAULT_CRYPTO_ALG_CONFIG = getCryptoAlgConfigByIndex(DEFAULT_ALGORITHM_INDEX, 256);
    }

    private KmsCoreConfigUtil() {
    }

    /**
     * get default crypto algorithm config instance
     *
     * @return default crypto algorithm config
     */
    public static CryptoAlgConfig getDefaultCryptoAlgConfig() {
        return DEFAULT_CRYPTO_ALG_CONFIG;
    }

    /**
     * generate default root key config, the key material and salt are generated randomly
     *
     * @return default generated key derivation config
     */
    public static KeyDerivationAlgConfig getDefaultRootKeyConfig() {
        // The derivation algorithm name is stored as metadata. Random material and salt are 256
        // bits each.
        return KeyDerivationAlgConfig.builder()
                .derivationAlg("PBKDF2WithHmacSHA256")
                .iterationCount(10000)
                .keyLength(256)
                .keyMaterial(KmsCoreRandomUtil.generateBitsInByte(256))
                .keySalt(KmsCoreRandomUtil.generateBitsInByte(256))
                .build();
    }

    /**
     * get algorithm index from the algorithm map config by xform
     *
     * @param xform transformation of algorithm, format as algorithm/mode/padding
     * @return algorithm index
     */
    public static int getAlgIndexByXform(String xform) {
        if (StringUtils.isEmpty(xform)) {
            throw new IllegalArgumentException("xform is null");
        }
        // Matching ignores case because both sides are lower-cased.
        Integer algIndex = WHITE_ALGORITHM_INDEX_BIDI_MAP.getKey(xform.toLowerCase(Locale.ENGLISH));
        if (Objects.isNull(algIndex)) {
            throw new IllegalArgumentException(xform + " is not in the whitelist");
        }
        return algIndex;
    }

    /**
     * get xform string by algorithm index, an unmapped index 0 falls back to the default algorithm
     *
     * @param index algorithm index
     * @return xform string of index
     */
    public static String getXformByAlgIndex(int index) {
        String xform = WHITE_ALGORITHM_INDEX_BIDI_MAP.get(index);
        // Only index 0 falls back to the default; any other unmapped index returns null.
        if (index == 0 && StringUtils.isEmpty(xform)) {
            log.debug("algorithm index is not specified, try the default one");
            return WHITE_ALGORITHM_INDEX_BIDI_MAP.get(DEFAULT_ALGORITHM_INDEX);
        }
        return xform;
    }

    /**
     * generate crypto algorithm config by algorithm index and key length
     *
     * @param index  algorithm index
     * @param keyLen key length
     * @return crypto algorithm config
     */
    public static CryptoAlgConfig getCryptoAlgConfigByIndex(int index, int keyLen) {
        String[] algParams = StringUtils.split(getXformByAlgIndex(index), '/');
        // A null xform or one without exactly three parts fails with 0034.
        if (ArrayUtils.isEmpty(algParams) || algParams.length != 3) {
            throw new KmsException("0034");
        }
        return CryptoAlgConfig.builder()
                .algorithmName(algParams[0]).mode(algParams[1]).padding(algParams[2]).keyLength(keyLen).build();
    }
}
