/*
 * Translates between service account names, numeric user ids and user uuids by delegating to the
 * user service and the user uuid retriever. Each lookup returns null without calling either
 * service when its input is blank or null.
 */
package com.torneno.message.integrations.kafka.util;

import com.torneno.group.audit.UserUuidRetriever;
import com.torneno.security.user.service.UserService;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ServiceAccountUtil {
    private final UserService userService;
    private final UserUuidRetriever userUuidRetriever;

    public ServiceAccountUtil(final UserService userService,
                              final UserUuidRetriever userUuidRetriever) {
        this.userService = userService;
        this.userUuidRetriever = userUuidRetriever;
    }

    public Long getServiceAccountIdByName(final String serviceAccountName) {
        if (StringUtils.isNotBlank(serviceAccountName)) {
            return this.userService.getUserRef(serviceAccountName).getId();
        }
        return null;
    }

    public String getServiceAccountNameById(final Long serviceAccountId) {
        if (serviceAccountId != null) {
            return this.userService.getUsernameFromId(serviceAccountId);
        }
        return null;
    }

    /**
     * Sends a one-name set to the admin-level retriever and then looks that name up in the
     * returned map, so a name with no entry gives null.
     */
    public String getServiceAccountUuidByName(final String serviceAccountName) {
        if (StringUtils.isNotBlank(serviceAccountName)) {
            return this.userUuidRetriever
                    .getUserUuidsFromUserNamesAsAdmin(Set.of(serviceAccountName))
                    .getOrDefault(serviceAccountName, null);
        }
        return null;
    }
}
