/*
 * Tests UserService against a GreenMail SMTP server with authentication turned off, reading each
 * sent code from the received mail. A users.dat file in the working directory is deleted before
 * each test, and building a new ApplicationContext reloads it, which acts as a restart. The cases
 * cover registering and logging in, setting aside an unreadable user file, refusing wrong, expired
 * or reused codes and taken emails, password rules and password changes.
 */
package com.mirelio.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.mirelio.ApplicationContext;

import jakarta.mail.internet.MimeMessage;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class UserServiceTest {
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP)
            .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

    @BeforeAll
    static void pointEmailServiceAtGreenMail() {
        // Set before any test runs, so mail goes to GreenMail's SMTP host and port.
        System.setProperty("mail.smtp.host", ServerSetupTest.SMTP.getBindAddress());
        System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
    }

    @BeforeEach
    void noUsersYet() throws Exception {
        // Each test starts with no stored accounts.
        Files.deleteIfExists(Path.of("users.dat"));
    }

    /** 读取最后一封邮件中的六位验证码 */
    private String mailedCode() throws Exception {
        MimeMessage[] mails = greenMail.getReceivedMessages();
        // Takes the newest mail and the first six-digit run in its body, which must be a plain
        // string.
        Matcher matcher = Pattern.compile("\\d{6}").matcher((String) mails[mails.length - 1].getContent());
        assertTrue(matcher.find());
        return matcher.group();
    }

    @Test
    void registerWithMailedCodeAndLogInAfterRestart() throws Exception {
        UserService userService = new ApplicationContext().getUserService();
        String code = userService.generateRegisterCode("student@example.com");
        // The returned code must be the same code that was mailed.
        assertEquals(code, mailedCode());
        assertTrue(userService.register("student@example.com", code, "Abc123"));

        UserService restarted = new ApplicationContext().getUserService();
        assertTrue(restarted.login("student@example.com", "Abc123"));
        assertFalse(restarted.login("student@example.com", "Abc124"));
    }

    @Test
    void unreadableUserFileIsKeptAside() throws Exception {
        // System.nanoTime makes the content unique, so a backup left over from another run cannot
        // pass the check.
        byte[] unreadable = ("not users " + System.nanoTime()).getBytes();
        Files.write(Path.of("users.dat"), unreadable);
        UserService userService = new ApplicationContext().getUserService();
        assertTrue(userService.register("b@example.com", userService.generateRegisterCode("b@example.com"), "Abc123"));
        boolean kept = false;
        // Passes when any file named users.dat.* holds exactly the bytes that were written.
        try (DirectoryStream<Path> backups = Files.newDirectoryStream(Path.of("."), "users.dat.*")) {
            for (Path backup : backups) {
                kept |= Arrays.equals(unreadable, Files.readAllBytes(backup));
            }
        }
        assertTrue(kept);
    }

    @Test
    void refusesWrongOrExpiredCodeAndTakenEmail() {
        // A one-element array lets the lambda clock read a value that the test can change.
        long[] now = {0};
        UserService userService = new UserService(new EmailService(), new FileDataService(), () -> now[0]);
        String code = userService.generateRegisterCode("a@example.com");
        // A wrong code fails even though the real code is still within its time.
        assertFalse(userService.register("a@example.com", "000000", "Abc123"));
        // One millisecond past the ten-minute window, so the earlier code is refused.
        now[0] = 10 * 60 * 1000 + 1;
        assertFalse(userService.register("a@example.com", code, "Abc123"));

        // A code sent at the new time works; a second registration of the same email is refused
        // even though its code is fresh.
        assertTrue(userService.register("a@example.com", userService.generateRegisterCode("a@example.com"), "Abc123"));
        assertFalse(userService.register("a@example.com", userService.generateRegisterCode("a@example.com"), "Abc123"));
    }

    @Test
    void passwordNeedsSixToTenCharactersWithUpperLowerAndDigit() {
        UserService userService = new ApplicationContext().getUserService();
        assertTrue(userService.isValidPassword("Abc123"));
        assertFalse(userService.isValidPassword("Ab12"));
        // Eleven characters is one too many, and the last two cases lack an uppercase letter or a
        // digit.
        assertFalse(userService.isValidPassword("Abcdef12345"));
        assertFalse(userService.isValidPassword("abc123"));
        assertFalse(userService.isValidPassword("Abcdef"));
    }

    @Test
    void changePasswordOfRegisteredAccountOnly() throws Exception {
        ApplicationContext context = new ApplicationContext();
        UserService userService = context.getUserService();
        userService.generateRegisterCode("student@example.com");
        assertTrue(userService.register("student@example.com", mailedCode(), "Abc123"));

        assertFalse(userService.changePassword("student@example.com", "Wrong1", "Xyz789"));
        assertTrue(userService.changePassword("student@example.com", "Abc123", "Xyz789"));
        // A preset account is not in UserService, so the change fails while AuthService still
        // accepts its login.
        assertFalse(userService.changePassword("张三1", "123", "Xyz789"));
        assertNotNull(context.getAuthService().authenticate("张三1", "123"));

        UserService restarted = new ApplicationContext().getUserService();
        assertTrue(restarted.login("student@example.com", "Xyz789"));
        assertFalse(restarted.login("student@example.com", "Abc123"));
    }
}
