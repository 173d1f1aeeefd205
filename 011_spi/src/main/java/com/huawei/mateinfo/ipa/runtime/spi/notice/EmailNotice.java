package com.huawei.mateinfo.ipa.runtime.spi.notice;

/**
 * SPI定义 支持邮件发送
 */
public interface EmailNotice {
    /**
     * 发送邮件
     *
     * @param noticeRequest 邮件通知请求
     */
    void sendEmail(EmailNoticeRequest noticeRequest);
}
