package com.huawei.mateinfo.agent.config;

import com.huawei.mateinfo.agent.i18n.AgentMessageSource;
import com.huawei.mateinfo.sdk.common.spring.SpringContext;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.h2.jdbcx.JdbcConnectionPool;
import org.hibernate.boot.model.naming.CamelCaseToUnderscoresNamingStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;
import org.springframework.scheduling.quartz.SpringBeanJobFactory;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * The agent's Spring context: its components, the H2 file database under the install directory
 * with the JPA repositories over it, a Quartz scheduler whose jobs are stored in that database and
 * get their Spring fields, and the beans the libraries look up (message source, encryption, i18n).
 */
@Configuration
@ComponentScan(basePackages = "com.huawei.mateinfo.agent")
@EnableJpaRepositories(basePackages = "com.huawei.mateinfo.agent.repository")
@EnableTransactionManagement
public class AgentConfiguration implements ApplicationContextAware {
    private static final Logger LOGGER = LoggerFactory.getLogger(AgentConfiguration.class);

    private static final String QUARTZ_SCHEMA = "org/quartz/impl/jdbcjobstore/tables_h2.sql";

    /**
     * Registers this context for the libraries that look beans up statically (SpringContext);
     * the configuration class is built before the other beans, so this runs first.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // The cast requires a ConfigurableApplicationContext; any other context throws
        // ClassCastException here.
        SpringContext.setApplicationContext((ConfigurableApplicationContext) applicationContext);
    }

    /**
     * Pooled connections to the file database agent.mv.db in the db directory. The Quartz tables
     * are created on first use.
     */
    @Bean(destroyMethod = "dispose")
    public JdbcConnectionPool dataSource() throws SQLException {
        // H2 adds ".mv.db" to this path, which gives agent.mv.db in the db directory.
        String url = "jdbc:h2:file:" + InstallPaths.DB_DIR_PATH + File.separator + "agent";
        // The user and password must match those the database file was created with, or H2 refuses
        // the connection.
        JdbcConnectionPool pool = JdbcConnectionPool.create(url, "agent", "");
        // the scheduler's threads take connections besides the agent's own work
        pool.setMaxConnections(20);
        // QRTZ_LOCKS alone marks the schema as present, so a half-created schema is not completed.
        // H2 stores unquoted names in upper case, which is why the name is upper case here.
        try (Connection connection = pool.getConnection();
            ResultSet tables = connection.getMetaData().getTables(null, null, "QRTZ_LOCKS", null)) {
            if (!tables.next()) {
                LOGGER.info("Create the scheduler tables.");
                // The script runs on the borrowed connection, which the try block returns to the
                // pool. If the script fails, the exception stops creation of the bean and of the
                // context.
                new ResourceDatabasePopulator(new ClassPathResource(QUARTZ_SCHEMA)).populate(connection);
            }
        }
        return pool;
    }

    /**
     * Entities of the model package; tables follow the entities, columns in snake case.
     */
    @Bean
    public LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
        LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
        factory.setDataSource(dataSource);
        factory.setPackagesToScan("com.huawei.mateinfo.agent.model");
        factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
        Properties properties = new Properties();
        // "update" adds missing tables and columns at start, but never drops or narrows existing
        // ones.
        properties.setProperty("hibernate.hbm2ddl.auto", "update");
        // For example, settingName maps to the column setting_name. Table names come from @Table.
        properties.setProperty("hibernate.physical_naming_strategy",
            CamelCaseToUnderscoresNamingStrategy.class.getName());
        factory.setJpaProperties(properties);
        return factory;
    }

    @Bean
    public PlatformTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
        return new JpaTransactionManager(entityManagerFactory);
    }

    /**
     * Quartz with its job store in the agent database (so schedules outlive a restart); jobs are
     * built by the context, so their @Resource fields are set.
     */
    @Bean
    public SchedulerFactoryBean scheduler(DataSource dataSource, PlatformTransactionManager transactionManager) {
        SchedulerFactoryBean factory = new SchedulerFactoryBean();
        factory.setSchedulerName("agent-scheduler");
        // Giving a data source makes Spring's own job store the Quartz store, which uses this pool
        // and the transaction manager below.
        factory.setDataSource(dataSource);
        factory.setTransactionManager(transactionManager);
        factory.setJobFactory(new SpringBeanJobFactory());
        Properties properties = new Properties();
        properties.setProperty("org.quartz.jobStore.driverDelegateClass",
            "org.quartz.impl.jdbcjobstore.StdJDBCDelegate");
        // Five worker threads, each of which may hold one of the pool's 20 connections while its
        // job runs.
        properties.setProperty("org.quartz.threadPool.threadCount", "5");
        // A schedule saved in a transaction is seen by the scheduler thread at its next look.
        properties.setProperty("org.quartz.scheduler.idleWaitTime", "2000");
        factory.setQuartzProperties(properties);
        return factory;
    }

    /**
     * The message source the libraries' exceptions resolve their keys with.
     */
    @Bean
    public MessageSource rpaMessageSource() {
        // The bean name is what AgentI18nMessageHelper injects by name; renaming this method
        // breaks that lookup.
        return new AgentMessageSource();
    }
}
