// Stand-in for the host platform's user uuid lookup: uuids by user name from the user registry, unknown names left out.
package com.torneno.group.audit;

import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.security.user.service.UserService;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UserUuidRetriever {
    private final UserService userService;

    public UserUuidRetriever(UserService userService) {
        this.userService = userService;
    }

    public Map<String, String> getUserUuidsFromUserNamesAsAdmin(Set<String> userNames) {
        return SpringSecurityContextHelper.runAsAdmin(() -> {
            Map<String, String> uuids = new HashMap<>();
            for (String userName : userNames) {
                try {
                    uuids.put(userName, userService.getUserRef(userName).getUuid());
                } catch (IllegalArgumentException unknownUser) {
                    // left out of the result
                }
            }
            return uuids;
        });
    }
}
