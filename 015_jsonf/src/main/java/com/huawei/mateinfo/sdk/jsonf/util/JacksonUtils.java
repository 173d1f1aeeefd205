/*
 * Holds two preconfigured Jackson mappers, one for JSON and one for XML, with static helpers that
 * convert between Java beans, JSON text, the SDK's JSONObject and JSONArray types, and XML text. A
 * static block configures both mappers once at class load. That setup covers lenient parsing, a
 * fixed date format, plain BigDecimal output, a problem handler and two modules, and it also
 * switches off DTD and external entity handling in the XML mapper's Woodstox input factory. The
 * conversion methods use the configured instances directly, while getObjectMapper and getXmlMapper
 * hand out one lazily made, cached copy of each. Most methods replace null input with an empty
 * value, and each catch rethrows any exception as MateInfoRuntimeException carrying the same error
 * code.
 */
package com.huawei.mateinfo.sdk.jsonf.util;

import com.ctc.wstx.stax.WstxInputFactory;
import com.ctc.wstx.stax.WstxOutputFactory;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.ser.ToXmlGenerator;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;
import com.huawei.mateinfo.sdk.common.errorcode.ErrorCode;
import com.huawei.mateinfo.sdk.common.exception.MateInfoRuntimeException;
import com.huawei.mateinfo.sdk.jsonf.JSONArray;
import com.huawei.mateinfo.sdk.jsonf.JSONObject;
import com.huawei.mateinfo.sdk.jsonf.databind.JSONFacadeModule;
import com.huawei.mateinfo.sdk.jsonf.support.JdkDateModule;
import com.huawei.mateinfo.sdk.jsonf.support.MateInfoDeserializationProblemHandler;

import java.text.SimpleDateFormat;
import java.util.Collection;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * Jackson 工具类
 */
@CommonAPI(legacy = true)
public abstract class JacksonUtils {

    // Jackson ObjectMapper
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    // Jackson XmlMapper
    private static final XmlMapper XML_MAPPER = new XmlMapper();
    // ObjectMapper 对副本
    private static final Supplier<ObjectMapper> OBJECT_MAPPER_COPY = Suppliers.memoize(JacksonUtils::copyObjectMapper);
    // XmlMapper 对副本
    private static final Supplier<XmlMapper> XML_MAPPER_COPY = Suppliers.memoize(JacksonUtils::copyXmlMapper);

    static {
        // 字段可见
        OBJECT_MAPPER.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.DEFAULT);
        // getter 访问可见
        OBJECT_MAPPER.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.DEFAULT);
        // setter 访问可见
        OBJECT_MAPPER.setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.DEFAULT);
        // IS_GETTER covers boolean isX() methods, so all four accessor kinds are set to Jackson's
        // default detection rule.
        OBJECT_MAPPER.setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.DEFAULT);
        // 将接受空的beanautodetect
        OBJECT_MAPPER.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        // 是否允许JSON错误地将浮点值强制转换为整型值
        OBJECT_MAPPER.configure(DeserializationFeature.ACCEPT_FLOAT_AS_INT, true);
        // 是否失败 需要忽略那些在原有对象中没有相应映射的未知属性
        OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // 容错
        OBJECT_MAPPER.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
        // Lenient reading: single-quoted text such as {'a':'b'} parses like the double-quoted
        // form.
        OBJECT_MAPPER.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
        OBJECT_MAPPER.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
        // NaN and Infinity tokens are accepted as numbers instead of failing the parse.
        OBJECT_MAPPER.configure(JsonParser.Feature.ALLOW_NON_NUMERIC_NUMBERS, true);
        // A number written as 007 reads as 7 rather than raising a parse error.
        OBJECT_MAPPER.configure(JsonParser.Feature.ALLOW_NUMERIC_LEADING_ZEROS, true);
        // 序列化时BigDecimal不进行转换成科学计数
        OBJECT_MAPPER.configure(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN, true);
        // 序列化时日期时间转化为指定的格式
        OBJECT_MAPPER.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

        // 设置自定义反序列化问题处理器
        OBJECT_MAPPER.addHandler(new MateInfoDeserializationProblemHandler());

        // Modules are registered inside the static block, before any copy exists, so copies taken
        // later carry them as well.
        OBJECT_MAPPER.registerModule(new JSONFacadeModule());

        OBJECT_MAPPER.registerModule(new JdkDateModule());

        // 增加对XML的支持
        // 分别设置Normalizeline break，可以对XML的换行符做统一处理
        XML_MAPPER.getFactory().getXMLInputFactory().setProperty("com.ctc.wstx.normalizeLFs", true);
        // 每次输出XML头时使用双引号而不是单引号
        XML_MAPPER.getFactory().getXMLOutputFactory().setProperty("com.ctc.wstx.useDoubleQuotesInXmlDecl", true);
        // 以下是避免XML外部实体攻击
        XMLInputFactory xmlInputFactory = XML_MAPPER.getFactory().getXMLInputFactory();
        // These switches exist only on Woodstox's config, so they run only when the StAX input
        // factory is a Woodstox one; with any other implementation none of them is set.
        if (xmlInputFactory instanceof WstxInputFactory) {
            ((WstxInputFactory) xmlInputFactory).getConfig().doSupportDTDs(false);
            ((WstxInputFactory) xmlInputFactory).getConfig().doSupportDTDPP(false);
            ((WstxInputFactory) xmlInputFactory).getConfig().doSupportExternalEntities(false);
            ((WstxInputFactory) xmlInputFactory).getConfig().doReplaceEntityRefs(false);
            ((WstxInputFactory) xmlInputFactory).getConfig().doTreatCharRefsAsEnts(false);
            ((WstxInputFactory) xmlInputFactory).getConfig().doValidateWithDTD(false);
        }
        XMLOutputFactory xmlOutputFactory = XML_MAPPER.getFactory().getXMLOutputFactory();
        // Lets the writer close open elements and declare namespaces by itself, and write an
        // element with no content as <a/>.
        if (xmlOutputFactory instanceof WstxOutputFactory) {
            ((WstxOutputFactory) xmlOutputFactory).getConfig().enableAutomaticEmptyElements(true);
            ((WstxOutputFactory) xmlOutputFactory).getConfig().enableAutomaticEndElements(true);
            ((WstxOutputFactory) xmlOutputFactory).getConfig().enableAutomaticNamespaces(true);
        }

        // 字段可见
        XML_MAPPER.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.DEFAULT);
        // getter 访问可见
        XML_MAPPER.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.DEFAULT);
        // setter 访问可见
        XML_MAPPER.setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.DEFAULT);
        // The XML mapper receives the same visibility, leniency, date format, handler and modules
        // as the JSON mapper, so both detect bean properties the same way.
        XML_MAPPER.setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.DEFAULT);
        // 将接受空的beanautodetect
        XML_MAPPER.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        // 是否允许JSON错误地将浮点值强制转换为整型值
        XML_MAPPER.configure(DeserializationFeature.ACCEPT_FLOAT_AS_INT, true);
        // 是否失败 需要忽略那些在原有对象中没有相应映射的未知属性
        XML_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // 容错
        XML_MAPPER.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
        XML_MAPPER.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
        XML_MAPPER.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
        XML_MAPPER.configure(JsonParser.Feature.ALLOW_NON_NUMERIC_NUMBERS, true);
        // Together with the double-quote property set above, every XML output begins with a
        // declaration of the form <?xml version="1.0" ...?>.
        XML_MAPPER.configure(JsonParser.Feature.ALLOW_NUMERIC_LEADING_ZEROS, true);
        // 序列化时输出xml declaration
        XML_MAPPER.configure(ToXmlGenerator.Feature.WRITE_XML_DECLARATION, true);
        // 序列化时BigDecimal不进行转换成科学计数
        XML_MAPPER.configure(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN, true);
        // 序列化时日期时间转化为指定的格式
        XML_MAPPER.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

        // 设置自定义反序列化问题处理器
        XML_MAPPER.addHandler(new MateInfoDeserializationProblemHandler());

        XML_MAPPER.registerModule(new JSONFacadeModule());

        XML_MAPPER.registerModule(new JdkDateModule());

    }

    public static ObjectMapper getObjectMapper() {
        // Returns the same cached copy on every call, made from OBJECT_MAPPER at first use. The
        // field is initialized before the static block runs, but memoize defers the copy until the
        // first get, so the copy has the full configuration. Changes a caller makes to it are seen
        // by every other caller of this method, but not by the conversion methods here, which use
        // OBJECT_MAPPER itself.
        return OBJECT_MAPPER_COPY.get();
    }

    public static XmlMapper getXmlMapper() {
        // Same caching as getObjectMapper: one copy of XML_MAPPER, made on first call and then
        // reused.
        return XML_MAPPER_COPY.get();
    }

    /**
     * 从{@code OBJECT_MAPPER} 创建一个对象拷贝
     * @return ObjectMapper
     */
    public static ObjectMapper copyObjectMapper() {
        // Each call makes a new, independent copy, unlike getObjectMapper, which returns one
        // shared copy.
        return OBJECT_MAPPER.copy();
    }

    /**
     * 从{@code XML_MAPPER} 创建一个对象拷贝
     * @return XmlMapper
     */
    public static XmlMapper copyXmlMapper() {
        return XML_MAPPER.copy();
    }

    /**
     * 获取{@code OBJECT_MAPPER}的TypeFactory实例
     * @return TypeFactory
     */
    public static TypeFactory getXmlTypeFactory() {
        // Returns OBJECT_MAPPER's factory; a JavaType built with it can be passed to the JavaType
        // overloads of json2Bean, jsonObject2Bean and jsonArray2Bean.
        return OBJECT_MAPPER.getTypeFactory();
    }

    /**
     * 获取{@code XML_MAPPER}的 TypeFactory实例
     * @return TypeFactory
     */
    public static TypeFactory getJsonTypeFactory() {
        // Returns XML_MAPPER's factory, which can build the JavaType taken by xml2Bean.
        return XML_MAPPER.getTypeFactory();
    }

    /**
     * 判断String可能是一个JSONArray，后续需要进行反序列化校验
     * @param text text
     * @return boolean
     */
    public static boolean mayBeJSONArray(String text) {
        return JSONUtils.mayBeJSONArray(text);
    }

    /**
     * 判断String可能是一个JSONObject，后续需要进行反序列化校验
     * @param text text
     * @return boolean
     */
    public static boolean mayBeJSONObject(String text) {
        return JSONUtils.mayBeJSONObject(text);
    }

    /**
     * 判断String可能是一个JSON，后续需要进行反序列化校验
     * @param text text
     * @return boolean
     */
    public static boolean mayBeJSON(final String text) {
        return JSONUtils.mayBeJSON(text);
    }

    public static String bean2Json(Object obj) {
        // 增加null判定
        if (null == obj) {
            // A null bean gives "{}" rather than Jackson's "null", so callers always get an object
            // literal.
            return "{}";
        }
        try {
            return OBJECT_MAPPER.writeValueAsString(obj);
        } catch (Exception e) {
            // The cause is kept on the wrapper, so callers only catch MateInfoRuntimeException yet
            // can still reach the original Jackson error.
            throw new MateInfoRuntimeException(new ErrorCode("ADC.COMM.SDK", "05010001", new String[0]), e);
        }
    }

    public static JSONObject bean2JSONObject(Object obj) {
        // 增加null判定
        if (null == obj) {
            return new JSONObject();
        }
        try {
            // convertValue serializes the bean and reads the result back as a JSONObject, so the
            // same visibility and date rules as bean2Json apply.
            return OBJECT_MAPPER.convertValue(obj, JSONObject.class);
        } catch (Exception e) {
            throw new MateInfoRuntimeException(new ErrorCode("ADC.COMM.SDK", "05010001", new String[0]), e);
        }
    }

    public static JSONArray bean2JSONArray(Object obj) {
        // 增加null判定
        if (null == obj) {
            // Null yields a new empty JSONArray rather than null or an exception.
            return new JSONArray();
        }
        try {
            return OBJECT_MAPPER.convertValue(obj, JSONArray.class);
        } catch (Exception e) {
            throw new MateInfoRuntimeException(new ErrorCode("ADC.COMM.SDK", "05010001", new String[0]), e);
        }
    }

    public static <T> T json2Bean(String json, Class<T> clazz) {
        // 增加null判定
        if (StringUtils.isEmpty(json)) {
            // StringUtils.isEmpty is true for null and "", and both are treated the same way. For
            // example, json2Bean(null, List.class) parses "[]" and returns an empty list, while
            // json2Bean("", Map.class) parses "{}" and returns an empty map.
            if (clazz.isArray() || Collection.class.isAssignableFrom(clazz)) {
                json = "[]";
            } else {
                json = "{}";
            }
        }
        try {
            return OBJECT_MAPPER.readValue(json, clazz);
        } catch (Exception e) {
            throw new MateInfoRuntimeException(new ErrorCode("ADC.COMM.SDK", "05010001", new String[0]), e);
        }
    }

    public static <T>T json2Bean(String json, JavaType javaType) {
        // Whitespace-only text such as "  " is not empty by this test, so it reaches the mapper
        // unchanged.
        if (StringUtils.isEmpty(json)) {
            // Array and Collection types get "[]", as in the Class form.
            if (javaType.isArrayType() || javaType.isTypeOrSubTypeOf(Collection.class)) {
                json = "[]";
            } else {
                json = "{}";
            }
        }
        try {
            return OBJECT_MAPPER.readValue(json, javaType);
        } catch (Exception e) {
            throw new MateInfoRuntimeException(new ErrorCode("ADC.COMM.SDK", "05010001", new String[0]), e);
        }
    }

    /**
     * Inherits the empty-input rule. For example, with TypeReference<List<String>> and null text,
     * the constructed type is a collection type, so "[]" is parsed and an empty list is returned.
     */
    public static <T>T json2Bean(String json, TypeReference<T> typeReference) {
        // The mapper reads a TypeReference as the JavaType it stands for.
        return json2Bean(json, OBJECT_MAPPER.getTypeFactory().constructType(typeReference));
    }

    public static <T> T jsonObject2Bean(JSONObject json, Class<T> clazz) {
        // 增加null判定
        if (null == json) {
            // A null JSONObject becomes an empty one, so convertValue always gets a source object
            // instead of null.
            json = new JSONObject();
        }
        try {
            // With FAIL_ON_UNKNOWN_PROPERTIES off, entries that have no matching property in clazz
            // are skipped rather than failing the conversion.
            return OBJECT_MAPPER.convertValue(json, clazz);
        } catch (Exception e) {
            throw new MateInfoRuntimeException(new ErrorCode("ADC.COMM.SDK", "05010001", new String[0]), e);
        }
    }

    public static <T>T jsonObject2Bean(JSONObject json, JavaType javaType) {
        // 增加null判定
        if (null == json) {
            json = new JSONObject();
        }
        try {
            // javaType lets generic targets such as List<Foo> keep their element type through the
            // conversion.
            return OBJECT_MAPPER.convertValue(json, javaType);
        } catch (Exception e) {
            throw new MateInfoRuntimeException(new ErrorCode("ADC.COMM.SDK", "05010001", new String[0]), e);
        }
    }

    public static <T>T jsonObject2Bean(JSONObject json, TypeReference<T> typeReference) {
        // 增加null判定
        if (null == json) {
            json = new JSONObject();
        }
        try {
            // Same null rule and conversion as the Class form, with the target type taken from
            // typeReference.
            return OBJECT_MAPPER.convertValue(json, typeReference);
        } catch (Exception e) {
            throw new MateInfoRuntimeException(new ErrorCode("ADC.COMM.SDK", "05010001", new String[0]), e);
        }
    }

    public static <T> T jsonArray2Bean(JSONArray json, Class<T> clazz) {
        // 增加null判定
        if (null == json) {
            // A null JSONArray becomes an empty one before conversion, as in the JSONObject
            // overloads.
            json = new JSONArray();
        }
        try {
            return OBJECT_MAPPER.convertValue(json, clazz);
        } catch (Exception e) {
            throw new MateInfoRuntimeException(new ErrorCode("ADC.COMM.SDK", "05010001", new String[0]), e);
        }
    }

    public static <T> T jsonArray2Bean(JSONArray json, JavaType javaType) {
        // 增加null判定
        if (null == json) {
            json = new JSONArray();
        }
        try {
            // A JavaType such as a collection of beans, built with getJsonTypeFactory or
            // getXmlTypeFactory, keeps the element type during conversion.
            return OBJECT_MAPPER.convertValue(json, javaType);
        } catch (Exception e) {
            throw new MateInfoRuntimeException(new ErrorCode("ADC.COMM.SDK", "05010001", new String[0]), e);
        }
    }

    public static <T>T jsonArray2Bean(JSONArray json, TypeReference<T> typeReference) {
        // 增加null判定
        if (null == json) {
            json = new JSONArray();
        }
        try {
            // Null handling and error wrapping match the other jsonArray2Bean overloads.
            return OBJECT_MAPPER.convertValue(json, typeReference);
        } catch (Exception e) {
            throw new MateInfoRuntimeException(new ErrorCode("ADC.COMM.SDK", "05010001", new String[0]), e);
        }
    }

    // XML Mapper
    public static String bean2Xml(final Object obj) {
        try {
            // There is no null check here, unlike bean2Json, so a null object is passed straight
            // to XML_MAPPER.
            return XML_MAPPER.writeValueAsString(obj);
        } catch (Exception e) {
            // Uses the same error code and wrapping as the JSON methods.
            throw new MateInfoRuntimeException(new ErrorCode("ADC.COMM.SDK", "05010001", new String[0]), e);
        }
    }

    public static <T> T xml2Bean(String xml, Class<T> clazz) {
        // 增加null判定
        if (null == xml) {
            // Null becomes an empty string before parsing; unlike json2Bean, no "{}" or "[]" text
            // is substituted.
            xml = "";
        }
        try {
            // FAIL_ON_UNKNOWN_PROPERTIES is off for this mapper too, so XML elements with no
            // matching property are skipped.
            return XML_MAPPER.readValue(xml, clazz);
        } catch (Exception e) {
            throw new MateInfoRuntimeException(new ErrorCode("ADC.COMM.SDK", "05010001", new String[0]), e);
        }
    }

    public static <T> T xml2Bean(String xml, JavaType javaType) {
        // 增加null判定
        if (null == xml) {
            xml = "";
        }
        try {
            // Same null rule as the Class form, with the target type given by javaType.
            return XML_MAPPER.readValue(xml, javaType);
        } catch (Exception e) {
            throw new MateInfoRuntimeException(new ErrorCode("ADC.COMM.SDK", "05010001", new String[0]), e);
        }
    }

    public static <T> T xml2Bean(String xml, TypeReference<T> typeReference) {
        // 增加null判定
        if (null == xml) {
            xml = "";
        }
        try {
            // Same null rule and wrapping, with the target type taken from typeReference.
            return XML_MAPPER.readValue(xml, typeReference);
        } catch (Exception e) {
            throw new MateInfoRuntimeException(new ErrorCode("ADC.COMM.SDK", "05010001", new String[0]), e);
        }
    }
}
