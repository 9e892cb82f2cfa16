/*
 * Builds elementary-level questions by asking ExpressionBuilder for an expression with a random
 * number of operators. It filters out any expression already in the caller's history or earlier in
 * the same paper, and numbers each accepted question from 1 in the order it was accepted.
 */
package com.mirelio.question;

import com.mirelio.enums.AccountType;
import com.mirelio.util.ExpressionBuilder;
import com.mirelio.util.RandomUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ElementaryQuestionGenerator implements QuestionGenerator {

    @Override
    public List<Question> generatePaper(int quantity, Set<String> existingQuestions) {
        List<Question> paper = new ArrayList<>();
        Set<String> currentPaperQuestions = new HashSet<>(); // 确保本次生成的试卷内不重复
        
        int questionCount = 0;
        int attempts = 0;
        final int MAX_ATTEMPTS_PER_QUESTION = 100; // 每个题目最多尝试次数，防止死循环
        
        // The limit counts consecutive rejected draws and resets after each accepted question. For
        // example, with quantity 10 the loop ends after 1000 duplicates in a row, and the returned
        // paper may then be shorter than requested; a quantity of 0 or less returns an empty list.
        while (questionCount < quantity && attempts < quantity * MAX_ATTEMPTS_PER_QUESTION) {
            String expression = generateQuestionExpression();
            
            if (!existingQuestions.contains(expression) && !currentPaperQuestions.contains(expression)) {
                paper.add(new Question(questionCount + 1, expression)); // 题目序号按试卷内生成顺序
                currentPaperQuestions.add(expression);
                questionCount++;
                attempts = 0; // 成功生成一个题目后，重置尝试次数
            } else {
                attempts++;
            }
        }
        
        return paper;
    }

    @Override
    public String generateUniqueQuestion(Set<String> existingQuestions) {
        int attempts = 0;
        final int MAX_ATTEMPTS = 100;
        String expression;
        do {
            expression = generateQuestionExpression();
            // At most 100 expressions are checked against the set; the 101st draw is discarded and
            // null is returned. Only existingQuestions is checked here, with no per-paper set.
            if (++attempts > MAX_ATTEMPTS) {
                System.err.println("警告: 无法在合理尝试次数内生成唯一题目。");
                return null;
            }
        } while (existingQuestions.contains(expression));
        return expression;
    }

    @Override
    public String generateQuestionExpression() {
        // 小学：1-4个随机运算符
        int numOperators = RandomUtil.nextInt(1, 5); 
        return ExpressionBuilder.buildExpression(AccountType.ELEMENTARY, numOperators);
    }
}
