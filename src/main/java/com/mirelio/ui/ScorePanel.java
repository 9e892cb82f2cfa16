/*
 * Shows the outcome of a finished exam: the score in large colored digits plus counts of correct
 * and wrong answers, filled in by displayScore before the window switches to this card. Its two
 * buttons either return to the selection card for another exam or, after a yes/no confirmation,
 * end the process.
 */
package com.mirelio.ui;

import com.mirelio.ApplicationContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * 分数显示界面面板
 */
public class ScorePanel extends JPanel {
	private MainFrame mainFrame;
	private ApplicationContext context;

	private JLabel scoreLabel;
	private JLabel detailLabel;
	private JButton continueButton;
	private JButton exitButton;

	public ScorePanel(MainFrame mainFrame, ApplicationContext context) {
		this.mainFrame = mainFrame;
		this.context = context;
		initializeUI();
	}

	private void initializeUI() {
		setLayout(new BorderLayout());

		// 中心面板
		JPanel centerPanel = new JPanel(new GridBagLayout());
		centerPanel.setBorder(BorderFactory.createEmptyBorder(50, 50, 50, 50));

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(20, 20, 20, 20);
		// REMAINDER makes each added component end its row, so the title, score, unit and detail
		// labels stack in one centered column.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.CENTER;

		// 标题
		JLabel titleLabel = new JLabel("考试结果", SwingConstants.CENTER);
		titleLabel.setFont(new Font("微软雅黑", Font.BOLD, 28));
		centerPanel.add(titleLabel, gbc);

		// 分数显示
		scoreLabel = new JLabel("0", SwingConstants.CENTER);
		scoreLabel.setFont(new Font("微软雅黑", Font.BOLD, 72));
		// Initial color only; every displayScore call replaces it.
		scoreLabel.setForeground(new Color(0, 100, 0));
		centerPanel.add(scoreLabel, gbc);

		// 分数单位
		JLabel unitLabel = new JLabel("分", SwingConstants.CENTER);
		unitLabel.setFont(new Font("微软雅黑", Font.PLAIN, 24));
		centerPanel.add(unitLabel, gbc);

		// 详细信息
		detailLabel = new JLabel("答对 0 题，答错 0 题", SwingConstants.CENTER);
		detailLabel.setFont(new Font("微软雅黑", Font.PLAIN, 18));
		centerPanel.add(detailLabel, gbc);

		add(centerPanel, BorderLayout.CENTER);

		// 底部按钮
		JPanel bottomPanel = new JPanel(new FlowLayout());
		continueButton = new JButton("继续做题");
		exitButton = new JButton("退出系统");
		bottomPanel.add(continueButton);
		bottomPanel.add(exitButton);
		add(bottomPanel, BorderLayout.SOUTH);

		setupEventHandlers();
	}

	private void setupEventHandlers() {
		// 继续做题
		continueButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The labels are not reset here; they keep the last result until displayScore runs
				// again.
				mainFrame.showPanel("SELECTION");
			}
		});

		// 退出系统
		exitButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int result = JOptionPane.showConfirmDialog(
						ScorePanel.this,
						"确定要退出系统吗？",
						"确认退出",
						JOptionPane.YES_NO_OPTION
				);
				// Only an explicit Yes exits; choosing No or closing the dialog returns without
				// action.
				if (result == JOptionPane.YES_OPTION) {
					System.exit(0);
				}
			}
		});
	}

	/**
	 * 显示分数
	 */
	public void displayScore(int score, int correctCount, int totalCount) {
		// Both the score text and its color come from score: 90 and above is green, 70 to 89
		// orange, anything lower red, so 75 shows orange.
		scoreLabel.setText(String.valueOf(score));
		// The wrong count is derived as total minus correct: displayScore(70, 7, 10) shows 7
		// correct, 3 wrong, 10 in total.
		detailLabel.setText("答对 " + correctCount + " 题，答错 " + (totalCount - correctCount) + " 题，共 " + totalCount + " 题");

		// 根据分数显示不同颜色
		if (score >= 90) {
			scoreLabel.setForeground(new Color(0, 128, 0)); // 深绿色
		} else if (score >= 70) {
			scoreLabel.setForeground(new Color(255, 165, 0)); // 橙色
		} else {
			scoreLabel.setForeground(Color.RED); // 红色
		}
	}
}
