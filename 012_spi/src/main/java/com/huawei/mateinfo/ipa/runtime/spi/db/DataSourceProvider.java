/*
 * Supplies the current DataSource together with a string naming its database type.
 */
package com.huawei.mateinfo.ipa.runtime.spi.db;

import javax.sql.DataSource;

public interface DataSourceProvider {

    /**
     * 获取当前数据源
     *
     * @return
     */
    DataSource getDataSource();

    /**
     * 获取数据库类型
     * @return
     */
    String getDataSourceType();
}
