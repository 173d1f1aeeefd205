/*
 * Spring configuration that scans com.huawei.mateinfo.webservice for components and turns on
 * AspectJ auto-proxying so aspects can wrap beans. It registers the web service and controller
 * beans by hand with new, and bean names come from the method names.
 */
package com.huawei.mateinfo.webservice.config;

import com.huawei.mateinfo.webservice.app2proxy.App2ProxyWebServiceImpl;
import com.huawei.mateinfo.webservice.appproxy.AppProxyWebService;
import com.huawei.mateinfo.webservice.appproxy.AppProxyWebServiceImpl;
import com.huawei.mateinfo.webservice.controller.GlobalLicenseController;
import com.huawei.mateinfo.webservice.filestorage.FileStorageService;
import com.huawei.mateinfo.webservice.filestorage.FileStorageServiceImpl;
import com.huawei.mateinfo.webservice.globalsetting.GlobalSettingWebService;
import com.huawei.mateinfo.webservice.globalsetting.GlobalSettingWebServiceImpl;
import com.huawei.mateinfo.webservice.interaction.InteractionController;
import com.huawei.mateinfo.webservice.password.PasswordController;
import com.huawei.mateinfo.webservice.queuedata.QueueDataWebService;
import com.huawei.mateinfo.webservice.queuedata.QueueDataWebServiceImpl;
import com.huawei.mateinfo.webservice.taskjson.TaskResultJsonServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 * agent api config
 */
@Configuration
@ComponentScan(basePackages = "com.huawei.mateinfo.webservice")
@EnableAspectJAutoProxy
public class AgentConfiguration {

    @Bean
    public QueueDataWebService queueDataWebService() {
        return new QueueDataWebServiceImpl();
    }

    /**
     * License控制器，RPA Agent端对外license信息
     *
     * @return GlobalLicenseController
     */
    @Bean
    public GlobalLicenseController globalLicenseController() {
        return new GlobalLicenseController();
    }

    /**
     * This bean and app2ProxyWebService both have the type AppProxyWebService, so an injection
     * point asking only for that type finds two candidates and must name the bean it wants.
     */
    @Bean
    public AppProxyWebService appProxyWebService() {
        return new AppProxyWebServiceImpl();
    }

    /**
     * The explicit name matches the method name; it is the name to use when selecting this
     * implementation over appProxyWebService.
     */
    @Bean("app2ProxyWebService")
    public AppProxyWebService app2ProxyWebService() {
        return new App2ProxyWebServiceImpl();
    }

    @Bean
    public FileStorageService fileStorageService() {
        return new FileStorageServiceImpl();
    }

    @Bean
    public GlobalSettingWebService globalSettingWebService() {
        return new GlobalSettingWebServiceImpl();
    }

    @Bean
    public PasswordController passwordController() {
        return new PasswordController();
    }

    /**
     * Unlike the services above, this one is declared by its concrete class, so consumers inject
     * TaskResultJsonServiceImpl directly.
     */
    @Bean
    public TaskResultJsonServiceImpl taskResultJsonServiceImpl() {
        return new TaskResultJsonServiceImpl();
    }

    @Bean
    public InteractionController interactionController() {
        return new InteractionController();
    }
}
