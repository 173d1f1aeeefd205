package com.huawei.mateinfo.ipa.runtime.spi.notice;

/**
 * 邮件通知请求, handed to {@link EmailNotice#sendEmail(EmailNoticeRequest)} by its caller.
 */
public class EmailNoticeRequest {
}
