/*
 * Holds one preset account's username, password and account type in final fields fixed by the
 * constructor; only the password has a getter.
 */
package com.mirelio.auth;

import com.mirelio.enums.AccountType;

/**
 * 预设账户：用户名、密码和账户类型
 */
public class User {
    private final String username;
    private final String password;
    private final AccountType accountType;

    public User(String username, String password, AccountType accountType) {
        this.username = username;
        this.password = password;
        this.accountType = accountType;
    }

    public String getPassword() { return password; }
}
