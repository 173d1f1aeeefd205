/*
 * Registers every Spring component found under the com.huawei.mateinfo.sdk.common packages, under
 * a fixed configuration bean name.
 */
package com.huawei.mateinfo.sdk.common.spring.boot.autoconfigure;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration("mateinfo.sdk.MateInfoCommonAutoConfiguration")
@ComponentScan(basePackages = "com.huawei.mateinfo.sdk.common.**")
public class MateInfoCommonAutoConfiguration {}
