package com.mirelio.service;

import java.security.SecureRandom;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Mails a six-digit registration code over SMTP with login and STARTTLS. The host and port can be
 * overridden through JVM system properties. generateCode makes the code and sendVerificationCode
 * sends it. The class keeps no record of the codes it has sent.
 */
public class EmailService {
    // 1. 配置 SMTP 服务器信息 (以 QQ 邮箱为例)
    // 请根据您的情况修改这些重要信息
    private final String SMTP_HOST = System.getProperty("mail.smtp.host", "smtp.qq.com");
    private final String SMTP_PORT = System.getProperty("mail.smtp.port", "587");
    private final String FROM_EMAIL = "noreply@mirelio.example"; // 替换为您的QQ邮箱
    private final String APP_PASSWORD = "YOUR_APP_PASSWORD"; // 替换为您的“服务客户端”授权码
    
    /**
     * 发送验证码的主方法
     * @param toEmail 接收者邮箱
     * @param code 生成的验证码
     * @return 发送是否成功
     */
    public boolean sendVerificationCode(String toEmail, String code) {
        // 设置邮件服务器的属性
        Properties props = new Properties();
        props.put("mail.smtp.host", SMTP_HOST);
        props.put("mail.smtp.port", SMTP_PORT); // QQ邮箱使用的端口
        props.put("mail.smtp.auth", "true"); // 启用身份验证
        props.put("mail.smtp.starttls.enable", "true"); // 启用 TLS 加密

        // 创建会话，并提供认证信息
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(FROM_EMAIL, APP_PASSWORD);
            }
        });

        try {
            // 构建邮件
            Message message = new MimeMessage(session);
            message.setFrom(new InternetAddress(FROM_EMAIL));
            // A malformed address makes the InternetAddress constructor throw AddressException,
            // which is a MessagingException. A bad recipient therefore ends in the catch below and
            // returns false instead of throwing.
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(toEmail));
            message.setSubject("【小初高数学学习系统】注册验证码");
            String content = "您的注册验证码是：\n\n"
                    + "    " + code + "\n\n"
                    + "请在10分钟内输入该验证码完成注册。\n"
                    + "（本邮件由系统自动发出，请勿回复）";
            message.setText(content);

            // 发送邮件
            Transport.send(message);

            System.out.println("✅ 验证码已发送到: " + toEmail);
            return true;
        } catch (MessagingException e) {
            e.printStackTrace();
            System.err.println("❌ 发送邮件失败: " + e.getMessage());
            return false;
        }
    }

    /**
     * 随机生成6位数字验证码
     * @return 6位数字字符串
     */
    public String generateCode() {
        SecureRandom random = new SecureRandom();
        // nextInt(900000) yields 0 to 899999, so the code ranges from 100000 to 999999 and never
        // starts with zero.
        int code = 100000 + random.nextInt(900000); // 确保是6位数
        return String.valueOf(code);
    }
}
