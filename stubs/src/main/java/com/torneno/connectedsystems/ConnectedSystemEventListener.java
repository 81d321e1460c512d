// Stand-in for the host platform's connected system event listener.
package com.torneno.connectedsystems;

import com.torneno.connectedsystems.events.ConnectedSystemEvent;

public interface ConnectedSystemEventListener {
    void handle(ConnectedSystemEvent event);
}
