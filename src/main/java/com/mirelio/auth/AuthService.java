/*
 * Keeps nine fixed demo accounts in an in-memory map keyed by username and checks login
 * credentials against it. The accounts exist only for the life of this object, and nothing here
 * saves or reloads them.
 */
package com.mirelio.auth;

import com.mirelio.enums.AccountType;

import java.util.HashMap;
import java.util.Map;

public class AuthService {
    private final Map<String, User> users = new HashMap<>();

    public AuthService() {
        // 初始化测试账户
        users.put("张三1", new User("张三1", "123", AccountType.ELEMENTARY));
        users.put("张三2", new User("张三2", "123", AccountType.ELEMENTARY));
        users.put("张三3", new User("张三3", "123", AccountType.ELEMENTARY));
        users.put("李四1", new User("李四1", "123", AccountType.MIDDLE_SCHOOL));
        users.put("李四2", new User("李四2", "123", AccountType.MIDDLE_SCHOOL));
        users.put("李四3", new User("李四3", "123", AccountType.MIDDLE_SCHOOL));
        users.put("王五1", new User("王五1", "123", AccountType.HIGH_SCHOOL));
        users.put("王五2", new User("王五2", "123", AccountType.HIGH_SCHOOL));
        users.put("王五3", new User("王五3", "123", AccountType.HIGH_SCHOOL));
    }

    /**
     * Returns the User only when the name is present and its stored password equals the given one
     * exactly. An unknown name and a wrong password both give null, so the caller cannot tell
     * which check failed; name lookup is case-sensitive.
     */
    public User authenticate(String username, String password) {
        User user = users.get(username);
        if (user != null && user.getPassword().equals(password)) {
            return user;
        }
        return null;
    }
}
