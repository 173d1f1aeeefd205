/*
 * Escapes a parameter value for splicing into SQL text by passing a database-specific codec to
 * HWEncoder.encodeForSQL. One method uses the Gauss codec and the other uses the ESAPI MySQL codec
 * in STANDARD mode. A new codec object is built on every call.
 */
package com.huawei.mateinfo.sdk.security.sql;

import com.huawei.wsf.core.GaussCodec;
import com.huawei.wsf.core.HWEncoder;

import org.owasp.esapi.codecs.MySQLCodec;

/**
 * SQL数据安全操作工具
 *
 */
public enum CubeSQLUtils {
    /**
     * INSTANCE
     */
    INSTANCE;

    /**
     * 对输入值进行高斯类型SQL拼装安全处理。
     *
     * @param sqlParamStr 待处理的数据
     * @return 输入值的高斯SQL模式编码形式
     */
    public String encodeForGaussSQL(String sqlParamStr) {
        return HWEncoder.encodeForSQL(new GaussCodec(), sqlParamStr);
    }

    /**
     * 对输入值进行MySQL类型SQL拼装安全处理。
     *
     * @param sqlParamStr 待处理的数据
     * @return 输入值的MySQL模式编码形式
     */
    public String encodeForMySQL(String sqlParamStr) {
        return HWEncoder.encodeForSQL(new MySQLCodec(MySQLCodec.Mode.STANDARD), sqlParamStr);
    }
}
