/*
 * Spring configuration that wires the message executor persistence layer. It builds three
 * Hibernate DAOs from the shared DaoContext. It also builds the data service, which combines them
 * with locking, versioning, audit logging, metrics and the security context. A history service
 * over the history DAO and an entity-to-DTO converter that depends on the user service and the
 * data service complete the set. Transaction management and AspectJ proxying are enabled, and the
 * imported core services configuration provides the injected shared dependencies.
 */
package com.torneno.message.integrations.kafka.designobject.persistence;

import com.torneno.message.integrations.kafka.designobject.services.MessageExecutorDataService;
import com.torneno.message.integrations.kafka.designobject.services.MessageExecutorDataServiceImpl;
import com.torneno.message.integrations.kafka.designobject.services.MessageExecutorEntityDtoConverter;
import com.torneno.message.integrations.kafka.designobject.services.MessageExecutorHistoryService;
import com.torneno.message.integrations.kafka.designobject.services.MessageExecutorHistoryServiceImpl;
import com.torneno.monitoring.MdoMetricsCollector;
import com.torneno.object.locking.DesignObjectLockService;
import com.torneno.object.versions.DesignObjectVersionService;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.changelog.SecurityAuditLogger;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.security.user.service.UserService;
import com.torneno.spring.AppianCoreServicesSpringConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableTransactionManagement
@EnableAspectJAutoProxy
@Import(AppianCoreServicesSpringConfig.class)
public class MessageExecutorPersistenceSpringConfig {
  /**
   * The DAO constructors are protected, so they can be called here only because this class is in
   * the same package.
   */
  @Bean public MessageExecutorDao messageExecutorDao(DaoContext daoContext, KdbRdbmsIdBinder kdbRdbmsIdBinder){
    return new MessageExecutorDaoHbImpl(daoContext, kdbRdbmsIdBinder);
  }

  @Bean public MessageExecutorHistoryDao messageExecutorHistoryDao(DaoContext daoContext){
    return new MessageExecutorHistoryDaoHbImpl(daoContext);
  }

  /**
   * The bean is named after this method, and Spring injects it by type into the data service's
   * MessageExecutorTopicDao parameter.
   */
  @Bean public MessageExecutorTopicDao messageExecutorTopicsDao(DaoContext daoContext){
    return new MessageExecutorTopicDaoHbImpl(daoContext);
  }

  @Bean
  public MessageExecutorDataService messageExecutorService(
      MessageExecutorDao messageExecutorDao,
      SecurityContextProvider securityContextProvider,
      KdbRdbmsIdBinder kdbRdbmsIdBinder,
      DesignObjectLockService designObjectLockService,
      DesignObjectVersionService designObjectVersionService,
      SecurityAuditLogger securityAuditLogger,
      MdoMetricsCollector mdoMetricsCollector,
      MessageExecutorTopicDao messageExecutorTopicDao,
      MessageExecutorHistoryDao messageExecutorHistoryDao){
    // The constructor takes the version service, audit logger and lock service in a different
    // order from this method's parameters. Their distinct types mean a swapped argument would not
    // compile.
    return  new MessageExecutorDataServiceImpl(messageExecutorDao, securityContextProvider, kdbRdbmsIdBinder, designObjectVersionService, securityAuditLogger, designObjectLockService, mdoMetricsCollector, messageExecutorTopicDao, messageExecutorHistoryDao);
  }

  @Bean
  public MessageExecutorHistoryService messageExecutorHistoryService(MessageExecutorHistoryDao messageExecutorHistoryDao) {
    return new MessageExecutorHistoryServiceImpl(messageExecutorHistoryDao);
  }

  @Bean
  public MessageExecutorEntityDtoConverter messageExecutorEntityToDtoConverter(UserService userService, MessageExecutorDataService messageExecutorDataService) {
    // This bean needs the data service bean, so Spring creates the data service first.
    return new MessageExecutorEntityDtoConverter(userService, messageExecutorDataService);
  }
}
