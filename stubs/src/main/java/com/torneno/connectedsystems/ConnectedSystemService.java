// Stand-in for the host platform's connected system service: stores connected systems in memory and tells registered listeners of each change.
package com.torneno.connectedsystems;

import com.torneno.connectedsystems.events.ConnectedSystemCreatedEvent;
import com.torneno.connectedsystems.events.ConnectedSystemDeletedEvent;
import com.torneno.connectedsystems.events.ConnectedSystemEvent;
import com.torneno.connectedsystems.events.ConnectedSystemUpdatedEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectedSystemService {

    // The version number that names the latest version of a connected system.
    private static final int CURRENT_VERSION = -1;

    // Kept per JVM, like the host's database, so that a context started again finds them.
    private static final Map<String, List<ConnectedSystem>> VERSIONS_BY_UUID = new ConcurrentHashMap<>();
    private final List<ConnectedSystemEventListener> listeners = new CopyOnWriteArrayList<>();

    public void registerEventListener(ConnectedSystemEventListener listener) {
        listeners.add(listener);
    }

    public synchronized void create(ConnectedSystem connectedSystem) {
        if (VERSIONS_BY_UUID.putIfAbsent(connectedSystem.getUuid(), new ArrayList<>(List.of(connectedSystem))) != null) {
            throw new IllegalArgumentException("Connected system exists already: " + connectedSystem.getUuid());
        }
        notifyListeners(new ConnectedSystemCreatedEvent(connectedSystem));
    }

    /** Stores the connected system as the new latest version of its uuid. */
    public synchronized void update(ConnectedSystem connectedSystem) {
        versionsOf(connectedSystem.getUuid()).add(connectedSystem);
        notifyListeners(new ConnectedSystemUpdatedEvent(connectedSystem));
    }

    public synchronized void delete(String uuid) {
        List<ConnectedSystem> versions = versionsOf(uuid);
        VERSIONS_BY_UUID.remove(uuid);
        notifyListeners(new ConnectedSystemDeletedEvent(versions.get(versions.size() - 1)));
    }

    /** Returns the given version (0 is the first) or, for CURRENT_VERSION, the latest one. */
    public synchronized ConnectedSystem getVersion(String uuid, Integer version) {
        List<ConnectedSystem> versions = versionsOf(uuid);
        return versions.get(version == CURRENT_VERSION ? versions.size() - 1 : version);
    }

    private List<ConnectedSystem> versionsOf(String uuid) {
        List<ConnectedSystem> versions = VERSIONS_BY_UUID.get(uuid);
        if (versions == null) {
            throw new IllegalArgumentException("No connected system with uuid " + uuid);
        }
        return versions;
    }

    private void notifyListeners(ConnectedSystemEvent event) {
        listeners.forEach(listener -> listener.handle(event));
    }
}
