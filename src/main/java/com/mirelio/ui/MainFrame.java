/*
 * Builds the application window, which shows one of five screens at a time through a CardLayout.
 * Each screen panel is created with a reference to this frame and the shared context, registered
 * both as a card and in a name-to-panel map, and the login card is shown first. Panels switch
 * screens by calling showPanel with a card name and reach each other through getPanel.
 */
package com.mirelio.ui;

import com.mirelio.ApplicationContext;

import java.awt.CardLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * 程序主窗口
 */
public class MainFrame extends JFrame {
	private CardLayout cardLayout;
	private JPanel mainPanel;
	private ApplicationContext context;
	/**
	 * Uses the same keys as the card names, so getPanel returns the panel that showPanel displays
	 * under that name.
	 */
	private Map<String, JPanel> panels;

	public MainFrame(ApplicationContext context) {
		this.context = context;
		this.panels = new HashMap<>();

		// Failures in either step are reported in a dialog and a stack trace, and construction
		// still completes.
		try {
			initializeUI();
			initializePanels();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null,
					"初始化界面时发生错误: " + e.getMessage(),
					"错误", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	private void initializeUI() {
		setTitle("中小学数学学习软件");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setSize(800, 600);
		setLocationRelativeTo(null);

		// 设置卡片布局
		cardLayout = new CardLayout();
		mainPanel = new JPanel(cardLayout);
		add(mainPanel);
	}

	private void initializePanels() {
		try {
			// 创建各个面板并传递 ApplicationContext
			LoginPanel loginPanel = new LoginPanel(this, context);
			RegisterPanel registerPanel = new RegisterPanel(this, context);
			SelectionPanel selectionPanel = new SelectionPanel(this, context);
			ExamPanel examPanel = new ExamPanel(this, context);
			ScorePanel scorePanel = new ScorePanel(this, context);

			// 存储面板引用
			panels.put("LOGIN", loginPanel);
			panels.put("REGISTER", registerPanel);
			panels.put("SELECTION", selectionPanel);
			panels.put("EXAM", examPanel);
			panels.put("SCORE", scorePanel);

			// 添加到卡片布局
			addPanel(loginPanel, "LOGIN");
			addPanel(registerPanel, "REGISTER");
			addPanel(selectionPanel, "SELECTION");
			addPanel(examPanel, "EXAM");
			addPanel(scorePanel, "SCORE");

			// 默认显示登录界面
			showPanel("LOGIN");

		} catch (Exception e) {
			System.err.println("初始化面板时发生错误: " + e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,
					"初始化面板失败: " + e.getMessage(),
					"错误", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * 添加面板到主窗口
	 */
	public void addPanel(JPanel panel, String panelName) {
		if (panel != null && panelName != null) {
			mainPanel.add(panel, panelName);
		}
	}

	/**
	 * 显示指定面板
	 */
	public void showPanel(String panelName) {
		if (panelName != null) {
			// CardLayout ignores a name that was never added, so an unknown name leaves the
			// current screen showing.
			cardLayout.show(mainPanel, panelName);
		}
	}

	/**
	 * 获取面板
	 */
	public JPanel getPanel(String panelName) {
		// Returns null for a name not stored in the map; callers cast the result to the concrete
		// panel type.
		return panels.get(panelName);
	}

	/**
	 * 获取应用上下文
	 */
	public ApplicationContext getContext() {
		return context;
	}
}
