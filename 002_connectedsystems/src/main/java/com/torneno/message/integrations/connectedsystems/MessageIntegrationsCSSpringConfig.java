/*
 * Spring configuration that builds the listener bean and registers it with the injected
 * ConnectedSystemService, so the listener receives events from the moment the bean is created.
 */
package com.torneno.message.integrations.connectedsystems;

import com.torneno.connectedsystems.ConnectedSystemService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MessageIntegrationsCSSpringConfig {
    @Bean
    public MessageIntegrationsCSEventListener messageIntegrationsCSEventListener(ConnectedSystemService csService) {
        MessageIntegrationsCSEventListener messageIntegrationsCSEventListener = new MessageIntegrationsCSEventListener();
        csService.registerEventListener(messageIntegrationsCSEventListener);

        return messageIntegrationsCSEventListener;
    }
}
