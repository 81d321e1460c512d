// Stand-in for the host platform's service context factory: a context for a user name, with the locale from the setting torneno.locale (default en-US).
package com.torneno.services;

import java.util.Locale;

public final class ServiceContextFactory {
    public static final String LOCALE_PROPERTY = "torneno.locale";

    private ServiceContextFactory() {
    }

    public static ServiceContext getServiceContext(String userName) {
        ServiceContext serviceContext = new ServiceContext();
        serviceContext.setName(userName);
        return serviceContext;
    }

    public static void populateServiceContextI18nSettings(ServiceContext serviceContext) {
        serviceContext.setLocale(Locale.forLanguageTag(System.getProperty(LOCALE_PROPERTY, "en-US")));
    }
}
