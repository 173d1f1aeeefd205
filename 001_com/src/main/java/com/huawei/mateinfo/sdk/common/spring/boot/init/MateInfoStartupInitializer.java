/*
 * After the application has started, records the SDK's startup in a Prometheus gauge and logs the
 * service's identity, read from MateInfoEnv, as JSON.
 */
package com.huawei.mateinfo.sdk.common.spring.boot.init;

import com.huawei.mateinfo.sdk.common.env.MateInfoEnv;
import com.huawei.mateinfo.sdk.common.json.JacksonUtils;
import com.huawei.mateinfo.sdk.common.time.TimeUtils;

import io.prometheus.client.Gauge;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component("mateinfo.sdk.MateInfoStartupListener")
@Order
public class MateInfoStartupInitializer implements ApplicationRunner {
    private static final Logger LOGGER = LoggerFactory.getLogger(MateInfoStartupInitializer.class);
    /**
     * Registered once, in the default registry, when the class loads; a second registration under
     * the same name would be rejected.
     */
    private final static Gauge SDK_INFO_GAUGE = Gauge.build().name("adc_sdk_info")
            .labelNames("service_name", "sdk_version", "start_time").help("adc_sdk_info").register();

    @Override
    public void run(ApplicationArguments args) throws Exception {
        Map<String, String> infoMap = new HashMap<>(16);
        infoMap.put("serviceName", MateInfoEnv.getInstance().getServiceName());
        infoMap.put("serviceVersion", MateInfoEnv.getInstance().getServiceVersion());
        infoMap.put("serviceDomain", MateInfoEnv.getInstance().getServiceDomain());
        infoMap.put("servicePlane", MateInfoEnv.getInstance().getServicePlane());
        infoMap.put("serviceContextPath", MateInfoEnv.getInstance().getServiceContextPath());
        infoMap.put("applicationId", MateInfoEnv.getInstance().getApplicationId());

        // The sample value is the current time in seconds since the epoch. sdk_version is always
        // the literal default, and start_time is the UTC string taken at this moment.
        SDK_INFO_GAUGE.labels(MateInfoEnv.getInstance().getServiceName(), "default", TimeUtils.getUTCString())
                .setToCurrentTime();
        LOGGER.info("MateInfo sdk startup, info={}", JacksonUtils.bean2Json(infoMap));
    }
}
