// Stand-in for the host platform's connected system: its uuid, integration type (template key) and state.
package com.torneno.connectedsystems;

import com.torneno.core.data.Dictionary;

public class ConnectedSystem {

    private final String uuid;
    private final String integrationType;
    private final Dictionary state;

    public ConnectedSystem(String uuid, String integrationType, Dictionary state) {
        this.uuid = uuid;
        this.integrationType = integrationType;
        this.state = state;
    }

    public String getUuid() {
        return uuid;
    }

    public String getIntegrationType() {
        return integrationType;
    }

    public Dictionary getState() {
        return state;
    }
}
