/*
 * Base for containers that load rule files through a required RuleFileLoader and keep one
 * definition per rule name in definitionMap, which a subclass fills when parseDefinitions runs.
 */
package com.huawei.security.checkengine.rulefile;

import com.huawei.security.checkengine.bean.BaseDefinitionClass;
import com.huawei.security.checkengine.exception.RuleLoadingException;

import java.util.HashMap;
import java.util.Map;

/**
 * 缺省的规则定义容器基类。
 *
 */
public abstract class BaseDefinitionContainer {
    /**
     * Common fields for request or protocol configuration.
     */
    protected static final String KEY_DESCRIPTION = "description";
    /**
     * Property that subclasses read to decide whether a definition is enabled.
     */
    protected static final String KEY_ENABLED = "enabled";

    /**
     * 本容器的规则定义加载器
     */
    protected final RuleFileLoader ruleFileLoader;

    /**
     * Key 为规则文件名；
     * Value 为对应的规则定义对象。
     */
    protected Map<String, BaseDefinitionClass> definitionMap = new HashMap<>();

    /**
     * 是否存在启用的规则定义，当前总是返回 false
     */
    public final boolean hasEnabledDefinitions() {
        return false;
    }

    /**
     * 构造方法。
     *
     * @param ruleFileLoader
     *            非空，本容器的规则定义加载器
     */
    public BaseDefinitionContainer(RuleFileLoader ruleFileLoader) {
        super();
        // Rejected at construction, so parseDefinitions can use the loader without a null check.
        if (ruleFileLoader == null) {
            throw new NullPointerException("The ruleFileLoader must not be null.");
        }
        this.ruleFileLoader = ruleFileLoader;
    }

    /**
     * Implementations load the rule files and register their definitions in definitionMap,
     * reporting failures as RuleLoadingException.
     */
    public abstract void parseDefinitions() throws RuleLoadingException;
}
