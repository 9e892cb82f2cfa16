package com.mirelio.question;

import java.util.List;
import java.util.Set;

/**
 * Duplicates are found by exact string match, so differences in spacing or operand order produce
 * distinct questions.
 */
public interface QuestionGenerator {
    /**
     * 生成指定数量的不重复题目（在本次生成和已存在的题目中都不重复）
     * @param quantity 要生成的题目数量
     * @param existingQuestions 用户已生成的所有题目表达式，用于防重
     * @return 包含 Question 对象的列表
     */
    List<Question> generatePaper(int quantity, Set<String> existingQuestions);

    /**
     * 生成单个不重复的题目
     * @param existingQuestions 用户已生成的所有题目表达式，用于防重
     * @return 题目表达式，无法生成时返回 null
     */
    String generateUniqueQuestion(Set<String> existingQuestions);

    /**
     * 生成一个随机表达式（不保证唯一）
     * @return 随机表达式字符串
     */
    String generateQuestionExpression();
}
