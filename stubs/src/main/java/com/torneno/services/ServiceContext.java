// Stand-in for the host platform's service context: the calling user and locale.
package com.torneno.services;

import java.util.Locale;
import java.util.TimeZone;

public class ServiceContext {
    private String name;
    private Locale locale;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setTimeZone(TimeZone timeZone) {
    }

    public Identity getIdentity() {
        return new Identity(name);
    }

    /** The calling user's identity: the username. */
    public static class Identity {
        private final String identity;

        public Identity(String identity) {
            this.identity = identity;
        }

        public String getIdentity() {
            return identity;
        }
    }
}
