/*
 * Catalogues the error codes a gam response can carry, each constant pairing the code string with
 * an English message, and marks a subset of them as retryable. GamResponseHandler checks a
 * response's error code against getRetryList() to decide whether to schedule a delayed re-login.
 * Codes are matched as plain strings, so a code counts only when it equals an entry character for
 * character.
 */
package com.huawei.mateinfo.agent.service.login;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * gam响应错误码
 *
 */
public enum GamResponseErrorCode {
    GET_CLIENT_FAILED("09200002", "Failed to get client ID and client secret key."),
    ACCOUNT_NOT_EXIST("60101120013", "The login account does not exist."),
    /**
     * Message texts keep placeholders in braces, such as {remainRetryTimes} here; nothing in this
     * enum fills them in, so getMessage returns the template unchanged.
     */
    ACCOUNT_OR_PASSWORD_INCORRECT("60101020048", "Incorrect user account or password, {remainRetryTimes} chance left."),
    ACCOUNT_OR_PASSWORD_INCORRECT_LOCKED("60101020049", "User account or password is incorrect, locked."),
    ACCOUNT_LOCKED_REMAINING_TIME("60101020052",
            "The user ({loginId}) has been locked, the remaining lock time is {accountUnlockMinutes} minutes."),
    APP_REGISTER_FAILED("60101020176", "Application registration failed."),
    USER_INFO_MISMATCH("60200050021", "User information does not match."),
    IP_LOCKED_REMAINING_TIME("60101020190", "The IP has been locked, the remaining lock time is {unLockTime} minutes."),
    ACCOUNT_INACTIVE("60101020191", "The user is inactive and cannot log in."),
    ACCOUNT_NOT_REACHED_EFFECTIVE("60101020192", "The user has not reached the effective time."),
    ACCOUNT_EXPIRED("60101020193", "User expiration date has expired."),
    GET_TOKEN_FAILED("092000011", "Failed to get token from server."),
    AUTHENTICATION_FAILED("60101900003", "Authentication failed."),
    APP_NOT_EXIST("60101020173", "The application does not exist."),
    CLIENT_SECRET_INCORRECT("60101020174", "Client secret is incorrect."),
    NO_BOUND("60101020175", "The account is not bound to the application."),
    ALREADY_LOGIN("60101020179",
            "The account {userAccount} has logged into the application {clientName} on another terminal."),
    NO_LOGIN_OR_SESSION_EXPIRED("60101020011", "The user is not logged in or the Session has expired."),
    PARAM_ILLEGAL("60101040050", "The input parameter {param} is not valid."),
    MAPPING_FAILED("60101060003", "Mapping failed."),
    PARAMETER_NOT_ENOUGH("60101060002", "Parameter is not enough."),
    IP_NOT_ALLOW("60101020204", "Out of range of allowed logon IP."),
    TOKEN_SESSION_MISMATCH("6010104202", "The Token and Session information are inconsistent."),
    PARAMETER_ILLEGAL("09200003", "Parameter is null or does not meet requirements."),
    TOKEN_INCONSISTENT("60101020186", "Token information is inconsistent."),
    PARAMETER_NOT_MEET_REQUIREMENTS("09200005", "The parameters do not meet the requirements."),
    LOGOUT_FAILED("092000012", "Logout from server terminal failed");

    private String errorCode;

    private String message;

    GamResponseErrorCode(String errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    /**
     * Declared after the constants, which Java initialises first, so each getErrorCode() call here
     * already sees its value. The list holds eight of the codes. ALREADY_LOGIN is not among them,
     * and GamResponseHandler deals with it before this list is consulted.
     */
    private static final List<String> RETRY_LIST = Lists.newArrayList(
            GET_CLIENT_FAILED.getErrorCode(),
            ACCOUNT_LOCKED_REMAINING_TIME.getErrorCode(),
            APP_REGISTER_FAILED.getErrorCode(),
            IP_LOCKED_REMAINING_TIME.getErrorCode(),
            GET_TOKEN_FAILED.getErrorCode(),
            APP_NOT_EXIST.getErrorCode(),
            NO_BOUND.getErrorCode(),
            NO_LOGIN_OR_SESSION_EXPIRED.getErrorCode()
    );

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the shared mutable list itself rather than a copy, so a caller that changes it
     * changes every later retry check.
     */
    public static List<String> getRetryList() {
        return RETRY_LIST;
    }
}
