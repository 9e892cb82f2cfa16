/*
 * Shows the login form and decides whether the typed account may enter, either as a preset account
 * through AuthService or as an email account through UserService. A match records the account in
 * the context and switches the frame to the selection panel. The register button clears the
 * register panel and then shows it.
 */
package com.mirelio.ui;

import com.mirelio.ApplicationContext;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * 用户登录界面面板
 */
public class LoginPanel extends JPanel {
	private MainFrame mainFrame;
	private ApplicationContext context;

	private JTextField accountField;
	private JPasswordField passwordField;
	private JButton loginButton;
	private JButton registerButton;
	private JLabel messageLabel;

	public LoginPanel(MainFrame mainFrame, ApplicationContext context) {
		this.mainFrame = mainFrame;
		this.context = context;
		initializeUI();
	}

	private void initializeUI() {
		setLayout(new GridBagLayout());

		// One constraints object is reused for every cell, so each row must reset the gridx and
		// gridwidth left over from the row before.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.fill = GridBagConstraints.HORIZONTAL;

		// 标题
		gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 2;
		JLabel titleLabel = new JLabel("用户登录", SwingConstants.CENTER);
		titleLabel.setFont(new Font("微软雅黑", Font.BOLD, 20));
		add(titleLabel, gbc);

		// 账号输入
		gbc.gridy = 1; gbc.gridwidth = 1;
		add(new JLabel("账号:"), gbc);
		gbc.gridx = 1;
		accountField = new JTextField(20);
		add(accountField, gbc);

		// 密码输入
		gbc.gridx = 0; gbc.gridy = 2;
		add(new JLabel("密码:"), gbc);
		gbc.gridx = 1;
		passwordField = new JPasswordField(20);
		add(passwordField, gbc);

		// 消息标签
		gbc.gridx = 0; gbc.gridy = 3; gbc.gridwidth = 2;
		// Starts empty; it is the fourth label added, after the title and the two field labels,
		// and only attemptLogin sets its text.
		messageLabel = new JLabel("", SwingConstants.CENTER);
		messageLabel.setForeground(Color.RED);
		add(messageLabel, gbc);

		// 按钮
		gbc.gridy = 4; gbc.gridwidth = 1;
		loginButton = new JButton("登录");
		add(loginButton, gbc);
		gbc.gridx = 1;
		registerButton = new JButton("注册");
		add(registerButton, gbc);

		setupEventHandlers();
	}

	private void setupEventHandlers() {
		// 登录按钮事件
		loginButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				attemptLogin();
			}
		});

		// 注册按钮事件
		registerButton.addActionListener(new ActionListener() {
			// Clears the register form before showing it, so text from an earlier visit is gone;
			// the REGISTER panel must be a RegisterPanel or the cast fails.
			@Override
			public void actionPerformed(ActionEvent e) {
				((RegisterPanel) mainFrame.getPanel("REGISTER")).clearFields();
				mainFrame.showPanel("REGISTER");
			}
		});
	}

	private void attemptLogin() {
		String account = accountField.getText().trim();
		// The account is trimmed, but the password is taken exactly as typed.
		String password = new String(passwordField.getPassword());

		// 预设账户和邮箱注册的账户都可以登录
		if (context.getAuthService().authenticate(account, password) != null
				|| context.getUserService().login(account, password)) {
			// The trimmed account text is stored as it was typed, whether it is a preset name or
			// an email, and the error message is cleared.
			context.setCurrentUser(account);
			messageLabel.setText("");
			mainFrame.showPanel("SELECTION");
		} else {
			messageLabel.setText("账号或密码错误");
		}
	}
}
