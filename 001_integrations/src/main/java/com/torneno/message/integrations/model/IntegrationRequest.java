/*
 * Request naming an integration and its publish status; the publisher serializes it to JSON, and
 * unknown JSON fields are ignored when it is read.
 */
package com.torneno.message.integrations.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public record IntegrationRequest(String integrationUuid,
                                 PublishStatus status) {

    /**
     * Both fields are checked before throwing, so one exception lists every empty field; for
     * example, an empty UUID and a null status give [integrationUuid, status].
     */
    public IntegrationRequest {
        List<String> emptyFields = new ArrayList<>();
        if (StringUtils.isEmpty(integrationUuid)) {
            emptyFields.add("integrationUuid");
        }

        if (status == null) {
            emptyFields.add("status");
        }

        if (!emptyFields.isEmpty()) {
            throw new  IllegalArgumentException("Required field(s) are empty. Empty field(s)=" + emptyFields);
        }
    }
}
