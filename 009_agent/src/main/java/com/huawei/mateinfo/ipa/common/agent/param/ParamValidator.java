/*
 * Contract for checking one string parameter value; implementations in ParamType return true or
 * throw.
 */
package com.huawei.mateinfo.ipa.common.agent.param;

public interface ParamValidator {
    boolean validate(String value);
}
