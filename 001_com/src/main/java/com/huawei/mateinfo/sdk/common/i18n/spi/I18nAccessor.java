package com.huawei.mateinfo.sdk.common.i18n.spi;

import java.util.Locale;

import org.springframework.lang.Nullable;

/**
 * 国际化SPI扩展
 */
public interface I18nAccessor {

    /**
     * 读取提示信息
     *
     * @param baseName 读取国际化资源文件名
     * @param code     国际化资源文件中的键
     * @param args     国际化资源文件的Message内容包含参数，也可为空
     * @param locale   区域
     * @return 国际化资源文件中该键代表的值
     */
    String getMessage(String baseName, String code, @Nullable Object[] args, Locale locale);

    /**
     * 读取提示信息
     *
     * @param baseName 读取国际化资源文件名
     * @param code     国际化资源文件中的键
     * @param args     国际化资源文件的Message内容包含参数，也可为空
     * @return 国际化资源文件中该键代表的值
     */
    String getMessage(String baseName, String code, @Nullable Object[] args);

    /**
     * 判断是否处理该键
     *
     * @param baseName    读取国际化资源文件名
     * @param code        国际化资源文件中的键
     * @return 是否处理
     */
    boolean accept(String baseName, String code);

    /**
     * 判断是否处理该键（指定语言）
     *
     * @param baseName    读取国际化资源文件名
     * @param code        国际化资源文件中的键
     * @param locale      语言
     * @return 是否处理
     */
    default boolean accept(String baseName, String code, Locale locale) {
        return accept(baseName, code);
    }
}
