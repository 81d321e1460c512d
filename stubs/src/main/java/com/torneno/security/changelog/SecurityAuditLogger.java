// Stand-in for the host platform's security change log: handed to the entity service, not written here.
package com.torneno.security.changelog;

public class SecurityAuditLogger {
}
