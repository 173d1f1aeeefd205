package com.huawei.us.kms.sdk;

import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.api.model.ciphertext.CipherTextV2Extended;
import com.huawei.us.kms.api.model.dataenckey.derivedkey.request.WorkingKeyIdWithKeyLen;
import com.huawei.us.kms.api.model.dataenckey.derivedkey.response.DerivedKeyDto;
import com.huawei.us.kms.api.model.workingkey.crypto.request.ToEncryptByWorkingKeyRequest;
import com.huawei.us.kms.api.model.workingkey.request.WorkingKeyIdWithVersion;
import com.huawei.us.kms.api.model.workingkey.response.WorkingKeyQueryDto;
import com.huawei.us.kms.convertor.GeneralCipherTextConverter;
import com.huawei.us.kms.sdk.api.DataEncryptionKeyObj;
import com.huawei.us.kms.sdk.api.KmsSdkAdaptor;
import com.huawei.us.kms.sdk.api.WorkingKeyContent;
import com.huawei.us.kms.sdk.api.WorkingKeyObject;
import com.huawei.us.kms.sdk.common.HmacAlgNameEnum;
import com.huawei.us.kms.sdk.common.KmsSdkConst;
import com.huawei.us.kms.sdk.common.SymAlgNameEnum;
import com.huawei.us.kms.sdk.crypto.KmsSdkEncryptor;
import com.huawei.us.kms.sdk.crypto.KmsSdkOwf;
import com.huawei.us.kms.sdk.crypto.ciphertextv2extended.SdkEncryptorByDekV1Impl;
import com.huawei.us.kms.sdk.crypto.ciphertextv2extended.SdkEncryptorByDekV2Impl;
import com.huawei.us.kms.sdk.scheduler.KmsWorkingKeyUpdateChecker;
import com.huawei.us.kms.sdk.service.handler.DekHandler;
import com.huawei.us.kms.sdk.service.handler.WorkingKeyHandler;
import com.huawei.us.kms.util.EncoderUtil;
import com.huawei.us.kms.util.KmsCoreCommonUtil;
import com.huawei.us.kms.util.KmsCoreConfigUtil;
import com.huawei.us.kms.util.KmsCoreRandomUtil;
import com.huawei.us.sdk.common.IUpdateCallback;
import com.huawei.us.sdk.common.utils.CallbackUtil;
import com.huawei.us.sdk.common.utils.ResourceUtil;
import com.huawei.us.sdk.common.utils.RetryUtil;

import java.util.Locale;
import java.util.Optional;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class KmsSdkTool {
    private static final Logger log = LoggerFactory.getLogger(KmsSdkTool.class);

    /**
     * 注册一个工作密钥。
     *
     * @param workingKeyObject 注册工作密钥所需对象
     * <pre>
     *                         workingKeyObject
     *                              .alias 密钥别名
     *                              .policy 密钥轮转策略
     *                              .description 密钥描述
     *                              .material 密钥材料对象
     *                                  .key 密钥内容
     *                                  .parameters 密钥参数
     * </pre>
     * @return True if is registered, or False if registration fails
     * @deprecated 1. 函数名注册有歧义，更改为创建（createKey）接口
     * 2. 注册失败时会自动重试，请使用isRegisterWorkingKeySuccess()函数检测是否注册成功
     * 3. 可调用registerCallback()接口，注册一个异步回调函数
     * <p>
     * example:
     * boolean isRegistered = KmsSdkTool.registerWorkingKey(workingKeyObject);
     * <p>
     * example update:
     * boolean isCreated = KmsSdkTool.createKey(workingKeyObject);
     * <pre>
     * if (!KmsSdkTool.isRegisterWorkingKeySuccess()) {
     *     KmsSdkTool.registerCallback(yourCallBackImpl);
     * }
     * </pre>
     */
    @Deprecated
    public static boolean registerWorkingKey(WorkingKeyObject workingKeyObject) {
        return createKey(workingKeyObject);
    }

    /**
     * 注册一个工作密钥。若XMS_SERVICE_URL为default（xms服务未部署），直接返回true。
     * 注册失败时会启动自动重试。
     *
     * @param workingKeyObject 注册工作密钥所需对象
     * <pre>
     *                         workingKeyObject
     *                              .alias 密钥别名
     *                              .policy 密钥轮转策略
     *                              .description 密钥描述
     *                              .material 密钥材料对象
     *                                  .key 密钥内容
     *                                  .parameters 密钥参数
     * </pre>
     * @return True if is created, or False if fails to create
     * <p>
     * 可在创建密钥后注册回调，代码如下
     * <pre>
     * if (!KmsSdkTool.isRegisterWorkingKeySuccess()) {
     *     KmsSdkTool.registerCallback(yourCallBackImpl);
     * }
     * </pre>
     * <p>
     * 示例
     * <pre>
     * boolean isCreated = KmsSdkTool.createKey(workingKeyObject);
     * </pre>
     */
    public static boolean createKey(WorkingKeyObject workingKeyObject) {
        // The check on XMS_SERVICE_URL runs before the null check, so when it equals "default"
        // even a null workingKeyObject returns true without any registration.
        String xmsUrl = System.getenv("XMS_SERVICE_URL");
        if ("default".equals(xmsUrl)) {
            log.warn("xms service is not deployed yet in the project, return true avoiding unnecessary registering");
            return true;
        }
        if (workingKeyObject == null) {
            throw new IllegalArgumentException("register working key failed: workingKeyObject is null");
        }
        // 若设置了keyName，则以keyName作为别名
        if (StringUtils.isNotEmpty(workingKeyObject.getKeyName())) {
            workingKeyObject.setAlias(workingKeyObject.getKeyName());
        }
        // The default-alias check runs after keyName is copied into alias, so a keyName naming the
        // default key is rejected as well.
        if (KmsCoreCommonUtil.isDefaultWorkingKey(workingKeyObject.getAlias())) {
            throw new IllegalArgumentException("register working key failed: default working key alias is not allowed to register");
        }
        boolean result = WorkingKeyHandler.registerWorkingKey(KmsSdkAdaptor.workingKeyObjToWorkingKeyRegRequest(workingKeyObject));
        // A failed first attempt still returns false right away; the retry runs in the background
        // under the "KMS" task name, and its outcome is read through isRegisterWorkingKeySuccess.
        if (!result) {
            log.info("start retrying");
            // The retry lambda rebuilds the request from the same workingKeyObject on each
            // attempt, so later changes to that object by the caller affect the retried requests.
            RetryUtil.setRetryTask(
                "KMS",
                () -> WorkingKeyHandler.registerWorkingKey(
                    KmsSdkAdaptor.workingKeyObjToWorkingKeyRegRequest(workingKeyObject)));
        }
        return result;
    }

    /**
     * 根据注册重试结果返回是否注册成功。
     *
     * @return True if is successful, or False if fails
     */
    public static boolean isRegisterWorkingKeySuccess() {
        // "KMS" must match the task name used by setRetryTask in createKey, or this would report
        // on a different task.
        return RetryUtil.isSuccess("KMS");
    }

    /**
     * 注册一个异步回调函数
     *
     * @param updateCallbackImpl 一个实现了IUpdateCallback接口的类的实例
     *                           <pre>
     *                           例如:
     *                           class CallBackImpl implements IUpdateCallback {
     *                              @Override
     *                              public void rebootCallback() {
     *                                  // app.stop() 表示 停止应用
     *                                  app.stop();
     *                              }
     *                           }
     *                           </pre>
     */
    public static void registerCallback(IUpdateCallback updateCallbackImpl) {
        // Callbacks are registered under the same "KMS" name as the retry task.
        CallbackUtil.registerCallback("KMS", updateCallbackImpl);
    }

    /**
     * 初始化工作密钥更新检查器。
     *
     * @deprecated 修改为：checkKeyUpdate()
     *
     * @param keyAliases 需要关注更新的密钥别名列表
     */
    @Deprecated
    public static void checkWorkingKeyUpdate(String[] keyAliases) {
        checkKeyUpdate(keyAliases);
    }

    /**
     * 初始化密钥更新检查器。
     *
     * @param keyNames 需要关注更新的密钥别名列表
     */
    public static void checkKeyUpdate(String[] keyNames) {
        KmsWorkingKeyUpdateChecker.initChecker(keyNames);
    }

    /**
     * 使用指定密钥、对字符串声明明文执行加密。
     *
     * @param keyAlias  密钥别名
     * @param plainText 明文
     * @return 密文
     */
    public static String encrypt(String keyAlias, String plainText) {
        return KmsSdkEncryptor.encrypt(keyAlias, plainText);
    }

    /**
     * 使用指定密钥、对字符串数组声明明文执行加密。
     *
     * @param keyAlias  密钥别名
     * @param plainTextArray 明文数组
     * @return 密文数组
     */
    public static String[] encrypt(String keyAlias, String[] plainTextArray) {
        return KmsSdkEncryptor.encrypt(keyAlias, plainTextArray);
    }

    /**
     * 使用指定密钥、对字符串声明明文执行加密。
     *
     * @param keyAlias  密钥别名
     * @param plainText 明文
     * @param algorithmName 加密算法名称
     * @return 密文
     * @deprecated 更改为encrypt(String keyName, String plainText, SymAlgNameEnum symAlgNameEnum)接口
     *
     * <p>
     * example:
     * String cipherText = KmsSdkTool.encrypt(keyAlias, plainText, "AES-GCM-NoPadding");
     * <p>
     * example update:
     * String cipherText = KmsSdkTool.encrypt(keyAlias, plainText,  SymAlgNameEnum.AES_GCM_NO_PADDING);
     */
    @Deprecated
    public static String encrypt(String keyAlias, String plainText, String algorithmName) {
        return KmsSdkEncryptor.encrypt(keyAlias, plainText, algorithmName);
    }

    /**
     * 使用指定密钥、对字符串数组声明明文执行加密。
     *
     * @param keyAlias  密钥别名
     * @param plainTextArray 明文数组
     * @param algorithmName 加密算法名称
     * @return 密文数组
     * @deprecated 更改为encrypt(String keyName, String[] plainTextArray, SymAlgNameEnum symAlgNameEnum)接口
     *
     * <p>
     * example:
     * String[] cipherText = KmsSdkTool.encrypt(keyAlias, plainTextArray, "AES-GCM-NoPadding");
     * <p>
     * example update:
     * String[] cipherText = KmsSdkTool.encrypt(keyAlias, plainTextArray,  SymAlgNameEnum.AES_GCM_NO_PADDING);
     */
    @Deprecated
    public static String[] encrypt(String keyAlias, String[] plainTextArray, String algorithmName) {
        return KmsSdkEncryptor.encrypt(keyAlias, plainTextArray, algorithmName);
    }

    /**
     * 使用指定密钥、对字符串声明明文执行加密
     *
     * @param keyName  密钥别名
     * @param plainText 明文
     * @param symAlgNameEnum     加密算法类
     * @return 密文
     * <p>
     * example:
     * String cipherText = KmsSdkTool.encrypt(keyName, plainText,  SymAlgNameEnum.AES_GCM_NO_PADDING);
     */
    public static String encrypt(String keyName, String plainText, SymAlgNameEnum symAlgNameEnum) {
        return KmsSdkEncryptor.encrypt(keyName, plainText, symAlgNameEnum.getAlgorithmName());
    }

    /**
     * 使用指定密钥、对字符串数组声明明文执行加密
     *
     * @param keyName  密钥别名
     * @param plainTextArray 明文数组
     * @param symAlgNameEnum     加密算法类
     * @return 密文数组
     * <p>
     * example:
     * String[] cipherText = KmsSdkTool.encrypt(keyName, plainTextArray,  SymAlgNameEnum.AES_GCM_NO_PADDING);
     */
    public static String[] encrypt(String keyName, String[] plainTextArray, SymAlgNameEnum symAlgNameEnum) {
        return KmsSdkEncryptor.encrypt(keyName, plainTextArray, symAlgNameEnum.getAlgorithmName());
    }

    /**
     * 解密密文。
     *
     * @param cipherText 需要解密的密文
     * @return 解密后的明文
     */
    public static String decrypt(String cipherText) {
        return KmsSdkEncryptor.decrypt(cipherText);
    }

    /**
     * 解密密文数组。
     *
     * @param cipherTextArray 需要解密的密文数组
     * @return 解密后的明文数组
     */
    public static String[] decrypt(String[] cipherTextArray) {
        return KmsSdkEncryptor.decrypt(cipherTextArray);
    }

    /**
     * 根据声明的密钥别名、版本查找并返回密钥内容，这个API不推荐使用。
     *
     * @param keyAlias 密钥别名
     * @param version  密钥版本
     * @return 返回密钥对应版本的密钥明文
     * @deprecated 1. 本函数存在密钥泄密风险，不推荐使用此API。
     * 2. 推荐使用getWorkingKeyContentObj(String keyAlias, Integer version)
     */
    @Deprecated
    public static String getWorkingKeyContent(String keyAlias, Integer version) {
        return getWorkingKeyContentObj(keyAlias, version).getKeyContent();
    }

    /**
     * 根据声明的密钥别名、版本查找并返回密钥内容。别名为空或kms_default时抛出异常。
     *
     * @param keyAlias 密钥别名
     * @param version  密钥版本
     * @return 返回密钥对应版本的密钥明文 {@link WorkingKeyContent}
     * @deprecated 此接口密钥明文有泄密风险，建议使用加解密相关的API进行加解密操作。
     */
    @Deprecated
    public static WorkingKeyContent getWorkingKeyContentObj(String keyAlias, Integer version) {
        // The alias is trimmed only for the kms_default comparison, so " kms_default " is rejected
        // while the untrimmed alias is what gets queried.
        if (StringUtils.isEmpty(keyAlias) || "kms_default".equals(keyAlias.trim())) {
            throw new IllegalArgumentException("not allowed to get kms default working key plaintext");
        }
        return WorkingKeyContent.builder().workingKeyQueryDto(WorkingKeyHandler.queryWorkKey(
                WorkingKeyIdWithVersion.builder().alias(keyAlias).version(version).build()))
            .build();
    }

    /**
     * 使用PBKDF2的方式生成哈希密码
     *
     * @param password 用户密码
     * @param salt     用户盐值
     * @return Hashed Password
     * <p>
     * example:
     * byte[] salt = KmsSdkTool.generateRandomBytes(32);
     * String hashedPassword = KmsSdkTool.getHashedPassword("myPassword", salt);
     * example update:
     * String hashedPassword = KmsSdkTool.generateHashedPassword("myPassword", salt);
     * @deprecated 函数名错误，更改为generateHashedPassword(String password, byte[] salt)
     */
    @Deprecated
    public static String getHashedPassword(String password, byte[] salt) {
        // Fixed settings here are 10000 iterations and a 256 key length; the algorithm name can be
        // overridden through the system property kms.pbkdf.alg.name.
        return EncoderUtil.encodeToBase64(
            KmsSdkOwf.doPbkdf(password, salt, KmsSdkConst.KMS_PBKDF_ITERATION_COUNT_DEFAULT, KmsSdkConst.KMS_PBKDF_KEY_LEN_DEFAULT, System
                .getProperty("kms.pbkdf.alg.name", "PBKDF2WithHmacSHA256")));
    }

    /**
     * 使用PBKDF2的方式生成16进制哈希密码
     *
     * @param password 用户密码
     * @param salt     用户盐值
     * @return Hashed Password
     * @deprecated 函数名错误，更改为generateHashedPasswordInHex(String password, byte[] salt)
     * <p>
     * example:
     * byte[] salt = KmsSdkTool.generateRandomBytes(32);
     * String hashedPassword = KmsSdkTool.getHashedPasswordInHex("myPassword", salt);
     * <p>
     * example update:
     * String hashedPassword = KmsSdkTool.generateHashedPasswordInHex("myPassword", salt);
     */
    @Deprecated
    public static String getHashedPasswordInHex(String password, byte[] salt) {
        return Hex.encodeHexString(
            KmsSdkOwf.doPbkdf(password, salt, KmsSdkConst.KMS_PBKDF_ITERATION_COUNT_DEFAULT, KmsSdkConst.KMS_PBKDF_KEY_LEN_DEFAULT, System
                .getProperty("kms.pbkdf.alg.name", "PBKDF2WithHmacSHA256")));
    }

    /**
     * 使用PBKDF2的方式生成哈希密码
     *
     * @param password 用户密码
     * @param salt     用户盐值
     * @param iterCount 迭代次数
     * @return Hashed Password
     * <p>
     * example:
     * byte[] salt = KmsSdkTool.generateRandomBytes(32);
     * String hashedPassword = KmsSdkTool.getHashedPassword("myPassword", salt, 20000);
     * <p>
     * example update:
     * String hashedPassword = KmsSdkTool.generateHashedPassword("myPassword", salt, 20000);
     * @deprecated 函数名拼写错误，修改为generateHashedPassword(String password, byte[] salt, int iterCount)
     */
    @Deprecated
    public static String getHashedPassword(String password, byte[] salt, int iterCount) {
        return getHashedPassword(password, salt, iterCount, KmsSdkConst.KMS_PBKDF_KEY_LEN_DEFAULT);
    }

    /**
     * 使用PBKDF2的方式生成哈希密码
     *
     * @param password 用户密码
     * @param salt     用户盐值
     * @param iterCount 迭代次数
     * @param keyLen   派生密钥长度
     * @return Hashed Password
     * @deprecated 函数getHashedPassword有歧义，更改为generateHashedPassword(String password, byte[] salt, int iterCount, int keyLen)
     * <p>
     * example:
     * byte[] salt = KmsSdkTool.generateRandomBytes(32);
     * String hashedPassword = KmsSdkTool.getHashedPassword("myPassword", salt, 20000, 256);
     * <p>
     * example update:
     * String hashedPassword = KmsSdkTool.generateHashedPassword("myPassword", salt, 20000, 256);
     */
    @Deprecated
    public static String getHashedPassword(String password, byte[] salt, int iterCount, int keyLen) {
        return EncoderUtil.encodeToBase64(
            KmsSdkOwf.doPbkdf(password, salt, iterCount, keyLen,
                System.getProperty("kms.pbkdf.alg.name", "PBKDF2WithHmacSHA256")));
    }

    /**
     * 使用PBKDF2的方式生成哈希密码
     *
     * @param password 用户密码
     * @param salt     用户盐值
     * @return Hashed Password
     * <p>
     * example:
     * byte[] salt = KmsSdkTool.generateRandomBytes(32);
     * String hashedPassword = KmsSdkTool.generateHashedPassword("myPassword", salt);
     */
    public static String generateHashedPassword(String password, byte[] salt) {
        // Uses the same fixed parameters as the deprecated getHashedPassword, so existing stored
        // hashes still match when callers switch to this method.
        return EncoderUtil.encodeToBase64(
            KmsSdkOwf.doPbkdf(password, salt, KmsSdkConst.KMS_PBKDF_ITERATION_COUNT_DEFAULT, KmsSdkConst.KMS_PBKDF_KEY_LEN_DEFAULT, System
                .getProperty("kms.pbkdf.alg.name", "PBKDF2WithHmacSHA256")));
    }

    /**
     * 使用PBKDF2的方式生成16进制哈希密码
     *
     * @param password 用户密码
     * @param salt     用户盐值
     * @return Hashed Password
     * <p>
     * example:
     * byte[] salt = KmsSdkTool.generateRandomBytes(32);
     * String hashedPassword = KmsSdkTool.generateHashedPasswordInHex("myPassword", salt);
     */
    public static String generateHashedPasswordInHex(String password, byte[] salt) {
        // Hex output of the same derivation as generateHashedPassword; the two encodings of the
        // same password and salt describe identical bytes.
        return Hex.encodeHexString(
            KmsSdkOwf.doPbkdf(password, salt, KmsSdkConst.KMS_PBKDF_ITERATION_COUNT_DEFAULT, KmsSdkConst.KMS_PBKDF_KEY_LEN_DEFAULT, System
                .getProperty("kms.pbkdf.alg.name", "PBKDF2WithHmacSHA256")));
    }

    /**
     * 使用PBKDF2的方式生成哈希密码
     *
     * @param password 用户密码
     * @param salt     用户盐值
     * @param iterCount 迭代次数
     * @return Hashed Password
     * <p>
     * example:
     * byte[] salt = KmsSdkTool.generateRandomBytes(32);
     * String hashedPassword = KmsSdkTool.generateHashedPassword("myPassword", salt, 20000);
     */
    public static String generateHashedPassword(String password, byte[] salt, int iterCount) {
        return generateHashedPassword(password, salt, iterCount, KmsSdkConst.KMS_PBKDF_KEY_LEN_DEFAULT);
    }

    /**
     * 使用PBKDF2的方式生成哈希密码
     *
     * @param password 用户密码
     * @param salt     用户盐值
     * @param iterCount 迭代次数
     * @param keyLen   派生密钥长度
     * @return Hashed Password
     * <p>
     * example:
     * byte[] salt = KmsSdkTool.generateRandomBytes(32);
     * String hashedPassword = KmsSdkTool.generateHashedPassword("myPassword", salt, 20000, 256);
     */
    public static String generateHashedPassword(String password, byte[] salt, int iterCount, int keyLen) {
        return EncoderUtil.encodeToBase64(
            KmsSdkOwf.doPbkdf(password, salt, iterCount, keyLen,
                System.getProperty("kms.pbkdf.alg.name", "PBKDF2WithHmacSHA256")));
    }

    /**
     * 用于创建哈希消息认证码（HMAC） 。
     *
     * @deprecated 1、密钥别名为空或kms_default，或查询不到密钥时，该函数直接返回空值
     *             2、该函数名称有歧义，更改为generateHMAC(String keyName, byte[] plainText, HmacAlgNameEnum hmacAlgNameEnum, int iterCount)
     *             替代函数直接抛出异常，不再返回空
     *
     * @param keyAlias  密钥别名
     * @param plainText 明文
     * @param algorithm 算法名称
     * @param iterCount 迭代次数
     * @return Base64编码的哈希消息认证码
     */
    @Deprecated
    public static String genHMAC(String keyAlias, byte[] plainText, String algorithm, int iterCount) {
        // Unlike the trimmed check in getWorkingKeyContentObj, this comparison is exact, so a
        // padded "kms_default" is not caught here.
        if (StringUtils.isEmpty(keyAlias) || StringUtils.equals(keyAlias, "kms_default")) {
            log.error("kms default key is not allowed for hmac algorithm");
            return "";
        }
        WorkingKeyIdWithVersion workingKeyIdWithVersion = WorkingKeyIdWithVersion
                .builder()
                .alias(keyAlias)
                .build();
        // A null query result or null key content both fall back to "", so every lookup failure
        // ends in the empty-string return below.
        String base64EncodedKey = Optional.ofNullable(WorkingKeyHandler.queryWorkKey(workingKeyIdWithVersion)).map(WorkingKeyQueryDto::getKeyContent).orElse("");
        if (StringUtils.isEmpty(base64EncodedKey)) {
            log.error("cannot get key by alias {}", keyAlias);
            return "";
        }
        return EncoderUtil.encodeToBase64(KmsSdkOwf.genHmac(plainText,
                EncoderUtil.decodeFromBase64(base64EncodedKey), algorithm, iterCount));
    }

    /**
     * 用于创建哈希消息认证码（HMAC） 。
     *
     * @param keyName  密钥别名
     * @param plainText 明文
     * @param hmacAlgNameEnum 算法名称
     * @param iterCount 迭代次数
     * @return Base64编码的哈希消息认证码
     *
     * exceptions：
     * java.lang.IllegalArgumentException: kms default key is not allowed for hmac algorithm
     * java.lang.IllegalStateException: cannot get key by alias:
     *
     * 密钥别名为空或kms_default时，该函数直接抛出异常
     */
    public static String generateHMAC(String keyName, byte[] plainText, HmacAlgNameEnum hmacAlgNameEnum, int iterCount) {
        if (StringUtils.isEmpty(keyName) || StringUtils.equals(keyName, "kms_default")) {
            throw new IllegalArgumentException("kms default key is not allowed for hmac algorithm");
        }
        WorkingKeyIdWithVersion workingKeyIdWithVersion = WorkingKeyIdWithVersion
                .builder()
                .alias(keyName)
                .build();

        // A null query result or null content throws IllegalStateException; an empty but non-null
        // content is not caught here and is passed on to Base64 decoding.
        String base64EncodedKey = Optional
                .ofNullable(WorkingKeyHandler.queryWorkKey(workingKeyIdWithVersion))
                .map(WorkingKeyQueryDto::getKeyContent)
                .orElseThrow(() -> new IllegalStateException("cannot get key by alias: " + keyName));
        // The stored key content is Base64 and is decoded before use; the result is Base64, unlike
        // generateHmacByDataKey, which returns hex.
        return EncoderUtil.encodeToBase64(KmsSdkOwf.genHmac(plainText,
                EncoderUtil.decodeFromBase64(base64EncodedKey), hmacAlgNameEnum.getAlgorithmName(), iterCount));
    }

    /**
     * 使用安全随机数生成随机字节数组。
     * 注意：尽量不要使用Random，大部分场景不够安全
     *
     * @param size 需要生成的byte数组大小
     * @return 随机字节数组
     * @deprecated 函数名拼写错误，更改为generateRandomBytes(int size)
     *
     * <p>
     * example:
     * int size = 32;
     * byte[] bytes = KmsSdkTool.getRandomBytes(size);
     * <p>
     * example update:
     * int size = 32;
     * byte[] bytes = KmsSdkTool.generateRandomBytes(size);
     */
    @Deprecated
    public static byte[] getRandomBytes(int size) {
        return generateRandomBytes(size);
    }

    /**
     * 使用安全随机数生成随机字节数组。
     *
     * @param size 需要生成的byte数组大小
     * @return 随机字节数组
     * <p>
     * example:
     * int size = 32;
     * byte[] bytes = KmsSdkTool.generateRandomBytes(size);
     */
    public static byte[] generateRandomBytes(int size) {
        return KmsCoreRandomUtil.generateBytes(size);
    }

    /**
     * 创建一个DEK（data encryption key），来加密大字节数组
     *
     * @param keyName 用于衍生数据密钥的密钥别名（可选字段，为空时使用kms_default）
     * @param keyLength 密钥长度
     * @return DataEncryptionKeyObj {@link DataEncryptionKeyObj}
     */
    public static DataEncryptionKeyObj generateDataKey(String keyName, int keyLength) {
        // An empty keyName falls back to kms_default, which is allowed for data key derivation
        // even though createKey and the HMAC methods reject it.
        if (StringUtils.isEmpty(keyName)) {
            keyName = "kms_default";
        }
        DerivedKeyDto derivedKeyDto =
            DekHandler.generateDerivedKey(WorkingKeyIdWithKeyLen.builder().alias(keyName)
                .keyLength(keyLength).build());
        // keyLength is passed in bits here, so a keyLength of 256 yields 32 random bytes.
        byte[] randomKeyBytes = KmsCoreRandomUtil.generateBitsInByte(keyLength);
        // The random bytes are Base64-encoded and encrypted under the derived key content, so
        // cipherKey wraps the random key rather than the derived key that is returned as plainKey.
        String cipherKey =
            encryptByPlainKey(ResourceUtil.getLocalNamespace(),
                keyName,
                EncoderUtil.encodeToBase64(randomKeyBytes),
                derivedKeyDto.getDerivedKeyContent(),
                KmsCoreCommonUtil.getAlgChainString(
                    KmsCoreConfigUtil.getDefaultCryptoAlgConfig()));
        // The raw random bytes are wiped right after encryption; only their ciphertext leaves this
        // method, so nothing later may read randomKeyBytes.
        KmsCoreCommonUtil.cleanData(randomKeyBytes);
        // plainKey carries the derived key content and salt comes from the same derived key
        // response, so both must be kept together for the caller to reproduce or use the key.
        return DataEncryptionKeyObj.builder()
            .plainKey(derivedKeyDto.getDerivedKeyContent())
            .cipherKey(cipherKey)
            .salt(derivedKeyDto.getSalt())
            .build();
    }

    /**
     * 使用本地命名空间及指定密钥、数据密钥对明文执行加密。
     * 若提供dataKey，则keyName对应的密钥bit长度必须大于等于dataKey的bit长度；未提供dataKey时使用衍生密钥加密。
     *
     * @param keyName 密钥别名（为空时使用kms_default）
     * @param dataKey 用来加解密data的key
     * @param plainText 需要加密的明文数据
     * @return 经过加密后生成的密文
     */
    public static String encryptByDataKey(String keyName, String dataKey, String plainText) {
        return encryptByDataKey(ResourceUtil.getLocalNamespace(), keyName, dataKey, plainText);
    }

    /**
     * 使用本地命名空间及指定密钥、数据密钥对明文执行加密。
     * 若提供dataKey，则keyName对应的密钥bit长度必须大于等于dataKey的bit长度；未提供dataKey时使用衍生密钥加密。
     *
     * @param keyName 密钥别名（为空时使用kms_default）
     * @param dataKey 用来加解密data的key
     * @param plainText 需要加密的明文数据
     * @param symAlgNameEnum 加密算法
     * @return 经过加密后生成的密文
     */
    public static String encryptByDataKey(String keyName, String dataKey, String plainText, SymAlgNameEnum symAlgNameEnum) {
        return encryptByDataKey(ResourceUtil.getLocalNamespace(), keyName, dataKey, plainText, symAlgNameEnum);
    }

    /**
     * 使用数据密钥生成HMAC
     *
     * @param dataKey Base64编码的数据密钥
     * @param plainText 需要计算的明文数据
     * @param hmacAlgNameEnum 算法名称
     * @param iterCount 迭代次数
     * @return 16进制哈希消息认证码
     */
    public static String generateHmacByDataKey(String dataKey, byte[] plainText, HmacAlgNameEnum hmacAlgNameEnum, int iterCount) {
        // Null and empty data keys are both rejected; the key must be Base64 text.
        if (StringUtils.isEmpty(dataKey)) {
            throw new IllegalArgumentException("data key is empty");
        }
        return Hex.encodeHexString(KmsSdkOwf.genHmac(plainText,
                EncoderUtil.decodeFromBase64(dataKey), hmacAlgNameEnum.getAlgorithmName(), iterCount));
    }

    /**
     * 使用指定命名空间、密钥、数据密钥对明文执行加密。
     * 若提供dataKey，则keyName对应的密钥bit长度必须大于等于dataKey的bit长度；未提供dataKey时使用衍生密钥加密。
     *
     * @param namespace 命名空间
     * @param keyName 密钥别名（为空时使用kms_default）
     * @param dataKey 用来加解密data的key
     * @param plainText 需要加密的明文数据
     * @return 经过加密后生成的密文
     */
    public static String encryptByDataKey(String namespace, String keyName, String dataKey, String plainText) {
        // The default alias is filled in here, so encryptByDek always receives a non-empty
        // keyName.
        if (StringUtils.isEmpty(keyName)) {
            keyName = "kms_default";
        }
        // The algorithm chain comes from the default crypto configuration at call time, not from a
        // caller-supplied value.
        return encryptByDek(namespace, keyName, dataKey, plainText, KmsCoreCommonUtil.getAlgChainString(
                KmsCoreConfigUtil.getDefaultCryptoAlgConfig()));
    }

    /**
     * 使用指定命名空间、密钥、数据密钥对明文执行加密。
     * 若提供dataKey，则keyName对应的密钥bit长度必须大于等于dataKey的bit长度；未提供dataKey时使用衍生密钥加密。
     *
     * @param namespace 命名空间
     * @param keyName 密钥别名（为空时使用kms_default）
     * @param dataKey 用来加解密data的key
     * @param plainText 需要加密的明文数据
     * @param symAlgNameEnum 加密算法
     * @return 经过加密后生成的密文
     */
    public static String encryptByDataKey(String namespace, String keyName, String dataKey, String plainText, SymAlgNameEnum symAlgNameEnum) {
        if (StringUtils.isEmpty(keyName)) {
            keyName = "kms_default";
        }
        return encryptByDek(namespace, keyName, dataKey, plainText, symAlgNameEnum.getAlgorithmName());
    }

    /**
     * 使用明文数据密钥加密
     *
     * @param namespace namespace
     * @param keyName keyName
     * @param plainKey plainKey
     * @param plainText plainText
     * @param xform xform
     * @return String
     */
    private static String encryptByPlainKey(final String namespace, final String keyName,
        String plainKey, final String plainText, final String xform) {
        // This path encrypts with the caller's plain key through the V2 encryptor, while
        // encryptByDerivedKey uses V1; both produce output in the same general ciphertext format.
        CipherTextV2Extended cipherTextV2Extended =
            SdkEncryptorByDekV2Impl.getInstance()
                .encrypt(ToEncryptByWorkingKeyRequest.builder()
                    .namespace(namespace)
                    .alias(keyName)
                    .plainContent(plainKey)
                    .build(), plainText, xform);
        return GeneralCipherTextConverter.buildCipherText(cipherTextV2Extended);
    }

    /**
     * 使用由工作密钥衍生的密钥加密
     *
     * @param namespace namespace
     * @param keyName keyName
     * @param keyLen KeyLen
     * @param plainText plainText
     * @param xform xform
     * @return String
     */
    private static String encryptByDerivedKey(final String namespace, final String keyName,
        final int keyLen, final String plainText, final String xform) {
        CipherTextV2Extended cipherTextV2Extended =
            SdkEncryptorByDekV1Impl.getInstance()
                .encrypt(WorkingKeyIdWithKeyLen.builder()
                    .namespace(namespace)
                    .alias(keyName)
                    .keyLength(keyLen)
                    .build(), plainText, xform);
        return GeneralCipherTextConverter.buildCipherText(cipherTextV2Extended);
    }

    /**
     * 无数据密钥时使用衍生密钥加密，否则校验数据密钥长度后使用数据密钥加密
     *
     * @param namespace namespace
     * @param keyName keyName
     * @param dek dek
     * @param plainText plainText
     * @param xform xform
     * @return String
     */
    private static String encryptByDek(final String namespace, final String keyName,
        final String dek, final String plainText, final String xform) {
        // The working key's length is fetched before the empty-dek check because both branches
        // need it: the derived-key path uses it as the derived key size, the data-key path uses it
        // as the upper bound for the supplied key.
        int keyLen = WorkingKeyHandler.getKeyLength(keyName);
        // An empty or null dek selects the derived-key path, so callers signal "no data key" with
        // either value.
        if (StringUtils.isEmpty(dek)) {
            return encryptByDerivedKey(namespace, keyName, keyLen, plainText, xform);
        }
        // The data key arrives Base64-encoded, so its length is measured on the decoded bytes and
        // converted to bits for comparison with the working key length; for example, a 32-byte
        // decoded key is 256 bits.
        final int dekLen = KmsCoreCommonUtil.byteLenToBitLen(EncoderUtil.decodeFromBase64(dek).length);
        // A data key longer than its parent working key is rejected; equal lengths pass, so a
        // 256-bit key under a 256-bit working key is accepted while a 256-bit key under a 128-bit
        // working key throws.
        if (keyLen < dekLen) {
            throw new KmsException(String.format(Locale.ENGLISH, "ERROR: Data key length [%d bit] is "
                + "bigger than its parent key [%d bit]", dekLen, keyLen));
        }
        return encryptByPlainKey(namespace, keyName, dek, plainText, xform);
    }
}
