package examples.common;

import com.huawei.gtscloud.alarmsdk.entity.EventType;
import com.huawei.gtscloud.alarmsdk.entity.NotificationType;
import com.huawei.gtscloud.alarmsdk.entity.PerceivedSeverity;
import com.huawei.gtscloud.alarmsdk.sender.AlarmSenderHelper;
import com.huawei.mateinfo.sdk.common.alarm.AlarmManager;
import com.huawei.mateinfo.sdk.common.alarm.entity.AlarmEntity;
import com.huawei.mateinfo.sdk.common.concurrent.executor.custom.ExecutorConfig;
import com.huawei.mateinfo.sdk.common.concurrent.executor.custom.ExecutorType;
import com.huawei.mateinfo.sdk.common.concurrent.executor.custom.ExecutorUtils;
import com.huawei.mateinfo.sdk.common.concurrent.executor.grouped.GroupedRunnable;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.RequestLimiterBuilder;
import com.huawei.mateinfo.sdk.common.concurrent.limiter.RequestRateLimiter;
import com.huawei.mateinfo.sdk.common.context.ContextManager;
import com.huawei.mateinfo.sdk.common.context.thread.CommonRunnable;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.ConfigurableApplicationContext;

import stubs.alarm.AlarmStubServer;

/**
 * A Spring Boot application using the common SDK: a grouped executor, a rate limiter, the thread
 * context carried into a worker, and an alarm sent through AlarmManager to the alarm stand-in,
 * which it starts where APM_CONFIG_PATH and the other settings point.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
public class CommonSdkExample {
    /**
     * @param args not used
     * @throws Exception when the stand-in or a task fails
     */
    public static void main(String[] args) throws Exception {
        String configPath = System.getenv("APM_CONFIG_PATH");
        // APM_CONFIG_PATH's parent directory is where the stub server starts later, so the run
        // cannot go on without it.
        if (configPath == null) {
            System.err.println("set APM_CONFIG_PATH, APM_OPR_KEY_SECRET_PATH, CIPHER_KEY_SECRET and XMS_WORKSPACE_DIR"
                + " (mvn exec:exec does)");
            System.exit(2);
        }
        // No web server is started. The service name is passed as a command-line property.
        ConfigurableApplicationContext context = SpringApplication.run(CommonSdkExample.class,
            "--service_description.name=example-service", "--spring.main.web-application-type=none");

        // Tasks of one group run one after another, in submit order.
        ExecutorConfig config = new ExecutorConfig();
        config.setName("orders");
        config.setType(ExecutorType.GROUPED);
        config.setGroupPoolSize(1);
        config.setMaxPoolSize(4);
        ExecutorService executor = ExecutorUtils.createExecutorService(config);
        // Tasks on several worker threads add to this list at once, so it must be synchronized.
        List<String> done = Collections.synchronizedList(new ArrayList<>());
        for (int i = 1; i <= 3; i++) {
            // The loop counter is not effectively final, so each step's text is copied into a
            // local the lambda can capture.
            String step = "order-42 step " + i;
            executor.submit(grouped("order-42", () -> done.add(step)));
        }

        // The tenant set here reaches the worker thread.
        ContextManager.setCurrentTenantId("tenant-a");
        // The task is a CommonRunnable, and its execute() runs on the worker.
        executor.submit(new CommonRunnable() {
            @Override
            protected void execute() {
                done.add("worker sees tenant " + ContextManager.getCurrentTenantId());
            }
        });
        // Shutdown plus awaitTermination lets every submitted task finish before the list is
        // printed. After 10 seconds, whatever has finished is printed and the rest is not waited
        // for.
        executor.shutdown();
        executor.awaitTermination(10, TimeUnit.SECONDS);
        // The three order-42 steps appear in submit order. The tenant line is outside that group
        // and may come anywhere among them.
        done.forEach(System.out::println);

        // One permit per second: the calls right after the first are refused.
        RequestRateLimiter limiter = RequestLimiterBuilder.newRateLimiterBuilder("example-api")
            .permitsPerSecond(1).build();
        // The three calls run back to back within one second, so only the first gets the single
        // permit.
        for (int i = 1; i <= 3; i++) {
            System.out.println("request " + i + " allowed: " + limiter.tryAcquire("GET /orders"));
        }

        AlarmStubServer stub = AlarmStubServer.start(Paths.get(configPath).getParent(), 0);
        try {
            // IAM comes from the settings files, the alarm centre from the stand-in's address.
            AlarmSenderHelper.getInstance().setAlarmConfig(AlarmSenderHelper.createConfigFromEnv(null, stub.address()));
            AlarmEntity alarm = new AlarmEntity();
            alarm.setAlarmId(9001);
            alarm.setAlarmName("order queue too long");
            alarm.setAlarmSeverity(PerceivedSeverity.MAJOR);
            alarm.setNotificationType(NotificationType.ALARM);
            alarm.setEventType(EventType.EQUIPMENT_ALARM);
            alarm.setEventTime(System.currentTimeMillis());
            alarm.setAdditionalInformation("queue=orders, length=1200");
            alarm.setObjectInstanceId("orders");
            System.out.println("alarm sent: " + AlarmManager.getInstance().sendAlarm(alarm));
            System.out.println("the alarm centre holds: " + stub.alarms());
        } finally {
            // The stub server is stopped first, then the Spring context is closed, even if sending
            // fails.
            stub.stop();
            context.close();
        }
        // the alarm client's worker threads are not daemons
        System.exit(0);
    }

    /**
     * Adapts a plain Runnable to GroupedRunnable. Tasks returning the same group key form one
     * group.
     */
    private static GroupedRunnable grouped(String group, Runnable body) {
        return new GroupedRunnable() {
            @Override
            public String getGroup() {
                return group;
            }

            @Override
            public void run() {
                body.run();
            }
        };
    }
}
