// Stand-in for the host platform's event raised when a connected system is created.
package com.torneno.connectedsystems.events;

import com.torneno.connectedsystems.ConnectedSystem;

public class ConnectedSystemCreatedEvent extends ConnectedSystemEvent {

    public ConnectedSystemCreatedEvent(ConnectedSystem connectedSystem) {
        super(connectedSystem);
    }
}
