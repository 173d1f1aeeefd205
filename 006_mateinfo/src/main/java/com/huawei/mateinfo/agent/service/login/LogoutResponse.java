package com.huawei.mateinfo.agent.service.login;

/**
 * logout响应
 *
 */
public class LogoutResponse {
}
