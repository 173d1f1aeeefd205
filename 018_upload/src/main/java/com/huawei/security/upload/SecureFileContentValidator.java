/*
 * Decides which uploaded file suffixes get a content check from the rule engine, and runs that
 * check. The constructor builds a switch map from the configured check types: keys are lowercased,
 * and "tar.gz" is stored as "targz". validate looks up the suffix in that map, and also in an
 * "extendZIP" list read from the override properties. A suffix found in either place is passed to
 * checkTypeContent, which runs a single check type and throws when the result fails. The input
 * stream is closed whether or not a check ran or failed.
 */
package com.huawei.security.upload;

import com.huawei.security.checkengine.RuleEngineManager;
import com.huawei.security.checkengine.bean.CheckResult;
import com.huawei.security.checkengine.exception.RuleLoadingException;
import com.huawei.security.checkengine.util.CheckTypeEnum;
import com.huawei.security.upload.exception.SecureValidatorException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 创建SecureFileContentValidator 类，该类用于帮助各个不同格式的校验校验器完成自己特定格式的校验
 */
public class SecureFileContentValidator {

    private static final Logger LOG = LoggerFactory.getLogger(SecureFileContentValidator.class);

    /**
     * The key is the lowercased suffix. The constructor only ever stores true.
     */
    private final Map<String, Boolean> validatorSwitchMap = new HashMap<>(8);

    /**
     * 使用配置管理类SecurityConfiguration实例化SecureFileContentValidator对象
     *
     * @param config 配置管理类SecurityConfiguration
     */
    public SecureFileContentValidator(SecurityConfiguration config) {
        // With a null config the map stays empty, so only suffixes listed in extendZIP are
        // checked.
        if (config != null) {
            String[] types = config.getCheckFileTypes();
            for (String type : types) {
                registerValidator(type.toLowerCase(Locale.ENGLISH), true);
            }
        }
    }

    /**
     * 注册指定格式的校验校验器
     */
    private void registerValidator(String fileType, boolean check) {
        String fileTypeTmp = fileType;
        // The key is rewritten to "targz" because that is the name the upload code passes for
        // names ending in ".tar.gz".
        if ("tar.gz".equalsIgnoreCase(fileTypeTmp)) {
            // 当配置检查tar.gz格式时，实质检查targz格式
            fileTypeTmp = "targz";
        }
        validatorSwitchMap.put(fileTypeTmp, check);
    }

    /**
     * 查找上传文件后缀类型的校验器
     *
     * @param fileType         上传文件的后缀
     * @param input            文件流
     * @param overrideProperty 用户配置自定义配置文件
     */
    public void validate(String fileType, InputStream input, Properties overrideProperty)
        throws SecureValidatorException {
        // overrideProperty is null when no override key is set. extendZIP is a comma-separated
        // list of extra suffixes checked as zip; entries are not trimmed or lowercased.
        String extendZIP = overrideProperty == null ? null : overrideProperty.getProperty("extendZIP");
        // Without extendZIP the list stays empty, so contains always returns false and only the
        // switch map decides.
        List<String> zipList = new ArrayList<>();
        if (!StringUtils.isEmpty(extendZIP)) {
            // Arrays.asList gives a fixed-size list. split drops trailing empty entries, so
            // "jar,war," yields two suffixes.
            zipList = Arrays.asList(extendZIP.split(","));
        }
        try {
            // Only the map lookup is lowercased; the zipList test below uses fileType exactly as
            // given.
            Boolean validatorSwitch = validatorSwitchMap.get(fileType.toLowerCase(Locale.ENGLISH));
            // Testing for null first avoids unboxing a missing entry, which would throw
            // NullPointerException. A suffix in neither place is accepted without any check.
            if ((validatorSwitch != null && validatorSwitch) || zipList.contains(fileType)) {
                checkTypeContent(fileType, input, overrideProperty, zipList);
            }
        } catch (RuleLoadingException e) {
            throw new SecureValidatorException(e.getMessage(), e);
        } finally {
            // The stream is closed in every case, so callers must not reuse it after validate.
            closeStream(input);
        }
    }

    /**
     * 对文件元的内容进行安全检查.
     *
     * @param fileType         文件类型
     * @param input            文件流
     * @param overrideProperty 用户配置自定义配置文件
     * @param zipList          ZIP类型累加配置
     * @throws RuleLoadingException    规则加载失败异常
     * @throws SecureValidatorException 消毒检查失败异常
     */
    private void checkTypeContent(String fileType, InputStream input, Properties overrideProperty,
        List<String> zipList)
        throws RuleLoadingException, SecureValidatorException {
        CheckTypeEnum[] checkTypeArray;
        // Membership in extendZIP takes priority: such a suffix is always checked as "zip", even
        // if the switch map also names it.
        if (zipList.contains(fileType)) {
            checkTypeArray = new CheckTypeEnum[]{CheckTypeEnum.getEnumFromString("zip")};
        } else {
            checkTypeArray = new CheckTypeEnum[]{CheckTypeEnum.getEnumFromString(fileType)};
        }
        CheckResult result = RuleEngineManager.fileContentCheck(input, checkTypeArray, false, overrideProperty);
        // The rule engine's error message becomes the exception message, so the caller sees why
        // the content was rejected.
        if (!result.isValidateResule()) {
            throw new SecureValidatorException(result.getErrorMessage());
        }

    }

    /**
     * A failure to close is only logged, so it never hides the outcome of validation.
     */
    private void closeStream(InputStream input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                LOG.error("[WSF-Upload] Closing stream occurred exception, error message: {}", e.getMessage());
            }
        }
    }

}
