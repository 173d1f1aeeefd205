/*
 * Holds the string keys and defaults for the parameter validator. Configuration element and
 * attribute names, init-parameter names and fully qualified class names of the built-in validators
 * are all kept as plain strings. Numeric defaults sit beside them: the 400 state code, the "qs"
 * data source, and capacity hints for lists, sets, maps and string builders. The default
 * content-type lists are joined by the same "#;#" text that CONTENT_TYPE_SPIT holds, so splitting
 * the XML default on it gives "text/xml" and "application/xml". Some names share a value and
 * cannot be told apart by comparison: EAMIL_VALIDATOR equals EMAIL_VALIDATOR,
 * CONFIG_VALIDATE_FILE_PATH equals INIT_PARAM_VALIDATE_FILE_PATH, and VALIDATE_PATH_NAME equals
 * VALIDATE_PATH_PREFIX.
 */
package com.huawei.security.validator.util;

/**
 * 参数校验静态常量。
 *
 */
public class ValidateConstant {
    /**
     * 参数校验组校验配置节点名。
     */
    public static final String PARAM_VALIDATORS = "param_validators";
    
    /**
     * 参数及校验配置节点名。
     */
    public static final String PARAM_VALIDATOR = "param_validator";
    
    /**
     * 校验器节点名。
     */
    public static final String VALIDATOR = "validator";
    
    /**
     * 自定义异常错误处理信息页。
     */
    public static final String ERROR_HANDLER = "errorHandler";
    
    /**
     * 参数校验必填属性名。
     */
    public static final String REQUIRED = "required";
    
    /**
     * 参数校验url属性名。
     */
    public static final String URL = "url";
    
    /**
     * 参数校验失败后用户自定义处理的URL。
     */
    public static final String FAIL_PATH = "failpath";
    
    /**
     * 参数校验名称属性名。
     */
    public static final String NAME = "name";
    
    /**
     * 参数校验规则元素名。
     */
    public static final String RULE = "rule";
    
    /**
     * 参数校验根节点元素名。
     */
    public static final String ROOT = "root";
    
    /**
     * 自定义校验规则是否大小写敏感。
     */
    public static final String CASE_SENSITIVE = "caseSensitive";
    
    /**
     * 黑名单校验器的check属性，配置是否开启是否进行黑名单校验。
     */
    public static final String BLACK_LIST_CHECK = "blacklistcheck";
    
    /**
     * 校验错误提示信息。
     */
    public static final String ERROR_MESSAGE = "errorMessage";
    
    /**
     * 自定义校验属性名。
     */
    public static final String CHECK_CLASS = "checkClass";
    
    /**
     * 错误信息提示key。
     */
    public static final String ERROR_KEY = "errorKey";
    
    /**
     * 自定义校验规则参数的判空属性名。
     */
    public static final String EMPTY = "empty";
    
    /**
     * 规则中动态参数占位符。
     */
    public static final String MARK = "mark";
    
    /**
     * 校验最小值属性名。
     */
    public static final String MIN_VALUE = "minValue";
    
    /**
     * 校验最大值属性名。
     */
    public static final String MAX_VALUE = "maxValue";
    
    /**
     * 校验最小长度属性名。
     */
    public static final String MIN_LENGTH = "minLength";
    
    /**
     * 校验最大长度属性名。
     */
    public static final String MAX_LENGTH = "maxLength";
    
    /**
     * 请求方法的属性名，校验器如果需要区分请求方法，则配置该属性。
     */
    public static final String METHOD = "method";
    
    /**
     * 自定义校验规则的错误信息提示。
     */
    public static final String RULE_MESSAGE = "ruleMessage";
    
    /**
     * 自定义校验规则。
     */
    public static final String DATA_PATTERN = "dataPattern";
    
    /**
     * 数据类型名。
     */
    public static final String SOURCE = "source";
    
    /**
     * 数据源默认值。
     */
    public static final String DATA_SOURCE_VALUE = "qs";
    
    /**
     * 参数解码。
     */
    public static final String DECODE = "decode";
    
    /**
     * 规则校验后的自定义错误码。
     */
    public static final String STATE_CODE = "stateCode";
    
    /**
     * 规则校验后的默认错误码。
     */
    public static final int DEFAULT_STATE_CODE_VALUE = 400;
    
    /**
     * 资源文件编号连接符。
     */
    public static final String SPILT_CHAR = "@#9#%*@";
    
    /**
     * 所有URL检测开关。
     */
    public static final String ALL_URL_CHECK = "allUrlCheck";
    
    /**
     * 特殊用户配置信息。
     */
    public static final String SPECIAL_USER = "specialUser";
    
    /**
     * 参照跳转分组定义标签。
     */
    public static final String PARAMETER_VALIDATOR_SET = "parameter_validator_set";
    
    /**
     * 参照跳转分组名称标签。
     */
    public static final String VALIDATOR_SET_HANDLER =  "validatorSetHandler";
    
    /**
     * 静态配置参数常量参数标签。
     */
    public static final String PUBLIC_VALIDATOR = "publicvalidator";
    
    /**
     * 子参数组。
     */
    public static final String CHILD_PARAMETER = "child_parameter";
    
    /**
     * 校验规则配置文件路径。
     */
    public static final String VALIDATE_CONMMON_CONFIG_FILE_PATH = "validate-common-config.xml";
    
    /**
     * 校验器元素名。
     */
    public static final String VALIDATORS = "validators";
    
    /**
     * 校验器别名属性名。
     */
    public static final String ALIAS = "alias";
    
    /**
     * 引用属性名。
     */
    public static final String REF = "ref";
    
    /**
     * 参数校验通配符。
     */
    public static final String WILD_CARD_PARAM_NAME = "wildcard";

    /**
     * 校验失败后是否拦截请求。
     */
    public static final String INTERCEPT_ON_FAILED = "intercept-on-failed";
    
    /**
     * enable属性名。
     */
    public static final String ENABLE = "enable";
    
    /**
     * 不需要校验的url属性名。
     */
    public static final String EXCLUDE_URL = "exclude-url";
    
    /** 
     * URL-Pattern属性名。 
     */
    public static final String URL_PATTERN = "url-pattern";
    
    /**
     * 参数排除。
     */
    public static final String EXCLUED_PARAMETER = "exclude-parameter";
    
    /**
     *  exclude-parameter子标签parameter-name属性名。
     */
    public static final String PARAMETER_NAME = "parameter-name";
    
    
    /**
     * 所有Parameter校验开关。
     */
    public static final String ALL_PARAMETER_CHECK = "allParameterCheck";
    
    /**
     * 表单参数排除。
     */
    public static final String FORM_EXCLUDE_PARAMETER = "form-exclude-parameter";
    
    /**
     * XML参数排除。
     */
    public static final String XML_EXCLUDE_PARAMETER = "xml-exclude-parameter";
    
    /**
     * 开发人员所有的接口以/{project}/rs开始，该参数用于获取请求url的url
     * 形如/{project}/rs/{class}/{method}需要截取/{project}/rs。
     */
    public static final String REQUEST_URL = "request-url";
    
    /**
     * json参数排除。
     */
    public static final String JSON_EXCLUDE_PARAMETER = "json-exclude-parameter";
    
    /**
     * URLPATH参数排除。
     */
    public static final String URL_PATH_EXCLUDE_PARAMETER = "urlpath-exclude-parameter";
    
    /**
     * URL参数排除。
     */
    public static final String QUERY_STRING_PARAMETER = "querystring-exclude-parameter";
    
    /**
     * url中project或者是appname。
     */
    public static final String IGNORE_APPNAME = "ignore-appname";
    
    /**
     * SameDomainValidator的域名属性名。
     */
    public static final String SANME_DOMAIN_VALIDATOR_ATTR_DOMAIN = "domain";
    
    /**
     * xml实体配置标签值。
     */
    public static final String XML_ENTITY_SET = "xml-entity";
    
    /**
     * 代表遇到xml实体抛出异常。
     */
    public static final String XML_ENTITY_THROW_EXCEPTION = "reject";
    
    /**
     * 代表遇到xml实体时放行。
     */
    public static final String XML_ENTITY_IGNORE = "permit";
    
    /**
     * 公共文件include文件配置标签名。
     */
    public static final String COMMON_FILE_INCLUDE_NODE = "include";
    
    /**
     * 公共文件include文件配置输入方式是文件的标签属性。
     */
    public static final String COMMON_FILE_INCLUDE_NODE_ATTRIBUTE = "file";
    
    /**
     * DISABLED。
     */
    public static final String DISABLED = "disabled";
    
    /**
     * 配置标签名-type。
     */
    public static final String TYPE = "type";
    
    /**
     * 校验规则文件校验标签名。
     */
    public static final String CHECK_CONFIG_FILE = "check-config-file";
    
    /**
     * 配置校验的内容为空字符时是否校验标签名，为true进行校验，默认为false，不进行校验。
     */
    public static final String ALLOW_EMPTY_VALUE = "allow-empty-value";
    
    /**
     * 如果支持空字符串，json字符串如果是{}和[]，将不被解析校验。默认为true解析校验，配置为false不解析校验。
     */
    public static final String PARSE_EMPTY_MAP_ARRAY = "parse-empty-map-array";
    
    /**
     * 校验公共文件路径。
     */
    public static final String VALIDATE_PATH_NAME = "validate";
    
    /**
     * 校验规则前缀。
     */
    public static final String VALIDATE_FILE_PREFIX = "validate-rule";
    
    /**
     * 校验规则模板前缀。
     */
    public static final String VALIDATE_TEMPLATE_FILE_PREFIX = "validate-template";
    
    /**
     * 校验错误页面。
     */
    public static final String VALIDATE_ERROR_PAGE = "/validate_error.html";
    
    /**
     * 默认编码。
     */
    public static final String CHARSET_UTF8 = "UTF-8";
    
    /**
     * 字母校验器。
     */
    public static final String ALPHA_VALIDATOR = "com.huawei.security.validator.validators.AlphaValidator";
    
    /**
     * 信用卡校验器。
     */
    public static final String CREADITCARD_VALIDATOR = "com.huawei.security.validator.validators.CreditCardValidator";
    
    /**
     * 数字校验。
     */
    public static final String DIGITS_VALIDATOR = "com.huawei.security.validator.validators.DigitsValidator";
    
    /**
     * eamil校验器。
     */
    public static final String EAMIL_VALIDATOR = "com.huawei.security.validator.validators.EmailValidator";
    
    /**
     * EAMIL校验器。
     */
    public static final String EMAIL_VALIDATOR = "com.huawei.security.validator.validators.EmailValidator";
    
    /**
     * IP校验。
     */
    public static final String IP_VALIDATOR = "com.huawei.security.validator.validators.IPValidator";
    
    /**
     * 最大长度。
     */
    public static final String MAX_LENGTH_VALIDATOR = "com.huawei.security.validator.validators.MaxLengthValidator";
    
    /**
     * 最小长度。
     */
    public static final String MIN_LENGTH_VALIDATOR =  "com.huawei.security.validator.validators.MinLengthValidator";
    
    /**
     * 范围长度。
     */
    public static final String RANGE_LENGTH_VALIDATOR = "com.huawei.security.validator.validators.RangeLengthValidator";
    
    /**
     * 最大值。
     */
    public static final String MAX_VALIDATOR = "com.huawei.security.validator.validators.MaxValidator";
    
    /**
     * 最小值。
     */
    public static final String MIN_VALIDATOR = "com.huawei.security.validator.validators.MinValidator";
    
    /**
     * 范围值。
     */
    public static final String RANGE_VALIDATOR = "com.huawei.security.validator.validators.RangeValidator";
    
    /**
     * 正则校验。
     */
    public static final String REGEXP_VALIDATOR = "com.huawei.security.validator.validators.RegExpValidator";
    
    /**
     * 空校验。
     */
    public static final String EMPTY_VALEDATOR = "com.huawei.security.validator.validators.EmptyValidator";
    
    
    /**
     * 密码复杂度校验。
     */
    public static final String PASSWORD_COMPLEX_VALIDATOR = "com.huawei.security.validator.validators.PasswdComplexValidator";
    
   
    
    /**
     * SQL注入攻击校验器。
     */
    public static final String SQL_ATTACK_VALIDATOR = "com.huawei.security.validator.validators.SQLValidator";
    
    /**
     * 跨站脚本攻击校验。
     */
    public static final String XSS_ATTACK_VALIDATOR = "com.huawei.security.validator.validators.XSSValidator";
    
    /**
     * 字符串白名单校验器。
     */
    public static final String CHARACTER_WHITE_VALIDATOR = "com.huawei.security.validator.validators.CharacterWhiteValidator";
    
    /**
     * 黑名单校验器。
     */
    public static final String BLACK_VALIDATOR = "com.huawei.security.validator.validators.BlackValidator";
    
    /**
     * URL域名是否和当前域名相同校验器。
     */
    public static final String SAME_DOMAIN_VALIDATOR = "com.huawei.security.validator.validators.SameDomainValidator";
    /**
     * 注入攻击校验器。
     */
    public static final String INJECTION_ATTACK_VALIDATOR = "com.huawei.security.validator.validators.InjectionAttackValidator";
    
    
    /**
     * xml类型。
     */
    public static final String XML_TYPE = "xml";
    
    /**
     * json类型。
     */
    public static final String JSON_TYPE = "json";
    
    /**
     * form类型。
     */
    public static final String FORM_TYPE = "form";
    
    /**
     * 增强文档实体攻击校验属性名称。
     */
    public static final String DOCTYPE_ENTITY_VALIDATE_PARAMNAME = "DOCTYPE-ENTITY-VALIDATE";
    
    /**
     * 配置文件地址。
     */
    public static final String CONFIG_VALIDATE_FILE_PATH = "validateFilePath";
    
    /**
     * 文件分隔符。
     */
    public static final String FOLDER_SEPARATOR = "/";
    
    /**
     * json 最大层级。
     */
    public static final String JSON_KEY_NESTING_LEVEL = "nesting-level";
    
    /**
     * json最大层级配置默认属性。
     */
    public static final String JSON_MAX_LEVEL = "maxlevel";
    
    /**
     * 前缀类路径。
     */
    public static final String CLASS_PATH_CONFIG_FILE = "classpath:";
    
    /**
     * 默认前缀。
     */
    public static final String VALIDATE_PATH_PREFIX = "validate";
    
    /**
     * 是否检查流。
     */
    public static final String CHECK_INPUT_STREAM = "inputstream";
    
    /**
     * 输入流最大长度配置属性。
     */
    public static final String INPUT_STREAM_MAX_SIZE = "maxsize";
    /**
     * 配置文件初始化参数。
     */
    public static final String INIT_PARAM_VALIDATE_FILE_PATH = "validateFilePath";
    
    /**
     * 配置文件加载方式初始化参数。
     */
    public static final String INIT_PARAM_VALIDATE_LOAD_FILE_METHOD = "loadFileMethod";
    
    /**
     * json解析库初始化参数。
     */
    public static final String INIT_PARAM_VALIDATE_PARSE_JSON = "jsonLib";
    
    /**
     * 校验属性文件加载。
     */
    public static final String INIT_PARAM_VALIDATE_PROPERTIES_FILE_PATH = "propertiesFilePath";
    
    /**
     * xml或json类型转换form类型标签。
     */
    public static final String XML_OR_JSON_CONVERSION_FORM = "conversionform";
    
    /**
     * xml类型转换form类型标签。
     */
    public static final String XML_CONVERSION_FORM = "xml_conversion_form";
    
    /**
     * json类型转换form类型标签。
     */
    public static final String JSON_CONVERSION_FORM = "json_conversion_form";
    
    /**
     * 数组最大长度。
     */
    public static final String MAX_ARRAY_SIZE = "maxArraySize";
    
    /**
     * 参数校验数组长度开关。
     */
    public static final String LIMIT_ARRAY_SIZE = "limit-array-size";
    
    /**
     * 国际化标签。
     */
    public static final String I18N = "i18n";
    
    /**
     * json参数解析类型。
     */
    public static final String JSON_PARSER = "json-parser";
    
    /**
     * 属性名称校验文件baseName。
     */
    public static final String BASE_NAME = "baseName";
    
    /**
     * 参数统一标签。
     */
    public static final String PARAM_NAME_PREFIX = "parameterNamePrefix";
    
    /**
     * 参数模板标签。
     */
    public static final String PARAM_TEMPLATE = "parameter_template";
    
    /**
     * 参数标签。
     */
    public static final String PARAMETER= "parameter";
    
    /**
     * 结果数组默认长度。
     */
    public static final int LIST_INITIAL_CAPACITY = 10;
    
    /**
     * set，map默认大小。
     */
    public static final int SET_OR_MAP_INITIAL_CAPACITY =  16;
    
    /**
     * StringBuffer和StringBuild默认大小。
     */
    public static final int STRING_BUFFER_OR_BUILD_INITIAL_CAPACITY =  16;
    
    /**
     * json禁用json校验的content-type列表。
     */
    public static final String JSON_CONTENT_TYPE_WHITE_LIST_CONFIG = "json_content_type_white_list";
    
    /**
     * json默认禁用json校验的content-type。
     */
    public static final String JSON_CONTENT_TYPE_WHITE_LIST_DEFAULT = "application/json";
    
    /**
     * xml禁用xml校验的content-type列表。
     */
    public static final String XML_CONTENT_TYPE_WHITE_LIST_CONFIG = "xml_content_type_white_list";
    
    /**
     * xml默认禁用xml的content-type。
     */
    public static final String XML_CONTENT_TYPE_WHITE_LIST_DEFAULT = "text/xml#;#application/xml";
    
    /**
     * form禁用form校验的content-type列表。
     */
    public static final String FORM_CONTENT_TYPE_WHITE_LIST_CONFIG = "form_content_type_white_list";
    
    /**
     * form默认禁用form的content-type。
     */
    public static final String FORM_CONTENT_TYPE_WHITE_LIST_DEFAULT = "application/x-www-form-urlencoded";
    
    /**
     * content字符串分割符。
     */
    public static final String CONTENT_TYPE_SPIT = "#;#";
    
    
    /**
     * The only constructor is private, so code outside the class can neither instantiate nor
     * extend it. The constants are read through the class name alone.
     */
    private ValidateConstant() {
        
    }
}
