// Stand-in for the host platform's user service: an in-memory user registry filled from a setting.
package com.torneno.security.user.service;

import com.torneno.security.user.UserRef;

public interface UserService {
    UserRef getUserRef(String username);

    String getUsernameFromId(Long id);
}
