package com.huawei.mateinfo.sdk.common.docs.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用在Class上，表示是GDE对外开放聚河的公共API。
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface CommonAPI {

    /**
     * 暴露等级，默认是普通发布等级。
     *
     * @return 普通等级
     */
    APIPublishLevel publishLevel() default APIPublishLevel.DEFAULT;

    /**
     * 表示是否是历史版本的API。
     *
     * @return 是否是历史版本，默认false
     */
    boolean legacy() default false;
}
