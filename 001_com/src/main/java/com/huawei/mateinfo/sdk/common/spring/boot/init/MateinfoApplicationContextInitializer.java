/*
 * Called before the context is refreshed, as ApplicationContextInitializer defines, and hands that
 * context to SpringContext so static bean lookups can reach it later.
 */
package com.huawei.mateinfo.sdk.common.spring.boot.init;

import com.huawei.mateinfo.sdk.common.spring.SpringContext;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

public class MateinfoApplicationContextInitializer 
        implements ApplicationContextInitializer<ConfigurableApplicationContext> {

    private ConfigurableApplicationContext applicationContext;

    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {
        this.applicationContext = applicationContext;

        // prepare ApplicationContext
        prepareSpringContext();
    }

    private void prepareSpringContext() {
        // The context is not yet active here, so SpringContext.getApplicationContext fails until
        // refresh finishes.
        SpringContext.setApplicationContext(applicationContext);
    }
}
