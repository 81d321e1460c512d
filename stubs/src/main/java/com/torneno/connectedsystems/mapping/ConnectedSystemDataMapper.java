// Stand-in for the host platform's connected system data mapper: builds the configuration descriptor of a connected system.
package com.torneno.connectedsystems.mapping;

import com.torneno.connectedsystems.ConnectedSystem;
import com.torneno.connectedsystems.data.ConnectedSystemData;
import com.torneno.core.data.DictionaryBuilder;
import com.torneno.core.expr.portable.Type;

public class ConnectedSystemDataMapper {

    public Mapping from(ConnectedSystem connectedSystem) {
        return new Mapping(connectedSystem);
    }

    public static final class Mapping {

        private final ConnectedSystem connectedSystem;

        private Mapping(ConnectedSystem connectedSystem) {
            this.connectedSystem = connectedSystem;
        }

        /** The descriptor holds the template key (the integration type) and the state dictionary. */
        public ConnectedSystemData ontoNew() {
            return new ConnectedSystemData(DictionaryBuilder.builder()
                .put("connectedSystemTemplateKey", Type.STRING.valueOf(connectedSystem.getIntegrationType()))
                .put("state", Type.DICTIONARY.valueOf(connectedSystem.getState()))
                .buildValue());
        }
    }
}
