/*
 * Spring hands the application context to this component, which stores it in a static field so
 * code without injection, such as the interfaces' getInstance suppliers, can fetch beans by type.
 * getBean works only after that injection has happened.
 */
package com.huawei.mateinfo.agent.spi;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * ApplicationContext的工厂类，方便获取Bean
 */
@Component
public class ClientBeanFactory implements ApplicationContextAware {

    private static ApplicationContext applicationContext = null;

    public static <T> T getBean(Class<T> clazz) {
        return applicationContext.getBean(clazz);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        ClientBeanFactory.applicationContext = applicationContext;
    }
}
