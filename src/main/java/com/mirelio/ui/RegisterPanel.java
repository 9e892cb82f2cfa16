/*
 * Collects an email, a verification code and a password entered twice, and creates an account
 * through the user service. The get-code button checks the email's form and asks the service to
 * send a code to that address; the register button checks the four inputs in order and stops at
 * the first failure, showing its reason in the red message label. A successful registration
 * switches the window back to the login card, and clearFields resets all inputs and the message.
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
 * 用户注册界面面板
 */
public class RegisterPanel extends JPanel {
	private MainFrame mainFrame;
	private ApplicationContext context;

	private JTextField emailField;
	private JTextField codeField;
	private JPasswordField passwordField;
	private JPasswordField confirmPasswordField;
	private JButton getCodeButton;
	private JButton registerButton;
	private JButton backButton;
	private JLabel messageLabel;
	private JLabel passwordRulesLabel;

	public RegisterPanel(MainFrame mainFrame, ApplicationContext context) {
		this.mainFrame = mainFrame;
		this.context = context;
		initializeUI();
	}

	private void initializeUI() {
		setLayout(new GridBagLayout());

		// One constraints object is reused for every component; each add copies it, but fields
		// that are not reset carry over, so gridx left at 0 places the row-4 password label and
		// the row-7 back button in column 0.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.fill = GridBagConstraints.HORIZONTAL;

		// 标题
		gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 2;
		JLabel titleLabel = new JLabel("用户注册", SwingConstants.CENTER);
		titleLabel.setFont(new Font("微软雅黑", Font.BOLD, 20));
		add(titleLabel, gbc);

		// 邮箱输入
		gbc.gridy = 1; gbc.gridwidth = 1;
		add(new JLabel("邮箱:"), gbc);
		gbc.gridx = 1; gbc.gridwidth = 2;
		emailField = new JTextField(20);
		add(emailField, gbc);

		// 获取验证码按钮
		gbc.gridx = 3; gbc.gridwidth = 1;
		getCodeButton = new JButton("获取验证码");
		add(getCodeButton, gbc);

		// 验证码输入
		gbc.gridx = 0; gbc.gridy = 2; gbc.gridwidth = 1;
		add(new JLabel("验证码:"), gbc);
		gbc.gridx = 1; gbc.gridwidth = 2;
		codeField = new JTextField(10);
		add(codeField, gbc);

		// 密码规则提示
		gbc.gridx = 0; gbc.gridy = 3; gbc.gridwidth = 3;
		passwordRulesLabel = new JLabel("密码要求: 6-10位，包含大小写字母和数字");
		passwordRulesLabel.setFont(new Font("微软雅黑", Font.PLAIN, 12));
		passwordRulesLabel.setForeground(Color.GRAY);
		add(passwordRulesLabel, gbc);

		// 密码输入
		gbc.gridy = 4; gbc.gridwidth = 1;
		add(new JLabel("密码:"), gbc);
		gbc.gridx = 1; gbc.gridwidth = 2;
		passwordField = new JPasswordField(20);
		add(passwordField, gbc);

		// 确认密码输入
		gbc.gridx = 0; gbc.gridy = 5; gbc.gridwidth = 1;
		add(new JLabel("确认密码:"), gbc);
		gbc.gridx = 1; gbc.gridwidth = 2;
		confirmPasswordField = new JPasswordField(20);
		add(confirmPasswordField, gbc);

		// 消息标签
		gbc.gridx = 0; gbc.gridy = 6; gbc.gridwidth = 3;
		messageLabel = new JLabel("", SwingConstants.CENTER);
		messageLabel.setForeground(Color.RED);
		add(messageLabel, gbc);

		// 按钮
		gbc.gridy = 7; gbc.gridwidth = 1;
		backButton = new JButton("返回登录");
		add(backButton, gbc);
		// The register button sits in column 2 of row 7, leaving column 1 empty between the two
		// buttons.
		gbc.gridx = 2;
		registerButton = new JButton("注册");
		add(registerButton, gbc);

		setupEventHandlers();
	}

	private void setupEventHandlers() {
		// 获取验证码按钮事件
		getCodeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The trimmed address is both checked and sent, so surrounding spaces never reach
				// the service.
				String email = emailField.getText().trim();
				if (!isValidEmail(email)) {
					showMessage("请输入有效的邮箱地址");
					return;
				}

				String code = context.getUserService().generateRegisterCode(email);
				// A null code is treated as a failed send; any other value only produces the
				// confirmation text, and the code itself is not shown.
				if (code != null) {
					showMessage("验证码已发送至 " + email + "，请查收邮件（包括垃圾箱）");
				} else {
					showMessage("发送失败，请检查邮箱是否正确或网络连接");
				}
			}
		});

		// 注册按钮事件
		registerButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				attemptRegister();
			}
		});

		// 返回按钮事件
		backButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainFrame.showPanel("LOGIN");
			}
		});
	}

	private void attemptRegister() {
		String email = emailField.getText().trim();
		String code = codeField.getText().trim();
		// Password fields return char arrays; both are turned into Strings for the service's rule
		// check and the equality test.
		String password = new String(passwordField.getPassword());
		String confirmPassword = new String(confirmPasswordField.getPassword());

		// 验证输入
		if (!isValidEmail(email)) {
			showMessage("请输入有效的邮箱地址");
			return;
		}

		if (code.isEmpty()) {
			showMessage("请输入验证码");
			return;
		}

		// The rule check is delegated to the user service; the wording in the message describes
		// the rule but does not enforce it.
		if (!context.getUserService().isValidPassword(password)) {
			showMessage("密码不符合要求：6-10位，包含大小写字母和数字");
			return;
		}

		// Checked after the rule, so a mismatched pair whose first entry breaks the rule reports
		// the rule message instead.
		if (!password.equals(confirmPassword)) {
			showMessage("两次输入的密码不一致");
			return;
		}

		// 尝试注册
		boolean success = context.getUserService().register(email, code, password);
		if (success) {
			// The success text stays on this panel's label after the switch to login, until
			// clearFields or another message replaces it.
			showMessage("注册成功！");
			// 返回登录界面
			mainFrame.showPanel("LOGIN");
		} else {
			showMessage("注册失败，请检查验证码或邮箱是否已被注册");
		}
	}

	private boolean isValidEmail(String email) {
		// Only checks that both characters appear anywhere in the text: "a.b@c" passes, "a@b"
		// fails.
		return email.contains("@") && email.contains(".");
	}

	private void showMessage(String message) {
		messageLabel.setText(message);
	}

	/**
	 * 清空输入框
	 */
	public void clearFields() {
		emailField.setText("");
		codeField.setText("");
		passwordField.setText("");
		confirmPasswordField.setText("");
		messageLabel.setText("");
	}
}
