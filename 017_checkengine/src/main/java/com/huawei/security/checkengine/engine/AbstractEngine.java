/*
 * Defines the shared base for rule-driven request check engines: it selects a rule file loader,
 * parses the rule definitions into a map and looks up single definitions by key. Loader settings
 * are static, so setRuleFileInfo must be called before any engine runs init and loadRule, and the
 * settings apply to every engine instance. Subclasses implement init, which is expected to call
 * loadRule, and the four-argument check, which reads definitionMap directly or through
 * getDefinition.
 */
package com.huawei.security.checkengine.engine;

import com.huawei.security.checkengine.bean.BadRequestDefinition;
import com.huawei.security.checkengine.bean.BaseDefinitionClass;
import com.huawei.security.checkengine.exception.CheckEngineException;
import com.huawei.security.checkengine.exception.RuleLoadingException;
import com.huawei.security.checkengine.rulefile.AbstractBasedFileRuleFileLoader;
import com.huawei.security.checkengine.rulefile.ClasspathZipRuleFileLoader;
import com.huawei.security.checkengine.rulefile.FilesystemRuleFileLoader;
import com.huawei.security.checkengine.rulefile.RequestDefinitionContainer;
import com.huawei.security.checkengine.util.CheckTypeEnum;

import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractEngine {
    private static final Logger LOG = LoggerFactory.getLogger(AbstractEngine.class);

    /**
     * Rule definitions keyed by the name the container assigns them; null until loadRule succeeds,
     * so getDefinition and subclass checks depend on loadRule having run first.
     */
    protected Map<String, BaseDefinitionClass> definitionMap = null;

    /**
     * Static and shared by all engines; the default true selects the classpath zip loader when
     * setRuleFileInfo is never called.
     */
    private static boolean classLoadRuleFileType = true;

    /**
     * Stays null until setRuleFileInfo sets it.
     */
    private static String ruleFilePath;

    /**
     * 配置规则文件加载的类型，在使用init方法之前调用
     *
     * @param classLoadRuleFileType true：ClasspathZipRuleFileLoader类型；false：FilesystemRuleFileLoader类型
     * @param ruleFilePath          加载的规则文件路径，配置了classLoadRuleFileType参数为true时，
     *                              ruleFilePath为zip格式的文件路径；classLoadRuleFileType参数为false时，ruleFilePath为文件所在目录路径
     */
    public static void setRuleFileInfo(boolean classLoadRuleFileType, String ruleFilePath) {
        // loadRule reads these statics when it is called, so engines that already loaded their
        // rules are not affected by a later call.
        AbstractEngine.classLoadRuleFileType = classLoadRuleFileType;
        AbstractEngine.ruleFilePath = ruleFilePath;
    }

    public abstract void init(CheckTypeEnum[] checkType) throws RuleLoadingException;

    public void loadRule() throws RuleLoadingException {
        // 读取规则文件
        AbstractBasedFileRuleFileLoader ruleFileLoader = null;
        if (classLoadRuleFileType) {
            LOG.info("[WSF-CheckEngine] Init ClasspathZipRuleFileLoader.");
            ruleFileLoader = new ClasspathZipRuleFileLoader();
        } else {
            LOG.info("[WSF-CheckEngine] Init FilesystemRuleFileLoader.");
            ruleFileLoader = new FilesystemRuleFileLoader();
        }
        // The path is passed on unchanged, even when it is still null.
        ruleFileLoader.setPath(ruleFilePath);

        RequestDefinitionContainer requestDefinitionContainer = new RequestDefinitionContainer(ruleFileLoader);
        requestDefinitionContainer.parseDefinitions();
        // The result replaces any earlier map; if it is null, the field stays null and
        // RuleLoadingException is thrown.
        definitionMap = requestDefinitionContainer.getDefinitionMap();
        if (definitionMap == null) {
            LOG.error("[WSF-CheckEngine] Failed to init rule file map from the path: {}", ruleFilePath);
            throw new RuleLoadingException("Init rule file map failed.");
        }
    }

    /**
     * 校验坏请求
     *
     * @param input 待检测的object
     * @param checkTypeList 检测类型列表，null表示使用通过init时的checkType进行检测，
     *                      如果依然为空则表示使用所有规则检测
     * @param object 范型参数（具体根据init入参类型决定）
     * @param overrideProps 参数类型为：Properties
     */
    public abstract void check(Object input, CheckTypeEnum[] checkTypeList, Object object, Properties overrideProps)
            throws CheckEngineException;

    /**
     * 校验坏请求
     *
     * @param input 待检测的object
     * @param checkTypeList 检测类型列表，null表示使用通过init时的checkType进行检测，
     *                      如果依然为空则表示使用所有规则检测
     * @param object 范型参数（具体根据init入参类型决定）
     */
    public void check(Object input, CheckTypeEnum[] checkTypeList, Object object) throws CheckEngineException {
        // Same as the four-argument form with no override properties.
        check(input, checkTypeList, object, null);
    }

    /**
     * A missing key and a definition of another subtype are handled the same way: both throw
     * CheckEngineException, so callers never receive null.
     */
    protected BadRequestDefinition getDefinition(String definitionKey) throws CheckEngineException {
        BaseDefinitionClass definition = definitionMap.get(definitionKey);
        if (definition instanceof BadRequestDefinition) {
            return (BadRequestDefinition) definition;
        } else {
            LOG.error("[WSF-CheckEngine] Failed to get the check rules: {}", definitionKey);
            throw new CheckEngineException("Failed to get check rules.");
        }
    }

}
