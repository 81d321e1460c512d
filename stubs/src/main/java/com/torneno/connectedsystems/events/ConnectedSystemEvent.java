// Stand-in for the host platform's connected system event: the connected system it concerns.
package com.torneno.connectedsystems.events;

import com.torneno.connectedsystems.ConnectedSystem;

public abstract class ConnectedSystemEvent {

    private final ConnectedSystem connectedSystem;

    protected ConnectedSystemEvent(ConnectedSystem connectedSystem) {
        this.connectedSystem = connectedSystem;
    }

    public ConnectedSystem getConnectedSystem() {
        return connectedSystem;
    }
}
