/*
 * Pairs a rule file's name with its parsed key-value properties; both are fixed at construction,
 * and the name also serves as the string form.
 */
package com.huawei.security.checkengine.rulefile;

import java.io.Serializable;
import java.util.Properties;

/**
 * 规则文件读取进行缓存
 *
 */
public final class RuleFile implements Serializable {
    private static final long serialVersionUID = 2427185111992613759L;
    private final String name;
    private final Properties properties;

    /**
     * 该规则文件的名称。
     */
    public String getName() {
        return name;
    }

    /**
     * 规则文件中的内容（为键值对{@code key->value}）。
     */
    public Properties getProperties() {
        return properties;
    }

    public RuleFile(String name, Properties properties) {
        super();
        // Both arguments are required, so getName and getProperties never return null.
        if (name == null) {
            throw new NullPointerException("Name can't be null.");
        }
        if (properties == null) {
            throw new NullPointerException("Properties can't be null.");
        }
        this.name = name;
        this.properties = properties;
    }

    @Override
    public String toString() {
        // Log and exception messages that concatenate a RuleFile therefore show only this name.
        return name;
    }
}
