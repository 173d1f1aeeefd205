/*
 * Lets Jackson accept loosely typed input instead of failing: when a token or string does not fit
 * the target type, Jackson asks this handler for a substitute value. Booleans, whether JSON tokens
 * or the strings true/false in any letter case, become 1 or 0 for int and long targets. Any JSON
 * value read into a String target becomes text. Other unexpected tokens are passed on as
 * NOT_HANDLED.
 */
package com.huawei.mateinfo.sdk.jsonf.support;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.DeserializationProblemHandler;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * {@link DeserializationProblemHandler} implementation for MateInfo
 */
public class MateInfoDeserializationProblemHandler extends DeserializationProblemHandler {
    
    @Override
    public Object handleUnexpectedToken(DeserializationContext ctxt, Class<?> targetType, JsonToken token,
            JsonParser parser, String failureMsg) throws IOException {
        //兼容属性值的数据类型变换问题:
        //目标属性Int int/java.lang.Integer/Long/long = true/false -> 1/0
        if (targetType.equals(int.class) || targetType.equals(Integer.class)) {
            if (token.isBoolean()) {
                // Example: true for an Integer or int property yields 1 and false yields 0; the
                // boxed result serves both primitive and wrapper targets.
                return token.equals(JsonToken.VALUE_TRUE) ? 1 : 0;
            }
        }
        //目标属性Long long/java.lang.Long = true/false -> 1/0
        if (targetType.equals(Long.class) || targetType.equals(long.class)) {
            if (token.isBoolean()) {
                return token.equals(JsonToken.VALUE_TRUE) ? 1L : 0L;
            }
        }
        //目标属性java.lang.String = 非字符串值 -> 文本值或toString
        if (targetType.equals(String.class)) {
            // Reads the whole offending value as a tree, nested objects and arrays included,
            // consuming it so that parsing resumes after it.
            TreeNode tree = parser.readValueAsTree();
            if (tree instanceof TextNode) {
            	return ((TextNode) tree).textValue();
            } else {
            	// Non-text nodes keep their JSON form: {"a":1} becomes the string {"a":1} and 42
            	// becomes "42".
            	return tree.toString();
            }
        }
        return NOT_HANDLED;
    }

    @Override
    public Object handleWeirdStringValue(DeserializationContext ctxt, Class<?> targetType,
                                         String valueToConvert, String failureMsg) throws IOException {
        //兼容Integer/int/Long/long的属性值转换 true/false -> 1/0
        if (targetType.equals(int.class) || targetType.equals(Integer.class)) {
            if (StringUtils.equalsIgnoreCase("true", valueToConvert)) {
                return 1;
            } else if (StringUtils.equalsIgnoreCase("false", valueToConvert)) {
                return 0;
            }
        }

        if (targetType.equals(long.class) || targetType.equals(Long.class)) {
            if (StringUtils.equalsIgnoreCase("true", valueToConvert)) {
                return 1L;
            } else if (StringUtils.equalsIgnoreCase("false", valueToConvert)) {
                return 0L;
            }
        }

        // Strings other than true/false, and all other target types, get the input string back
        // unchanged rather than NOT_HANDLED.
        return valueToConvert;
    }
}
