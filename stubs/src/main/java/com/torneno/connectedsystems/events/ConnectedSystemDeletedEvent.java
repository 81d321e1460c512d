// Stand-in for the host platform's event raised when a connected system is deleted.
package com.torneno.connectedsystems.events;

import com.torneno.connectedsystems.ConnectedSystem;

public class ConnectedSystemDeletedEvent extends ConnectedSystemEvent {

    public ConnectedSystemDeletedEvent(ConnectedSystem connectedSystem) {
        super(connectedSystem);
    }
}
