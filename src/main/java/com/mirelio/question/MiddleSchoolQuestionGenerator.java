package com.mirelio.question;

import com.mirelio.enums.AccountType;
import com.mirelio.util.ExpressionBuilder;
import com.mirelio.util.RandomUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds middle-school questions from ExpressionBuilder output at the MIDDLE_SCHOOL level. It
 * keeps only expressions absent from both the supplied history and this paper, and numbers them
 * from 1 in the order they are accepted.
 */
public class MiddleSchoolQuestionGenerator implements QuestionGenerator {

    @Override
    public List<Question> generatePaper(int quantity, Set<String> existingQuestions) {
        List<Question> paper = new ArrayList<>();
        Set<String> currentPaperQuestions = new HashSet<>();
        
        int questionCount = 0;
        int attempts = 0;
        final int MAX_ATTEMPTS_PER_QUESTION = 100;
        
        // For example, with quantity 5 the loop gives up after 500 consecutive duplicates, and the
        // caller receives however many questions were accepted by then.
        while (questionCount < quantity && attempts < quantity * MAX_ATTEMPTS_PER_QUESTION) {
            String expression = generateQuestionExpression();
            
            if (!existingQuestions.contains(expression) && !currentPaperQuestions.contains(expression)) {
                paper.add(new Question(questionCount + 1, expression));
                currentPaperQuestions.add(expression);
                questionCount++;
                attempts = 0;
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
            // The result is null once 100 drawn expressions have all been found in
            // existingQuestions; callers must handle that null.
            if (++attempts > MAX_ATTEMPTS) {
                System.err.println("警告: 无法在合理尝试次数内生成唯一题目。");
                return null;
            }
        } while (existingQuestions.contains(expression));
        return expression;
    }

    @Override
    public String generateQuestionExpression() {
        // 初中：1-4个随机运算符
        int numOperators = RandomUtil.nextInt(1, 5);
        return ExpressionBuilder.buildExpression(AccountType.MIDDLE_SCHOOL, numOperators);
    }
}
