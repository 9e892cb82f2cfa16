package com.mirelio.question;

import java.util.List;

/**
 * Holds one numbered question: its raw expression, a display form computed once at construction,
 * and the options and correct answer that are set later. toString gives "number. display form",
 * which is the exact format FileService parses back. Equality and hashing use only the raw
 * expression, so two questions with different numbers but the same expression are equal.
 */
public class Question {
    private int questionNumber;      // 题目序号
    private String expression;       // 数学表达式（原始）
    private String displayExpression; // 格式化后的显示版本
    private List<String> options;    // 四个选项（A、B、C、D）
    private String correctAnswer;    // 正确答案

    /**
     * This constructor leaves options and correctAnswer null until the setters run;
     * ExamService.isAnswerCorrect treats null options as a wrong answer.
     */
    public Question(int questionNumber, String expression) {
        this.questionNumber = questionNumber;
        this.expression = expression;
        // 初始化 displayExpression
        this.displayExpression = formatForDisplay(expression);
        // options 和 correctAnswer 稍后通过 Setter 设置
    }
    
    // 构造函数：包含所有字段
    public Question(int questionNumber, String expression, List<String> options, String correctAnswer) {
        this.questionNumber = questionNumber;
        this.expression = expression;
        this.options = options;
        this.correctAnswer = correctAnswer;
        this.displayExpression = formatForDisplay(expression);
    }

    // Getters
    public int getQuestionNumber() { return questionNumber; }
    public String getExpression() { return expression; }
    public String getDisplayExpression() { return displayExpression; }
    public List<String> getOptions() { return options; }
    public String getCorrectAnswer() { return correctAnswer; }

    // Setters
    public void setOptions(List<String> options) { this.options = options; }
    public void setCorrectAnswer(String correctAnswer) { this.correctAnswer = correctAnswer; }

    @Override
    public String toString() {
        // For example, number 3 with expression "12 / 4" prints as "3. 12 ÷ 4".
        return questionNumber + ". " + displayExpression;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Question question = (Question) o;
        // 基于原始表达式判断重复
        return expression.equals(question.expression);
    }

    @Override
    public int hashCode() {
        return expression.hashCode();
    }

    /**
     * 格式化表达式以提高可读性（例如：sin(30 -> sin(30°, * -> ×, / -> ÷, sqrt -> √）
     */
    private String formatForDisplay(String expr) {
        // 1. 在三角函数的整数角度后添加度数符号
        String formatted = expr.replaceAll("(sin|cos|tan)\\s*\\(\\s*(\\d+)", "$1($2°");
        
        // 2. 格式化乘法和除法符号
        formatted = formatted.replace("*", "×");
        formatted = formatted.replace("/", "÷");
        
        // 3. 格式化平方根 (匹配 sqrt() 并替换为 √())
        formatted = formatted.replaceAll("sqrt\\s*\\(\\s*(.+?)\\s*\\)", "√($1)");
        
        return formatted;
    }
}
