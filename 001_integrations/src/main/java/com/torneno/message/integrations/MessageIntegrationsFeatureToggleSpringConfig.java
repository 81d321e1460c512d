/*
 * Defines the feature toggle whose key the integration publisher checks before each publish; when
 * that check fails, the publish stops with FT_DISABLED.
 */
package com.torneno.message.integrations;

import com.torneno.features.internal.FeatureToggleDefinition;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MessageIntegrationsFeatureToggleSpringConfig {
    public static final String MSG_PROCESSOR_FT_KEY = "ae.integration-services.message-processor-kafka";

    @Bean
    FeatureToggleDefinition messageIntegrationsFeatureToggle() {
        return new FeatureToggleDefinition(MSG_PROCESSOR_FT_KEY,false);
    }
}
