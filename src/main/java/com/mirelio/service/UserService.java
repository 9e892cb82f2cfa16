/*
 * Registers email accounts with mailed codes, checks logins and changes passwords. Accounts live
 * in a map that the constructor loads once, and the whole map is written back after each change. A
 * code is sent through EmailService and remembered per email together with its send time. register
 * accepts only that latest code, only within ten minutes, and then forgets it.
 */
package com.mirelio.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.function.LongSupplier;

/**
 * 邮箱注册用户的管理：验证码注册、登录和修改密码，账户保存在 users.dat 中
 */
public class UserService {
    // 验证码有效期：10分钟，与邮件中的说明一致
    private static final long CODE_VALID_MILLIS = 10 * 60 * 1000L;

    private final EmailService emailService;
    private final FileDataService fileDataService;
    private final LongSupplier clock;
    private final Map<String, User> users;
    // 每个邮箱最后一次发送的验证码及其发送时间
    private final Map<String, String> sentCodes = new HashMap<>();
    private final Map<String, Long> sentTimes = new HashMap<>();

    public UserService(EmailService emailService, FileDataService fileDataService, LongSupplier clock) {
        this.emailService = emailService;
        this.fileDataService = fileDataService;
        this.clock = clock;
        this.users = fileDataService.loadUserData();
    }

    /**
     * 生成并发送注册验证码
     * @return 发送成功时返回验证码，发送失败时返回 null
     */
    public String generateRegisterCode(String email) {
        String code = emailService.generateCode();
        if (!emailService.sendVerificationCode(email, code)) {
            return null;
        }
        // The code is stored only after a successful send, and it replaces any earlier code for
        // this email, so only the latest one can register.
        sentCodes.put(email, code);
        sentTimes.put(email, clock.getAsLong());
        return code;
    }

    /**
     * 密码要求：6-10位，包含大小写字母和数字
     */
    public boolean isValidPassword(String password) {
        // The three lookaheads demand a lowercase letter, an uppercase letter and a digit, and
        // matches needs the whole string to be 6 to 10 characters, so Abc123 passes and an
        // 11-character password fails.
        return password.matches("(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).{6,10}");
    }

    /**
     * 使用最后一次发送到该邮箱、仍在有效期内的验证码注册新账户
     */
    public boolean register(String email, String code, String password) {
        // With no code on record the equals check fails first, so sentTimes is never read; a code
        // sent at 0 ms is still accepted at 600000 ms but refused at 600001 ms.
        if (users.containsKey(email) || !code.equals(sentCodes.get(email))
                || clock.getAsLong() - sentTimes.get(email) > CODE_VALID_MILLIS) {
            return false;
        }
        sentCodes.remove(email);
        sentTimes.remove(email);
        users.put(email, new User(email, password));
        fileDataService.saveUserData(users);
        return true;
    }

    /**
     * 检查邮箱账户和密码
     */
    public boolean login(String email, String password) {
        User user = users.get(email);
        return user != null && user.password.equals(password);
    }

    /**
     * 修改已注册账户的密码并保存，原密码错误或账户不存在时返回 false
     */
    public boolean changePassword(String email, String oldPassword, String newPassword) {
        if (!login(email, oldPassword)) {
            return false;
        }
        // Changes the shared User object inside the map, then saves the whole map.
        users.get(email).password = newPassword;
        fileDataService.saveUserData(users);
        return true;
    }

    /**
     * 邮箱注册的用户，随 users.dat 序列化保存
     */
    public static class User implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String email;
        private String password;

        public User(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }
}
