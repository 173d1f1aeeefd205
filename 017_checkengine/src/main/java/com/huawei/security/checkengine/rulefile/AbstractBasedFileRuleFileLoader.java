/*
 * Adds suffix filtering for loaders that pick rule files by name, with the suffix defaulting to
 * ce.
 */
package com.huawei.security.checkengine.rulefile;

/**
 * 基于文件的规则文件加载器基类
 *
 */
public abstract class AbstractBasedFileRuleFileLoader extends AbstractRuleFileLoader {
    // 规则文件后缀
    public static final String PARAM_RULE_FILES_SUFFIX = "RuleFilesSuffix";

    // 缺省模板文件后缀
    public static final String DEFAULT_SUFFIX = "ce";

    // 规则文件后缀
    protected String suffix = DEFAULT_SUFFIX;

    /**
     * 判断文件名称后缀是否满足要求
     *
     * @param filename 文件名称
     * @return 是否满足
     */
    protected boolean isMatchingSuffix(String filename) {
        if (filename == null) {
            return false;
        }
        int pos = filename.lastIndexOf('.');
        if (pos == -1) {
            return false;
        }
        // Compares the text after the last dot, ignoring case: "sql.CE" matches, "sql.ce.bak" and
        // "ce" do not, and "sql." compares an empty suffix.
        return filename.substring(pos + 1).equalsIgnoreCase(suffix);
    }
}
