/*
 * Holds the rule file path for loaders, behind final accessors that subclasses cannot override.
 */
package com.huawei.security.checkengine.rulefile;

import com.huawei.security.checkengine.util.EmptyUtils;

public abstract class AbstractRuleFileLoader implements RuleFileLoader {
    // 规则文件的路径
    protected String path;

    @Override
    public final String getPath() {
        return path;
    }

    @Override
    public final void setPath(String path) {
        String ruleFilePath = path;
        // A path without text falls back to the bundled rules zip, and whatever value is kept is
        // trimmed.
        if (!EmptyUtils.hasText(ruleFilePath)) {
            ruleFilePath = "com/huawei/security/checkengine/rules.zip";
        }
        this.path = ruleFilePath.trim();
    }
}
