// Stand-in for the host platform's core-services Spring configuration: the host beans the project uses.
package com.torneno.spring;

import com.torneno.connectedsystems.ConnectedSystemService;
import com.torneno.connectedsystems.mapping.ConnectedSystemDataMapper;
import com.torneno.expr.server.ServerAPIConverter;
import com.torneno.features.FeatureToggleClient;
import com.torneno.features.internal.FeatureToggleDefinition;

import com.torneno.monitoring.MdoMetricsCollector;
import com.torneno.object.locking.DesignObjectLockService;
import com.torneno.object.versions.DesignObjectVersionService;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.changelog.SecurityAuditLogger;
import com.torneno.security.user.service.InMemoryUserService;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.security.user.service.UserService;

import java.util.Properties;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBuilder;

@Configuration
public class AppianCoreServicesSpringConfig {

    /** H2, in memory unless the torneno.db.url setting names another database. */
    @Bean
    public DataSource dataSource() {
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL(System.getProperty("torneno.db.url", "jdbc:h2:mem:torneno;DB_CLOSE_DELAY=-1;DB_CLOSE_ON_EXIT=FALSE"));
        dataSource.setUser("sa");
        return dataSource;
    }

    /**
     * Maps every entity under com.torneno and creates or updates their tables. Like the host's, it
     * outlives the project's context, so that the project's JVM shutdown hook can still store statuses.
     */
    @Bean(destroyMethod = "")
    public SessionFactory sessionFactory(DataSource dataSource) {
        Properties properties = new Properties();
        properties.setProperty("hibernate.hbm2ddl.auto", "update");
        return new LocalSessionFactoryBuilder(dataSource).scanPackages("com.torneno").addProperties(properties)
                .buildSessionFactory();
    }

    @Bean
    public HibernateTransactionManager transactionManager(SessionFactory sessionFactory) {
        return new HibernateTransactionManager(sessionFactory);
    }

    @Bean
    public DaoContext daoContext(SessionFactory sessionFactory) {
        return new DaoContext(sessionFactory);
    }

    @Bean
    public UserService userService() {
        return InMemoryUserService.getInstance();
    }

    @Bean
    public KdbRdbmsIdBinder kdbRdbmsIdBinder(UserService userService) {
        return new KdbRdbmsIdBinder(userService);
    }

    @Bean
    public SecurityContextProvider securityContextProvider() {
        return new SecurityContextProvider();
    }

    @Bean
    public SecurityAuditLogger securityAuditLogger() {
        return new SecurityAuditLogger();
    }

    @Bean
    public DesignObjectLockService designObjectLockService() {
        return new DesignObjectLockService();
    }

    @Bean
    public DesignObjectVersionService designObjectVersionService(DaoContext daoContext) {
        return new DesignObjectVersionService(daoContext);
    }

    @Bean
    public MdoMetricsCollector mdoMetricsCollector() {
        return new MdoMetricsCollector();
    }

    @Bean
    public FeatureToggleClient featureToggleClient(ObjectProvider<FeatureToggleDefinition> definitions) {
        return new FeatureToggleClient(definitions.orderedStream().toList());
    }

    @Bean
    public ConnectedSystemService connectedSystemService() {
        return new ConnectedSystemService();
    }

    @Bean
    public ConnectedSystemDataMapper connectedSystemDataMapper() {
        return new ConnectedSystemDataMapper();
    }

    @Bean
    public ServerAPIConverter serverAPIConverter() {
        return new ServerAPIConverter();
    }
}
