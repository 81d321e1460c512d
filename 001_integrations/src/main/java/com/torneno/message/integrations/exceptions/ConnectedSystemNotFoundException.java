/*
 * Checked exception whose message names the UUID of a connected system that could not be found.
 */
package com.torneno.message.integrations.exceptions;

public class ConnectedSystemNotFoundException extends Exception {

    public static final String ERROR_MSG =  "Connected system not found with UUID: %s";

    public ConnectedSystemNotFoundException(String csUuid) {
        super(String.format(ERROR_MSG, csUuid));
    }
}
