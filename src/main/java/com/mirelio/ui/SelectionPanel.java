/*
 * Swing panel where the logged-in user picks a difficulty and a question count. It asks the
 * context's exam service for a paper, saves that paper for the current user through the file
 * service, hands it to the exam panel and switches the frame there. It also offers a
 * password-change dialog and a logout that shows the login panel. The constructor builds every
 * widget before attaching listeners, so handlers only run once all fields are assigned.
 */
package com.mirelio.ui;

import com.mirelio.ApplicationContext;
import com.mirelio.enums.AccountType;
import com.mirelio.question.Question;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * 选择面板，用于选择题目类型和数量
 */
public class SelectionPanel extends JPanel {
    /**
     * Used to switch panels by name ("LOGIN", "EXAM") and to look up the exam panel instance.
     */
    private MainFrame mainFrame;
    /**
     * Supplies the user, exam and file services plus the current user that every action here
     * depends on.
     */
    private ApplicationContext context;
    
    /**
     * startExam maps these labels to AccountType by exact string match, so renaming an item also
     * requires changing that switch; an unmatched label falls to the ELEMENTARY default.
     */
    private JComboBox<String> gradeComboBox;  // 小学/初中/高中选择
    private JTextField quantityField;  // 题目数量输入
    private JButton startButton;  // 开始答题按钮
    private JButton changePasswordButton;  // 修改密码按钮
    private JButton logoutButton;  // 退出登录按钮
    
    public SelectionPanel(MainFrame mainFrame, ApplicationContext context) {
        this.mainFrame = mainFrame;
        this.context = context;
        initializeUI();
    }
    
    private void initializeUI() {
        setLayout(new BorderLayout());
        
        // 标题
        JLabel titleLabel = new JLabel("选择题目类型和数量", SwingConstants.CENTER);
        titleLabel.setFont(new Font("微软雅黑", Font.BOLD, 24));
        titleLabel.setBorder(BorderFactory.createEmptyBorder(20, 0, 20, 0));
        add(titleLabel, BorderLayout.NORTH);
        
        // 中间面板，使用GridBagLayout
        JPanel centerPanel = new JPanel(new GridBagLayout());
        centerPanel.setBorder(BorderFactory.createEmptyBorder(50, 50, 50, 50));
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(15, 15, 15, 15);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        
        // 第一行：难度选择
        gbc.gridx = 0;
        gbc.gridy = 0;
        centerPanel.add(new JLabel("选择难度:"), gbc);
        
        gbc.gridx = 1;
        String[] grades = {"小学", "初中", "高中"};
        gradeComboBox = new JComboBox<>(grades);
        gradeComboBox.setPreferredSize(new Dimension(150, 30));
        centerPanel.add(gradeComboBox, gbc);
        
        // 第二行：题目数量
        gbc.gridx = 0;
        gbc.gridy = 1;
        centerPanel.add(new JLabel("题目数量:"), gbc);
        
        gbc.gridx = 1;
        // The default of 10 is the lowest count startExam accepts.
        quantityField = new JTextField("10", 10);
        centerPanel.add(quantityField, gbc);
        
        // 第三行：开始答题按钮
        gbc.gridx = 0;
        gbc.gridy = 2;
        // gbc is reused for every component, so this two-column span and the centre anchor also
        // apply to anything added to centerPanel later with the same object.
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.CENTER;
        startButton = new JButton("开始答题");
        startButton.setPreferredSize(new Dimension(120, 40));
        startButton.setFont(new Font("微软雅黑", Font.BOLD, 16));
        centerPanel.add(startButton, gbc);
        
        add(centerPanel, BorderLayout.CENTER);
        
        // 使用一个简单的FlowLayout面板来放置底部按钮
        JPanel bottomPanel = new JPanel(new FlowLayout());
        changePasswordButton = new JButton("修改密码");
        logoutButton = new JButton("退出登录");
        
        bottomPanel.add(changePasswordButton);
        bottomPanel.add(logoutButton);
        
        add(bottomPanel, BorderLayout.SOUTH);
        
        // 设置事件处理器
        setupEventHandlers();
    }
    
    private void setupEventHandlers() {
        // 开始答题按钮
        startButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                startExam();
            }
        });
        
        // 退出登录按钮
        logoutButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Logout only switches the frame to the panel registered as "LOGIN"; this handler
                // changes nothing in the context.
                mainFrame.showPanel("LOGIN");
            }
        });
        
        // 修改密码按钮
        changePasswordButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                changePassword();
            }
        });
    }
    
    /**
     * 修改密码：输入原密码和两次新密码
     */
    private void changePassword() {
        JPasswordField oldField = new JPasswordField(15);
        JPasswordField newField = new JPasswordField(15);
        JPasswordField confirmField = new JPasswordField(15);
        JPanel panel = new JPanel(new GridLayout(3, 2, 5, 5));
        panel.add(new JLabel("原密码:"));
        panel.add(oldField);
        panel.add(new JLabel("新密码:"));
        panel.add(newField);
        panel.add(new JLabel("确认新密码:"));
        panel.add(confirmField);
        // Any result other than OK, including closing the dialog, returns without checking or
        // reporting anything.
        if (JOptionPane.showConfirmDialog(this, panel, "修改密码",
                JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return;
        }

        // The checks run in a fixed order (format, then confirmation, then the service call that
        // verifies the old password), and only the first failure is reported. For example, a new
        // password "abc" with a different confirmation gets the format message, not the mismatch
        // message.
        String newPassword = new String(newField.getPassword());
        String message;
        // The format rule itself lives in the user service; the message text must be kept in step
        // with it by hand.
        if (!context.getUserService().isValidPassword(newPassword)) {
            message = "新密码不符合要求：6-10位，包含大小写字母和数字";
        } else if (!newPassword.equals(new String(confirmField.getPassword()))) {
            message = "两次输入的新密码不一致";
        } else if (context.getUserService().changePassword(context.getCurrentUser(),
                new String(oldField.getPassword()), newPassword)) {
            message = "密码修改成功";
        } else {
            // A false result from changePassword covers both a wrong old password and an account
            // that may not change its password, so the message names both.
            message = "修改失败：原密码错误或该账号不能修改密码";
        }
        JOptionPane.showMessageDialog(this, message, "修改密码", JOptionPane.INFORMATION_MESSAGE);
    }
    
    /**
     * 开始考试
     */
    private void startExam() {
        try {
            // trim tolerates surrounding spaces. Empty or non-numeric text throws
            // NumberFormatException, which is handled by the first catch below. The range is
            // inclusive: 10 and 30 pass, 9 and 31 are rejected.
            int quantity = Integer.parseInt(quantityField.getText().trim());
            if (quantity < 10 || quantity > 30) {
                JOptionPane.showMessageDialog(this, 
                        "题目数量必须在10-30之间", 
                        "输入错误", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            // 获取难度类型
            String selectedGrade = (String) gradeComboBox.getSelectedItem();
            AccountType accountType;
            
            // 根据选择的难度映射到相应的AccountType
            switch (selectedGrade) {
                case "小学":
                    accountType = AccountType.ELEMENTARY;
                    break;
                case "初中":
                    accountType = AccountType.MIDDLE_SCHOOL;
                    break;
                case "高中":
                    accountType = AccountType.HIGH_SCHOOL;
                    break;
                default:
                    // Reached only for a label outside the three listed, which then gets
                    // elementary questions.
                    accountType = AccountType.ELEMENTARY;
            }
            
            System.out.println("开始生成试卷: " + selectedGrade + ", 数量: " + quantity);
            
            // 调用ExamService生成试卷
            List<Question> paper = context.getExamService().generatePaper(accountType, quantity);
            
            // The method stops before saving, so nothing is written for a null or empty paper.
            if (paper == null || paper.isEmpty()) {
                JOptionPane.showMessageDialog(this, 
                        "生成试卷失败，请重试", 
                        "错误", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            System.out.println("成功生成 " + paper.size() + " 道题目");
            // 保存当前账户的试卷
            context.getFileService().savePaper(context.getCurrentUser(), paper);
            if (!paper.isEmpty()) {
                Question firstQuestion = paper.get(0);
                // Debug output about the first question goes to standard output only.
                System.out.println("第一题表达式: " + firstQuestion.getExpression());
                System.out.println("第一题正确答案: " + firstQuestion.getCorrectAnswer());
                System.out.println("第一题选项: " + firstQuestion.getOptions());
            }
            
            // 获取ExamPanel并启动新考试
            ExamPanel examPanel = (ExamPanel) mainFrame.getPanel("EXAM");
            if (examPanel != null) {
                // The questions are loaded before the panel is shown, so it never appears without
                // a paper.
                examPanel.startNewExam(paper);
                mainFrame.showPanel("EXAM");
            } else {
                JOptionPane.showMessageDialog(this, 
                        "考试界面初始化失败", 
                        "错误", JOptionPane.ERROR_MESSAGE);
            }
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, 
                    "请输入有效的数字", 
                    "输入错误", JOptionPane.ERROR_MESSAGE);
        } catch (Exception e) {
            // Any other failure, including exceptions from the services or a null selection in the
            // switch, is printed and shown with its message; the panel stays on screen.
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, 
                    "发生未知错误: " + e.getMessage(), 
                    "错误", JOptionPane.ERROR_MESSAGE);
        }
    }
}
