/*
 * Keeps one shared instance that holds the loaded validation state: the root and common config
 * beans, a map of templates by name, and two rule maps taken from a rule loader. getValidateParam
 * and getValidateRuleSize copy their map reference from the rule loader on their first call.
 * setRuleFile must therefore be called before them, and once copied the reference stays even if
 * another loader is set. Templates are stored by name: addTemplates rejects a name that is already
 * present until clearTemplates empties the map.
 */
package com.huawei.security.validator.config;

import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.bean.RootParamValidatorsBean;
import com.huawei.security.validator.bean.ValidateFileConfig;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.requestmapping.RequestSpecificMappingInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Element;

/**
 * 包装指定path下的配置文件
 *
 */
public final class FileCache {

    /**
     * 本类唯一实例
     */
    private static final FileCache INSTANCE = new FileCache();

    /**
     * Starts as an empty bean, so the getter does not return null before a setter is called.
     */
    private RootParamValidatorsBean rootParamBean = new RootParamValidatorsBean();

    private CommonConfigsBean commonConfigsBean = new CommonConfigsBean();

    /**
     * 记录模板名称和参数定义Element列表的Map集合
     */
    private Map<String, List<Element>> templates = new HashMap<>(16);

    /**
     * 从配置文件中读取的校验规则
     */
    private Map<RequestSpecificMappingInfo,ValidateRuleBean> validateParamMap;

    /**
     * 校验规则个数和校验路径具体集合
     */
    private Map<String, Set<String>> validateRuleSizeMap;

    /**
     * 从不同类型的配置文件中读取的校验规则
     */
    private AbstractRuleFileLoad ruleFile = null;

    /**
     * 配置文件的具体参数信息
     */
    private ValidateFileConfig fileConfig;


    /**
     * 单例，禁止外部实例化
     */
    private FileCache(){}

    /**
     * 获取本类实例。
     *
     * @return 本类实例
     */
    public static FileCache getInstance() {
        // Created eagerly when the class loads, so every caller gets the same object.
        return INSTANCE;
    }

    public RootParamValidatorsBean getRootParamBean() {
        return rootParamBean;
    }

    public void setRootParamBean(RootParamValidatorsBean rootParamBean) {
        this.rootParamBean = rootParamBean;
    }

    public CommonConfigsBean getCommonConfigsBean() {
        return commonConfigsBean;
    }

    public void setCommonConfigsBean(CommonConfigsBean commonConfigsBean) {
        this.commonConfigsBean = commonConfigsBean;
    }

    /**
     * 获取方法校验参数信息
     *
     * @return 方法校验参数信息
     */
    public Map<RequestSpecificMappingInfo,ValidateRuleBean> getValidateParam() {
        // Fetched only on the first call, so ruleFile has to be set by then; later calls return
        // the cached reference.
        if(null == this.validateParamMap){
            this.validateParamMap = this.ruleFile.getValidateMap();
        }
        return this.validateParamMap;
    }


    /**
     * 获取校验规则个数和校验路径集合
     *
     * @return 校验规则个数和校验路径集合
     */
    public Map<String, Set<String>> getValidateRuleSize() {
        // Cached the same way as the parameter map: read from ruleFile only while the field is
        // still null.
        if(null == this.validateRuleSizeMap){
            this.validateRuleSizeMap = this.ruleFile.getValidateRuleSizeMap();
        }
        return this.validateRuleSizeMap;
    }

    public void setRuleFile(AbstractRuleFileLoad ruleFile) {
        this.ruleFile = ruleFile;
    }

    /**
     * 获取文件配置信息
     *
     * @return 文件配置信息
     */
    public ValidateFileConfig getFileConfig() {
        return fileConfig;
    }

    public void setFileConfig(ValidateFileConfig fileConfig) {
        this.fileConfig = fileConfig;
    }

    /**
     * 根据模板名称获取模板的参数Element列表
     *
     * @param templateName 模板名称
     * @return 模板对应的参数Element列表
     */
    public List<Element> getParameterListByName(String templateName) {
        // Returns null when no template with that name was added.
        return templates.get(templateName);
    }

    /**
     * 清理templates集合。
     */
    public void clearTemplates() {
        // Clears the map so template names can be added again, for example before a reload.
        templates.clear();
    }

    /**
     * 向templates集合中添加数据，并判断是否存在重复的KEY
     *
     * @param name          模板名称
     * @param parameterList 模板对应的参数Element列表
     * @throws ValidateException 模板重复名称异常
     */
    public void addTemplates(String name, List<Element> parameterList) throws ValidateException {
        // Uses containsKey, so a name stored with a null list still counts as taken.
        if (templates.containsKey(name)) {
            throw new ValidateException("The template name " + name + " have exist.");
        }
        templates.put(name, parameterList);
    }
}
