/*
 * Picks one JSON parser implementation the first time the class is used, and gives that same
 * instance to every caller of getJsonParser. The common config's parser type, trimmed and compared
 * without regard to case, selects the Jackson or Gson process class. Any other value, null
 * included, selects FastJsonProcess. The class is loaded by name and built by reflection. If that
 * throws, or gives an object that is not a JsonParseInterface, FastJsonProcess is tried again as a
 * fallback.
 */
package com.huawei.security.validator.util;

import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.log.WSFValidatorLog;

import org.slf4j.Logger;

/**
 * JSON 解析 工厂处理类
 *
 */
public final class JsonParseFactory {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Set only by the static block. It stays null if both the configured attempt and the fallback
     * fail, so getJsonParser can return null.
     */
    private static JsonParseInterface jsonParser = null;


    static {
        Class<?> clazz = null;
        try {
            String parseType = FileCache.getInstance().getCommonConfigsBean().getJsonParserType();
            if (parseType != null) {
                parseType = parseType.trim();
            }
            if ("Jackson".equalsIgnoreCase(parseType)) {
                LOG.info("[WSF-ParamValidate] The parse type is {}, it will use JacksonJsonProcess.", parseType);
                clazz = Class.forName("com.huawei.security.validator.util.JacksonJsonProcess");
            } else if ("Gson".equalsIgnoreCase(parseType)) {
                LOG.info("[WSF-ParamValidate] The parse type is {}, it will use GsonJsonProcess.", parseType);
                clazz = Class.forName("com.huawei.security.validator.util.GsonJsonProcess");
            } else {
                LOG.info("[WSF-ParamValidate] The parse type is {}, it will use FastJsonProcess.", parseType);
                clazz = Class.forName("com.huawei.security.validator.util.FastJsonProcess");
            }
            // Only the three reflection exceptions listed below are caught. Anything else thrown
            // here, or by the config lookup above, leaves the static block.
            Object jsonParserInstance = clazz.newInstance();
            if (jsonParserInstance instanceof JsonParseInterface) {
                jsonParser = (JsonParseInterface)jsonParserInstance;
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException ex) {
            LOG.error(ex.getMessage());
        }
        if (jsonParser == null) {
            LOG.info("[WSF-ParamValidate] The parse have failed, it will use FastJsonProcess default handle.");
            try {
                clazz = Class.forName("com.huawei.security.validator.util.FastJsonProcess");
                Object jasonParseInstance = clazz.newInstance();
                if (jasonParseInstance instanceof JsonParseInterface) {
                    jsonParser = (JsonParseInterface)jasonParseInstance;
                } else {
                    LOG.error("[WSF-ParamValidate] Can't creat a new json parser instance.");
                }
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
                LOG.error(ex.getMessage());
            }
        }
    }

    private JsonParseFactory() {

    }

    /**
     * 获取处理方法
     * @return JSON 解析类
     */
    public static JsonParseInterface getJsonParser() {
        return jsonParser;
    }
}
