/*
 * Builds each service once, when the context is created, and keeps the account name of whoever is
 * logged in, which stays null until a login sets it. The UI and the tests get services through the
 * getters, so every new context reloads stored users through a fresh UserService.
 */
package com.mirelio;

import com.mirelio.auth.AuthService;
import com.mirelio.io.FileService;
import com.mirelio.service.EmailService;
import com.mirelio.service.ExamService;
import com.mirelio.service.FileDataService;
import com.mirelio.service.UserService;

/**
 * 应用上下文：创建各个服务，并保存当前登录的账户
 */
public class ApplicationContext {
    private final ExamService examService = new ExamService();
    private final FileDataService fileDataService = new FileDataService();
    /**
     * UserService shares the same FileDataService that getFileDataService returns, and it reads
     * the system clock to decide whether a code has expired.
     */
    private final UserService userService = new UserService(new EmailService(), fileDataService, System::currentTimeMillis);
    private final AuthService authService = new AuthService();
    private final FileService fileService = new FileService("papers");
    private String currentUser; // 当前登录的账号（预设用户名或邮箱）

    public ExamService getExamService() { return examService; }
    public FileDataService getFileDataService() { return fileDataService; }
    public UserService getUserService() { return userService; }
    public AuthService getAuthService() { return authService; }
    public FileService getFileService() { return fileService; }
    public String getCurrentUser() { return currentUser; }
    public void setCurrentUser(String currentUser) { this.currentUser = currentUser; }
}
