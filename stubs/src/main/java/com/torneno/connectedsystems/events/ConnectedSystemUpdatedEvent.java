// Stand-in for the host platform's event raised when a connected system is updated.
package com.torneno.connectedsystems.events;

import com.torneno.connectedsystems.ConnectedSystem;

public class ConnectedSystemUpdatedEvent extends ConnectedSystemEvent {

    public ConnectedSystemUpdatedEvent(ConnectedSystem connectedSystem) {
        super(connectedSystem);
    }
}
