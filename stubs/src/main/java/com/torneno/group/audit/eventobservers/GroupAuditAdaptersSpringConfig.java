// Stand-in for the host platform's group audit adapters configuration: the host beans the message executor configuration uses that no other stand-in config supplies.
package com.torneno.group.audit.eventobservers;

import com.torneno.core.evaluationstatus.EvaluationStatusService;
import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.encryption.InternalEncryptionService;
import com.torneno.group.audit.UserUuidRetriever;
import com.torneno.record.ui.DesignObjectOpaqueUrlBuilder;
import com.torneno.security.user.service.UserService;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.tracing.SafeTracer;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class GroupAuditAdaptersSpringConfig {

    @Bean
    public UserUuidRetriever userUuidRetriever(UserService userService) {
        return new UserUuidRetriever(userService);
    }

    @Bean
    public SafeTracer safeTracer() {
        return new SafeTracer();
    }

    @Bean
    public EvaluationStatusService evaluationStatusService() {
        return new EvaluationStatusService();
    }

    @Bean
    public InternalEncryptionService internalEncryptionService() {
        return new InternalEncryptionService();
    }

    @Bean
    public TypeService typeService() {
        return new TypeService();
    }

    @Bean
    public SettingsProvider settingsProvider() {
        return new SettingsProvider();
    }

    @Bean
    public DesignObjectOpaqueUrlBuilder designObjectOpaqueUrlBuilder() {
        return new DesignObjectOpaqueUrlBuilder();
    }
}
