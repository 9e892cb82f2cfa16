/*
 * Drives the real MainFrame by filling fields and clicking buttons found by type and text, then
 * checks which panel is visible and what the context holds. Before each test one email account is
 * saved through FileDataService, so the new context loads it; the preset account is used as well.
 * The tests cover login, logout and opening registration, then a ten-question middle-school exam
 * with saved questions, kept answers, scoring and the return to selection.
 */
package com.mirelio.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirelio.ApplicationContext;
import com.mirelio.question.Question;
import com.mirelio.service.FileDataService;
import com.mirelio.service.UserService;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 在窗口中操作各个面板（需要显示器，例如 xvfb-run）
 */
class MainFrameTest {
    private ApplicationContext context;
    private MainFrame frame;

    @BeforeEach
    void openWindowWithOneRegisteredAccount() {
        Map<String, UserService.User> users = new HashMap<>();
        users.put("student@example.com", new UserService.User("student@example.com", "Abc123"));
        // Saved before the context is built, because UserService reads the file in its
        // constructor.
        new FileDataService().saveUserData(users);
        context = new ApplicationContext();
        frame = new MainFrame(context);
    }

    @AfterEach
    void closeWindow() {
        frame.dispose();
    }

    /** 面板中按顺序找到的第 index 个该类型的组件 */
    private <T extends Component> T find(String panel, Class<T> type, int index) {
        // Components are gathered depth-first in container order, so index counts matches in that
        // order.
        List<T> found = new ArrayList<>();
        collect(frame.getPanel(panel), type, found);
        return found.get(index);
    }

    private <T extends Component> void collect(Container container, Class<T> type, List<T> found) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                collect((Container) component, type, found);
            }
        }
    }

    private void click(String panel, String text) {
        List<AbstractButton> buttons = new ArrayList<>();
        collect(frame.getPanel(panel), AbstractButton.class, buttons);
        // Clicks the first button whose text matches exactly; Optional.get throws if none matches.
        buttons.stream().filter(button -> button.getText().equals(text)).findFirst().get().doClick();
    }

    private void logIn(String account, String password) {
        find("LOGIN", JTextField.class, 0).setText(account);
        // Index 1 is the password field, which the JTextField search also finds because
        // JPasswordField extends JTextField.
        find("LOGIN", JTextField.class, 1).setText(password);
        click("LOGIN", "登录");
    }

    private boolean showing(String panel) {
        return frame.getPanel(panel).isVisible();
    }

    @Test
    void logInWithPresetOrRegisteredAccountLogOutAndOpenRegister() {
        assertTrue(showing("LOGIN"));
        logIn("张三1", "wrong");
        assertTrue(showing("LOGIN"));
        // Label 3 is the message label, which comes after the title and the two field labels.
        assertEquals("账号或密码错误", find("LOGIN", JLabel.class, 3).getText());

        logIn("张三1", "123");
        assertTrue(showing("SELECTION"));
        assertEquals("张三1", context.getCurrentUser());
        click("SELECTION", "退出登录");
        assertTrue(showing("LOGIN"));

        logIn("student@example.com", "Abc123");
        assertTrue(showing("SELECTION"));
        assertEquals("student@example.com", context.getCurrentUser());

        // Text typed here must be gone once the register button is clicked.
        find("REGISTER", JTextField.class, 0).setText("old@example.com");
        click("LOGIN", "注册");
        assertTrue(showing("REGISTER"));
        assertEquals("", find("REGISTER", JTextField.class, 0).getText());
    }

    @Test
    void examIsSavedKeepsAnswersAndIsScored() throws Exception {
        logIn("张三1", "123");
        find("SELECTION", JComboBox.class, 0).setSelectedItem("初中");
        find("SELECTION", JTextField.class, 0).setText("10");
        click("SELECTION", "开始答题");
        assertTrue(showing("EXAM"));

        JLabel questionLabel = find("EXAM", JLabel.class, 1);
        Set<String> shown = new HashSet<>();
        // Picks the second option on the first question, so the test can later check that the
        // choice is kept.
        find("EXAM", JRadioButton.class, 1).setSelected(true);
        for (int i = 0; i < 9; i++) {
            // Strips the label's leading prefix and trailing " = ?" so the text can be compared
            // with display expressions.
            shown.add(questionLabel.getText().replaceAll("^计算: | = \\?$", ""));
            click("EXAM", "下一题");
        }
        shown.add(questionLabel.getText().replaceAll("^计算: | = \\?$", ""));
        assertEquals("第 10 题 / 共 10 题", find("EXAM", JLabel.class, 0).getText());
        // 读回的是生成器查重用的原始表达式（*、/、sqrt），其显示形式即界面上的题目
        Set<String> saved = context.getFileService().loadExistingQuestions("张三1");
        // Every question seen on screen must match the display form of some saved expression.
        assertTrue(saved.stream().map(e -> new Question(0, e).getDisplayExpression()).collect(Collectors.toSet()).containsAll(shown));
        assertTrue(saved.stream().noneMatch(e -> e.matches(".*[×÷√°].*")));

        for (int i = 0; i < 9; i++) {
            click("EXAM", "上一题");
        }
        // After nine steps back, the first question still has its second option selected.
        assertTrue(find("EXAM", JRadioButton.class, 1).isSelected());
        for (int i = 0; i < 9; i++) {
            click("EXAM", "下一题");
        }
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures console output as UTF-8 during the submit and restores System.out in finally,
        // even if the click throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            click("EXAM", "提交试卷");
        } finally {
            System.setOut(console);
        }
        assertTrue(showing("SCORE"));
        // The printed record line must hold the score shown in the score panel's second label.
        assertTrue(printed.toString("UTF-8").contains("保存考试记录: 张三1 - 分数: " + find("SCORE", JLabel.class, 1).getText()));
        assertTrue(find("SCORE", JLabel.class, 3).getText().endsWith("共 10 题"));

        click("SCORE", "继续做题");
        assertTrue(showing("SELECTION"));
    }
}
