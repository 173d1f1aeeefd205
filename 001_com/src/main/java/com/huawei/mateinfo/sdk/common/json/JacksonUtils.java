/*
 * Holds one shared JSON, XML and YAML Jackson mapper each, set up once in the static block, and
 * wraps their read, write and convert calls. Each failure is rethrown as an unchecked
 * MateInfoRuntimeException. The copy methods give callers independent mappers to reconfigure
 * without touching the shared ones. The JSON mapper alone knows java.time types and ignores
 * unknown properties. The XML reader has DTD and entity handling switched off.
 */
package com.huawei.mateinfo.sdk.common.json;

import com.ctc.wstx.stax.WstxInputFactory;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.core.util.DefaultIndenter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.datatype.jsonorg.JsonOrgModule;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;
import com.huawei.mateinfo.sdk.common.exception.MateInfoRuntimeException;

import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * Jackson工具类
 */
@CommonAPI
public final class JacksonUtils {

    /**
     * Shared by every method here, so configuring these after class load would affect all callers;
     * use the copy methods instead.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    private static final XmlMapper XML_MAPPER = new XmlMapper();
    private static final YAMLMapper YAML_MAPPER = new YAMLMapper();

    static {
        // JsonOrgModule lets JSONObject and JSONArray be read and written as values;
        // JavaTimeModule adds java.time types.
        OBJECT_MAPPER.registerModule(new JsonOrgModule());
        OBJECT_MAPPER.registerModule(new JavaTimeModule());
        // Extra JSON fields with no matching bean property are ignored instead of failing the
        // read.
        OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        // Woodstox property that makes the parser normalize line feeds in the text it reads.
        XML_MAPPER.getFactory().getXMLInputFactory().setProperty("com.ctc.wstx.normalizeLFs", true);
        XMLInputFactory xmlInputFactory = XML_MAPPER.getFactory().getXMLInputFactory();
        // Runs only when the XML input factory is Woodstox; it turns off DTD support and
        // processing, external entities, entity replacement and DTD validation.
        if (xmlInputFactory instanceof WstxInputFactory) {
            ((WstxInputFactory)xmlInputFactory).getConfig().doSupportDTDs(false);
            ((WstxInputFactory)xmlInputFactory).getConfig().doSupportDTDPP(false);
            ((WstxInputFactory)xmlInputFactory).getConfig().doSupportExternalEntities(false);
            ((WstxInputFactory)xmlInputFactory).getConfig().doReplaceEntityRefs(false);
            ((WstxInputFactory)xmlInputFactory).getConfig().doTreatCharRefsAsEnts(false);
            ((WstxInputFactory)xmlInputFactory).getConfig().doValidateWithDTD(false);
        }
        // XML and YAML get only JsonOrgModule, so they lack java.time support and keep Jackson's
        // default of failing on unknown properties.
        XML_MAPPER.registerModule(new JsonOrgModule());
        YAML_MAPPER.registerModule(new JsonOrgModule());
    }

    public static ObjectMapper copyObjectMapper() {
        // Returns an independent mapper carrying the configuration above.
        return OBJECT_MAPPER.copy();
    }

    public static XmlMapper copyXmlMapper() {
        return XML_MAPPER.copy();
    }

    public static YAMLMapper copyYamlMapper() {
        return YAML_MAPPER.copy();
    }

    public static String bean2Json(Object bean) {
        return bean2Json(bean, false);
    }

    public static String bean2Json(Object bean, boolean pretty) {
        // A null bean gives "{}", not "null".
        if (null == bean) {
            return "{}";
        }
        try {
            if (pretty) {
                // Four-space indent with the system line separator, used for both objects and
                // arrays.
                DefaultPrettyPrinter.Indenter indenter =
                    new DefaultIndenter("    ", DefaultIndenter.SYS_LF);
                DefaultPrettyPrinter printer = new DefaultPrettyPrinter();
                printer.indentObjectsWith(indenter);
                printer.indentArraysWith(indenter);
                // Builds a per-call writer, so the shared mapper's own settings stay unchanged.
                return OBJECT_MAPPER.writer(printer).writeValueAsString(bean);
            } else {
                return OBJECT_MAPPER.writeValueAsString(bean);
            }
        } catch (Exception e) {
            // Any serialization error, checked or not, is wrapped in the unchecked
            // MateInfoRuntimeException.
            throw new MateInfoRuntimeException("Failed to write bean to json string.", e);
        }
    }

    /**
     * Lets the caller choose the null result, e.g. "" or "[]"; output is never pretty-printed.
     */
    public static String bean2Json(Object bean, String defaultIfNull) {
        if (null == bean) {
            return defaultIfNull;
        }
        try {
            return OBJECT_MAPPER.writeValueAsString(bean);
        } catch (Exception e) {
            throw new MateInfoRuntimeException("Failed to write bean to json string.", e);
        }
    }

    public static <T> T json2Bean(String json, Class<T> clazz) {
        // Null, empty or whitespace-only input returns null instead of throwing.
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return OBJECT_MAPPER.readValue(json, clazz);
        } catch (Exception e) {
            throw new MateInfoRuntimeException("Failed to read json string to bean.", e);
        }
    }

    public static <T> T json2Bean(String json, TypeReference<T> typeReference) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return OBJECT_MAPPER.readValue(json, typeReference);
        } catch (Exception e) {
            throw new MateInfoRuntimeException("Failed to convert", e);
        }
    }

    public static <T> T object2Bean(Object object, Class<T> clazz) {
        try {
            return OBJECT_MAPPER.convertValue(object, clazz);
        } catch (Exception e) {
            throw new MateInfoRuntimeException("Failed to convert", e);
        }
    }

    public static <T> T object2Bean(Object object, TypeReference<T> clazz) {
        try {
            return OBJECT_MAPPER.convertValue(object, clazz);
        } catch (Exception e) {
            throw new MateInfoRuntimeException("Failed to convert", e);
        }
    }

    /**
     * There is no null guard here, unlike bean2Json; the bean goes straight to the XML mapper.
     */
    public static String bean2Xml(Object bean) {
        try {
            return XML_MAPPER.writeValueAsString(bean);
        } catch (Exception e) {
            throw new MateInfoRuntimeException("Failed to write bean to xml string.", e);
        }
    }

    public static String bean2Yaml(Object bean) {
        try {
            return YAML_MAPPER.writeValueAsString(bean);
        } catch (Exception e) {
            throw new MateInfoRuntimeException("Failed to write bean to yaml string.", e);
        }
    }

    public static <T> T xml2Bean(String json, Class<T> clazz) {
        // A null string becomes "" so the mapper gets empty input rather than a null argument.
        json = fillStringWhenNull(json);
        try {
            return XML_MAPPER.readValue(json, clazz);
        } catch (Exception e) {
            throw new MateInfoRuntimeException("Failed to read xml string to bean.", e);
        }
    }

    public static <T> T xmlToBean(InputStream inputStream, Class<T> clazz) {
        try {
            return XML_MAPPER.readValue(inputStream, clazz);
        } catch (Exception e) {
            throw new MateInfoRuntimeException("Failed to read xml stream to bean.", e);
        }
    }

    public static <T> T xml2Bean(String json, TypeReference<T> typeReference) {
        json = fillStringWhenNull(json);
        try {
            return XML_MAPPER.readValue(json, typeReference);
        } catch (Exception e) {
            throw new MateInfoRuntimeException("Failed to read xml string to bean.", e);
        }
    }

    public static <T> T yaml2Bean(String yaml, Class<T> clazz) {
        yaml = fillStringWhenNull(yaml);
        try {
            return YAML_MAPPER.readValue(yaml, clazz);
        } catch (Exception e) {
            throw new MateInfoRuntimeException("Failed to read yaml string to bean.", e);
        }
    }

    public static <T> T yaml2Bean(String yaml, TypeReference<T> typeReference) {
        yaml = fillStringWhenNull(yaml);
        try {
            return YAML_MAPPER.readValue(yaml, typeReference);
        } catch (Exception e) {
            throw new MateInfoRuntimeException("Failed to read yaml string to bean.", e);
        }
    }

    /**
     * Reads with the JSON mapper, unlike xmlToBean, so the stream must hold JSON.
     */
    public static <T> T inputStream2Bean(InputStream inputStream, TypeReference<T> typeReference) {
        try {
            return OBJECT_MAPPER.readValue(inputStream, typeReference);
        } catch (Exception e) {
            throw new MateInfoRuntimeException("Failed to convert", e);
        }
    }

    /**
     * Replaces only null; an empty or blank string is returned as it is.
     */
    private static String fillStringWhenNull(String origin) {
        if (null == origin) {
            return "";
        }
        return origin;
    }

}
