/*
 * Completes the Spring Boot environment before the context is built. It appends bundled YAML
 * defaults at the lowest precedence, choosing adc or business defaults from APPLICATION_ID and
 * service_description.name. It then puts an external mateinfo.properties first, above every other
 * source. Only after that is the finished environment given to MateInfoEnv, and four directory
 * paths are copied from SystemEnv into JVM system properties.
 */
package com.huawei.mateinfo.sdk.common.spring.boot.env;

import com.huawei.mateinfo.sdk.common.env.MateInfoEnv;
import com.huawei.mateinfo.sdk.common.env.SystemEnv;
import com.huawei.mateinfo.sdk.common.exception.ExceptionUtils;
import com.huawei.mateinfo.sdk.common.spring.utils.ConfigFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * Among environment post-processors, a lower order value runs earlier.
 */
@Order(-200)
public class MateInfoConfigurationProcessor implements EnvironmentPostProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(MateInfoConfigurationProcessor.class);

    private static final String ADC_SERVICE_NAME_PREFIX = "adc-";

    private static final String ADC_APPLICATION_ID = "adc";

    private static final String CSE_APPLICATION_ID_KEY = "APPLICATION_ID";

    private static final String CSE_SERVICE_NAME_KEY = "service_description.name";

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
        // load all spring boot configuration
        loadSpringBootConfiguration(environment);
        //prepare mate info environment
        MateInfoEnv.getInstance().setEnvironment(environment);
        // config system properties
        setDefaultJvmProperty();
    }

    private void setDefaultJvmProperty() {
        LOGGER.info("Init jvm system properties");
        // System.setProperty throws NullPointerException on a null value, so each of these four
        // keys must resolve in SystemEnv or startup fails.
        System.setProperty("MATEINFO_HOME", SystemEnv.getInstance().getProperty("MATEINFO_HOME"));
        System.setProperty("MATEINFO_FILE_PATH", SystemEnv.getInstance().getProperty("MATEINFO_FILE_PATH"));
        System.setProperty("MATEINFO_CONF_PATH", SystemEnv.getInstance().getProperty("MATEINFO_CONF_PATH"));
        System.setProperty("MATEINFO_LOG_PATH", SystemEnv.getInstance().getProperty("MATEINFO_LOG_PATH"));
    }

    private void loadSpringBootConfiguration(ConfigurableEnvironment environment) {
        LOGGER.info("Load all mateinfo default spring boot configuration");

        // 加载adc默认配置文件, 只有adc服务才走这个流程
        String applicationId = environment.getProperty(CSE_APPLICATION_ID_KEY);
        String serviceName = environment.getProperty(CSE_SERVICE_NAME_KEY);
        // Example: APPLICATION_ID adc with name adc-order takes this branch. APPLICATION_ID adc
        // with name order, or any other application id, takes the business branch below. The two
        // conditions are exact complements, so exactly one of them runs.
        if (StringUtils.equals(applicationId, ADC_APPLICATION_ID)
                && StringUtils.startsWith(serviceName, ADC_SERVICE_NAME_PREFIX)) {
            // The classpath*: prefix matches every jar or directory holding the file, so several
            // resources may be loaded.
            List<Resource> propertySourceList =
                    ConfigFileUtils.getResources("classpath*:adc-default-application.yml");
            for (Resource resource: propertySourceList) {
                try {
                    String filePath = resource.getURL().toString();
                    LOGGER.info("Load business configuration from {}", filePath);
                    // The URL is part of the source name because addLast drops any source already
                    // using the same name; a shared name would let each file replace the one
                    // before.
                    environment.getPropertySources().addLast(
                            ConfigFileUtils.loadYaml("adc-mateinfo-default-" + filePath, resource));
                } catch (IOException e) {
                    ExceptionUtils.propagate(e);
                }
            }
        }

        // 加载mateinfo默认配置文件
        List<Resource> defaultConfigSourceList =
                ConfigFileUtils.getResources("classpath*:mateinfo-default-application.yml");
        for (Resource resource: defaultConfigSourceList) {
            try {
                String filePath = resource.getURL().toString();
                LOGGER.info("Load configuration from {}", filePath);
                // Appended after the adc defaults, so when both are present the adc values win
                // over these, and these win over the business defaults appended later.
                environment.getPropertySources().addLast(
                        ConfigFileUtils.loadYaml("mateinfo-default-" + filePath, resource));
            } catch (IOException e) {
                ExceptionUtils.propagate(e);
            }
        }

        // 加载业务默认配置文件, 只有非adc服务才走这个流程
        if (!StringUtils.equals(applicationId, ADC_APPLICATION_ID)
                || !StringUtils.startsWith(serviceName, ADC_SERVICE_NAME_PREFIX)) {
            List<Resource> propertySourceList =
                    ConfigFileUtils.getResources("classpath*:mateinfo-business-default-application.yml");
            for (Resource resource: propertySourceList) {
                try {
                    String filePath = resource.getURL().toString();
                    LOGGER.info("Load business configuration from {}", filePath);
                    environment.getPropertySources().addLast(
                            ConfigFileUtils.loadYaml("mateinfo-default-business-" + filePath, resource));
                } catch (IOException e) {
                    ExceptionUtils.propagate(e);
                }
            }
        }

        // add system properties configuration first,avoid override by user config
        String extConfigPath = SystemEnv.getInstance().getProperty("MATEINFO_CONF_PATH")
                + File.separator + "mateinfo.properties";
        // Example: with MATEINFO_CONF_PATH set to /opt/conf, the file read is
        // /opt/conf/mateinfo.properties.
        MapPropertySource propertySource = ConfigFileUtils.loadProperties("mateinfo-environment",
                new FileSystemResource(extConfigPath));
        LOGGER.info("Load mateinfo spring boot additional configuration from {}", extConfigPath);
        // addFirst places it ahead of every source present at this point, so its keys override all
        // of them.
        environment.getPropertySources().addFirst(propertySource);
    }
}
