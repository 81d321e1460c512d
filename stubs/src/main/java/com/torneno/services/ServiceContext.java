// Stand-in for the host platform's service context: the calling user, locale and time zone.
package com.torneno.services;

import java.util.Locale;
import java.util.TimeZone;

public class ServiceContext {
    private String name;
    private Locale locale;
    private TimeZone timeZone;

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

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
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
