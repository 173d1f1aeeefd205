/*
 * Serializable error descriptor made of a source namespace and a code, optional message arguments,
 * human-readable message and solution text, and an optional nested cause that forms a chain. The
 * two-argument constructor takes the source from the environment property
 * mateinfo.sdk.errorcode.prefix and falls back to the service name. Jackson maps the fields to
 * snake_case JSON and ignores unknown properties, and toString returns that JSON. The translators
 * leave source, code and args alone and fill in message and solution from them.
 */
package com.huawei.mateinfo.sdk.common.errorcode;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;
import com.huawei.mateinfo.sdk.common.env.MateInfoEnv;
import com.huawei.mateinfo.sdk.common.json.JacksonUtils;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.ObjectUtils;

@CommonAPI
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class ErrorCode implements Serializable {

  private static final long serialVersionUID = 4035625689972452261L;

  @NotNull private String source;

  @NotNull private String code;

  private String[] args;

  private String message;

  private String solution;

  /**
   * Links to a nested error. The translation plugins follow this link and translate each error in
   * the chain.
   */
  private ErrorCode causedBy;

  public ErrorCode() {
  }

  public ErrorCode(final String code, final String[] args) {
    // firstNonNull returns the first non-null value, so the configured prefix wins over the
    // service name. If both are null, source stays null even though it is marked @NotNull.
    final String prefix =
        ObjectUtils.firstNonNull(
            MateInfoEnv.getInstance().getProperty("mateinfo.sdk.errorcode.prefix"),
            MateInfoEnv.getInstance().getServiceName());
    this.source = prefix;
    this.code = code;
    this.args = args;
  }

  public ErrorCode(final String source, final String code, final String[] args) {
    this.source = source;
    this.code = code;
    this.args = args;
  }

  public String getSource() {
    return source;
  }

  public void setSource(final String source) {
    this.source = source;
  }

  public String getCode() {
    return code;
  }

  /**
   * The setters for code, args and causedBy return this so calls can be chained. The setters for
   * source, message and solution return void.
   */
  public ErrorCode setCode(final String code) {
    this.code = code;
    return this;
  }

  public String[] getArgs() {
    // Returns an empty array when args is unset, so message lookups can pass the result straight
    // through without a null check. The field itself keeps its null.
    return null != args ? args : new String[0];
  }

  public ErrorCode setArgs(final String[] args) {
    this.args = args;
    return this;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(final String message) {
    this.message = message;
  }

  public String getSolution() {
    return solution;
  }

  public void setSolution(final String solution) {
    this.solution = solution;
  }

  public ErrorCode getCausedBy() {
    return causedBy;
  }

  public ErrorCode setCausedBy(final ErrorCode causedBy) {
    this.causedBy = causedBy;
    return this;
  }

  @Override
  public String toString() {
    // Serializes the whole object, including any nested causedBy chain, through JacksonUtils.
    return JacksonUtils.bean2Json(this);
  }
}
