// Stand-in for the host platform's design object edit locks: handed to the entity service, not consulted here.
package com.torneno.object.locking;

public class DesignObjectLockService {
}
