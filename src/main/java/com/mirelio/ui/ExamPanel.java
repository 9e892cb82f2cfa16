/*
 * Runs one multiple-choice exam inside the card-switched main window: startNewExam receives a list
 * of questions, loadQuestion shows one at a time with four radio options, and the navigation
 * buttons move between them. The letter picked for each question is kept in a map keyed by
 * question index, so earlier choices reappear when the user goes back. Submitting hands the paper
 * and that map to the exam service for scoring, stores the result for the current user, and passes
 * the numbers to the panel registered as SCORE before switching to it.
 */
package com.mirelio.ui;

import com.mirelio.ApplicationContext;
import com.mirelio.question.Question;
import com.mirelio.service.ExamService;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * 考试界面面板
 */
public class ExamPanel extends JPanel {
	private MainFrame mainFrame;
	private ApplicationContext context;

	private JLabel questionLabel;
	private JLabel progressLabel;
	private ButtonGroup optionsGroup;
	private JRadioButton optionA;
	private JRadioButton optionB;
	private JRadioButton optionC;
	private JRadioButton optionD;
	private JButton prevButton;
	private JButton nextButton;
	private JButton submitButton;

	/**
	 * Zero-based position of the shown question; only loadQuestion and startNewExam change it, and
	 * saveCurrentAnswer stores under it, so it must still point at the shown question whenever an
	 * answer is saved.
	 */
	private int currentQuestionIndex = 0;
	private int totalQuestions = 0;
	private List<Question> currentPaper;
	/**
	 * Maps zero-based question index to the letter A–D the user picked; indexes never answered
	 * have no entry, and the map is cleared at the start of each exam.
	 */
	private Map<Integer, String> userAnswers;

	public ExamPanel(MainFrame mainFrame, ApplicationContext context) {
		this.mainFrame = mainFrame;
		this.context = context;
		this.userAnswers = new HashMap<>();
		initializeUI();
	}

	private void initializeUI() {
		setLayout(new BorderLayout());

		// 顶部：进度显示
		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		progressLabel = new JLabel("第 1 题 / 共 0 题");
		progressLabel.setFont(new Font("微软雅黑", Font.BOLD, 16));
		topPanel.add(progressLabel);
		add(topPanel, BorderLayout.NORTH);

		// 中心：题目和选项
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		// 题目标签
		questionLabel = new JLabel("请选择难度和题目数量开始答题", SwingConstants.CENTER);
		questionLabel.setFont(new Font("微软雅黑", Font.PLAIN, 18));
		centerPanel.add(questionLabel, BorderLayout.NORTH);

		// 选项面板
		JPanel optionsPanel = new JPanel(new GridLayout(4, 1, 10, 10));
		optionsPanel.setBorder(BorderFactory.createEmptyBorder(20, 50, 20, 50));

		optionsGroup = new ButtonGroup();
		optionA = new JRadioButton("A. 选项一");
		optionB = new JRadioButton("B. 选项二");
		optionC = new JRadioButton("C. 选项三");
		optionD = new JRadioButton("D. 选项四");

		optionA.setFont(new Font("微软雅黑", Font.PLAIN, 16));
		optionB.setFont(new Font("微软雅黑", Font.PLAIN, 16));
		optionC.setFont(new Font("微软雅黑", Font.PLAIN, 16));
		optionD.setFont(new Font("微软雅黑", Font.PLAIN, 16));

		optionsGroup.add(optionA);
		optionsGroup.add(optionB);
		optionsGroup.add(optionC);
		optionsGroup.add(optionD);

		optionsPanel.add(optionA);
		optionsPanel.add(optionB);
		optionsPanel.add(optionC);
		optionsPanel.add(optionD);

		centerPanel.add(optionsPanel, BorderLayout.CENTER);
		add(centerPanel, BorderLayout.CENTER);

		// 底部：导航按钮
		JPanel bottomPanel = new JPanel(new FlowLayout());
		prevButton = new JButton("上一题");
		nextButton = new JButton("下一题");
		submitButton = new JButton("提交试卷");

		// All three start disabled so the user cannot navigate or submit before startNewExam has
		// supplied a paper and a question count.
		prevButton.setEnabled(false);
		nextButton.setEnabled(false);
		submitButton.setEnabled(false);

		bottomPanel.add(prevButton);
		bottomPanel.add(nextButton);
		bottomPanel.add(submitButton);
		add(bottomPanel, BorderLayout.SOUTH);

		setupEventHandlers();
	}

	private void setupEventHandlers() {
		// 上一题
		prevButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (currentQuestionIndex > 0) {
					// The answer must be saved before loadQuestion, which clears the radio
					// selection and moves currentQuestionIndex; in the other order the choice
					// would be lost or stored under the new index.
					saveCurrentAnswer();
					loadQuestion(currentQuestionIndex - 1);
				}
			}
		});

		// 下一题
		nextButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Mirrors the button state: with 5 questions, moving forward is allowed only from
				// indexes 0 to 3.
				if (currentQuestionIndex < totalQuestions - 1) {
					saveCurrentAnswer();
					loadQuestion(currentQuestionIndex + 1);
				}
			}
		});

		// 提交试卷
		submitButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Captures the choice on the shown question, normally the last one, which no
				// navigation click has saved yet.
				saveCurrentAnswer();

				// 计算分数
				ExamService.ExamResult result = context.getExamService().calculateScore(
						currentPaper, userAnswers
				);
				// The record is saved before the score panel is looked up, so it is stored even
				// when that lookup returns null.
				context.getFileDataService().saveExamRecord(context.getCurrentUser(), result);

				// 显示分数界面
				ScorePanel scorePanel = (ScorePanel) mainFrame.getPanel("SCORE");
				// getPanel returns null when nothing is registered under SCORE; the error dialog
				// then takes the place of the panel switch.
				if (scorePanel != null) {
					scorePanel.displayScore(result.getScore(), result.getCorrectCount(), result.getTotalCount());
					mainFrame.showPanel("SCORE");
				} else {
					JOptionPane.showMessageDialog(ExamPanel.this,
							"分数界面初始化失败", "错误", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}

	/**
	 * 开始新考试
	 */
	public void startNewExam(List<Question> paper) {
		// paper must not be null, since size() on it would throw NullPointerException; the list is
		// kept by reference and read on every loadQuestion call.
		this.currentPaper = paper;
		this.totalQuestions = paper.size();
		this.currentQuestionIndex = 0;
		this.userAnswers.clear();

		// 更新按钮状态
		prevButton.setEnabled(false);
		// Provisional states only: loadQuestion(0) below recomputes all three, so for a 3-question
		// paper submit ends up disabled until index 2. For an empty paper loadQuestion returns
		// early and these values stand.
		nextButton.setEnabled(totalQuestions > 1);
		submitButton.setEnabled(totalQuestions > 0);

		loadQuestion(0);
	}

	/**
	 * 加载题目
	 */
	private void loadQuestion(int index) {
		// Missing paper or an out-of-range index leaves the display and currentQuestionIndex
		// unchanged.
		if (currentPaper == null || currentPaper.isEmpty() || index < 0 || index >= totalQuestions) {
			return;
		}

		currentQuestionIndex = index;
		Question question = currentPaper.get(index);

		// 更新进度
		progressLabel.setText("第 " + (index + 1) + " 题 / 共 " + totalQuestions + " 题");

		// 更新题目显示
		questionLabel.setText("计算: " + question.getDisplayExpression() + " = ?");

		// 更新选项
		if (question.getOptions() != null && question.getOptions().size() >= 4) {
			// Option i of the question is shown behind letter A+i, the same letter that is stored
			// in userAnswers and passed to calculateScore; options past the fourth are not shown.
			optionA.setText("A. " + question.getOptions().get(0));
			optionB.setText("B. " + question.getOptions().get(1));
			optionC.setText("C. " + question.getOptions().get(2));
			optionD.setText("D. " + question.getOptions().get(3));
		} else {
			// 选项不足四个时使用默认选项
			optionA.setText("A. 52");
			optionB.setText("B. 62");
			optionC.setText("C. 72");
			optionD.setText("D. 82");
		}

		// 恢复用户之前的选择
		String savedAnswer = userAnswers.get(index);
		// Selection is cleared first so a question with no saved answer does not inherit the radio
		// state of the previously shown one.
		clearSelection();
		if (savedAnswer != null) {
			switch (savedAnswer) {
				case "A": optionA.setSelected(true); break;
				case "B": optionB.setSelected(true); break;
				case "C": optionC.setSelected(true); break;
				case "D": optionD.setSelected(true); break;
			}
		}

		// 更新按钮状态
		prevButton.setEnabled(index > 0);
		nextButton.setEnabled(index < totalQuestions - 1);
		// Submit is enabled only on the last question: with 4 questions, index 3 enables it and
		// indexes 0 to 2 disable it.
		submitButton.setEnabled(index == totalQuestions - 1);
	}

	/**
	 * 保存当前答案
	 */
	private void saveCurrentAnswer() {
		// Nothing is stored when no option is selected, so a letter saved earlier for this index
		// is kept.
		String selectedAnswer = getSelectedAnswer();
		if (selectedAnswer != null) {
			userAnswers.put(currentQuestionIndex, selectedAnswer);
		}
	}

	/**
	 * 获取选中的答案
	 */
	private String getSelectedAnswer() {
		// The ButtonGroup allows at most one selected button, so the check order never changes the
		// result; null means no choice.
		if (optionA.isSelected()) return "A";
		if (optionB.isSelected()) return "B";
		if (optionC.isSelected()) return "C";
		if (optionD.isSelected()) return "D";
		return null;
	}

	/**
	 * 清空选择
	 */
	private void clearSelection() {
		optionsGroup.clearSelection();
	}
}
