package com.mirelio.service;

import com.mirelio.enums.AccountType;
import com.mirelio.question.ElementaryQuestionGenerator;
import com.mirelio.question.HighSchoolQuestionGenerator;
import com.mirelio.question.MiddleSchoolQuestionGenerator;
import com.mirelio.question.Question;
import com.mirelio.question.QuestionGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;

/**
 * Builds a multiple-choice exam for an account level and scores a user's letter answers to it.
 * generatePaper picks the level's generator and gets expressions with no history check. It
 * evaluates each expression with exp4j to a rounded integer, then surrounds that answer with three
 * nearby distractors in shuffled order. calculateScore later maps letters A–D back onto those
 * stored options. An evaluation failure never stops a paper; it falls back to a two-digit number
 * derived from the expression's hash. Each call creates its own generator, so the service holds no
 * state between calls.
 */
public class ExamService {

    /**
     * 生成指定数量的试卷（计算答案并生成选项）
     * @param type 用户账户类型
     * @param quantity 题目数量
     * @return 包含计算好的选项和答案的 Questions 列表
     */
    public List<Question> generatePaper(AccountType type, int quantity) {
        try {
            // A null type makes the switch in getGenerator throw NullPointerException, which the
            // outer catch turns into an empty list.
            QuestionGenerator generator = getGenerator(type);
            // 不做历史查重，传入空的 existingQuestions
            List<Question> paper = generator.generatePaper(quantity, new HashSet<>());
            
            // This branch covers quantity 0 or less and a generator that gave up before accepting
            // anything.
            if (paper == null || paper.isEmpty()) {
                System.err.println("题目生成器返回空试卷");
                return new ArrayList<>();
            }
            
            // 遍历试卷，计算正确答案并生成选项
            for (int i = 0; i < paper.size(); i++) {
                Question question = paper.get(i);
                String expression = question.getExpression();
                String correctAnswer;
                
                try {
                    // 使用 exp4j 计算正确答案
                    correctAnswer = calculateCorrectAnswer(expression);
                } catch (Exception e) {
                    // 如果计算失败，使用一个基于表达式的伪随机答案
                    System.err.println("计算表达式失败: " + expression + ", 错误: " + e.getMessage());
                    int pseudoRandom = Math.abs(expression.hashCode()) % 90 + 10; // 10-99 的伪随机数
                    correctAnswer = String.valueOf(pseudoRandom);
                }
                
                // 根据正确答案扩展并打乱四个选项
                List<String> options = generateOptions(correctAnswer, expression);
                
                // 将计算好的数据设置到 Question 对象中
                question.setCorrectAnswer(correctAnswer);
                question.setOptions(options);
                
                System.out.println("题目 " + (i + 1) + ": " + expression);
                System.out.println("正确答案: " + correctAnswer);
                System.out.println("选项: " + options);
            }
            
            return paper;
            
        } catch (Exception e) {
            System.err.println("生成试卷时发生错误: " + e.getMessage());
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
    
    /**
     * 使用 exp4j 计算表达式的正确答案
     */
    private String calculateCorrectAnswer(String expression) {
        try {
            // 1. 预处理表达式，使其兼容 exp4j
            String exp4jExpr = convertToExp4jExpression(expression);
            
            // 2. 构建表达式并添加自定义函数
            Expression exp = new ExpressionBuilder(exp4jExpr)
                    .function(new Function("sin", 1) {
                        @Override
                        public double apply(double... args) {
                            return Math.sin(Math.toRadians(args[0])); // 参数为角度，需转换为弧度
                        }
                    })
                    .function(new Function("cos", 1) {
                        @Override
                        public double apply(double... args) {
                            return Math.cos(Math.toRadians(args[0]));
                        }
                    })
                    .function(new Function("tan", 1) {
                        @Override
                        public double apply(double... args) {
                            return Math.tan(Math.toRadians(args[0]));
                        }
                    })
                    .function(new Function("sqrt", 1) {
                        @Override
                        public double apply(double... args) {
                            return Math.sqrt(args[0]);
                        }
                    })
                    .build();
            
            // 3. 计算结果并返回整数字符串
            double result = exp.evaluate();
            
            // 结果四舍五入取整
            return String.valueOf(Math.round(result));
            
        } catch (Exception e) {
            // 如果 exp4j 解析或计算失败，返回一个基于hash的伪随机两位数来兜底
            System.err.println("exp4j 计算失败: " + expression + " -> " + e.getMessage());
            // For example, a hash of 1234 gives 1234 % 90 = 64 and so "74"; non-negative hashes
            // always map to 10–99.
            return String.valueOf(Math.abs(expression.hashCode()) % 90 + 10);
        }
    }

    /**
     * 将数学表达式转换为 exp4j 兼容的格式
     */
    private String convertToExp4jExpression(String expression) {
        String expr = expression;
        
        // 将 "n^2" 替换为 "(n*n)"
        expr = expr.replaceAll("(\\d+)\\^2", "($1*$1)");
        
        // sqrt 已在构建器中注册为函数，这里保持原样
        expr = expr.replaceAll("sqrt\\(([^)]+)\\)", "sqrt($1)");
        
        return expr;
    }
    
    /**
     * 根据正确答案扩展出四个选项，包含一个正确答案和三个干扰选项
     */
    private List<String> generateOptions(String correctAnswerStr, String expression) {
        List<String> options = new ArrayList<>();
        
        try {
            int correct = Integer.parseInt(correctAnswerStr);
            Random random = new Random();
            
            // 添加正确答案
            options.add(correctAnswerStr);
            
            // 根据正确答案的大小确定扰动范围
            int range = 5; // 默认扰动范围 (适用于小数值)
            if (Math.abs(correct) < 20) {
                range = 5; 
            } else if (Math.abs(correct) < 100) {
                 range = Math.max(10, Math.abs(correct) / 5);
            } else {
                 range = Math.max(20, Math.abs(correct) / 10);
            }
            range = Math.max(1, range); // 确保范围至少为 1
            
            // The correct answer is added to the used set before any distractor is drawn, so an
            // offset of 0 is always rejected.
            Set<String> used = new HashSet<>(Arrays.asList(correctAnswerStr));
            
            // 生成三个干扰选项
            for (int i = 0; i < 3; i++) {
                int wrong;
                int attempts = 0;
                do {
                    // 在 [-range, range] 之间生成偏移量
                    int offset = random.nextInt(range * 2 + 1) - range;
                    wrong = correct + offset;
                    
                    // 避免生成与正确答案相同的或重复的错误答案
                    if (++attempts > 20) {
                        // 如果多次尝试失败，使用固定偏移作为保底
                        wrong = correct + ((i + 1) * 10); 
                        break;
                    }
                } while (used.contains(String.valueOf(wrong)));
                
                String wrongStr = String.valueOf(wrong);
                options.add(wrongStr);
                used.add(wrongStr);
            }
            
            // 打乱选项顺序（正确答案随机分布在 A-D 中）
            Collections.shuffle(options);
            
        } catch (NumberFormatException e) {
             // 兜底：如果无法解析为整数，使用正确答案加三个固定的干扰选项
             System.err.println("正确答案无法解析为整数: " + correctAnswerStr);
             // This branch is reached when the answer does not fit in an int. Examples are a
             // rounded result above 2147483647, or the Long.MAX_VALUE that Math.round returns for
             // an infinite result.
             options = new ArrayList<>(Arrays.asList(correctAnswerStr, "60", "70", "80"));
             Collections.shuffle(options);
        }
        
        return options;
    }
    
    /**
     * 计算考试得分
     * 比较用户选择的选项对应的内容是否与正确答案一致
     */
    public ExamResult calculateScore(List<Question> paper, Map<Integer, String> userAnswers) {
        if (paper == null || paper.isEmpty()) {
            return new ExamResult(0, 0, 0);
        }
        
        int correctCount = 0;
        
        for (int i = 0; i < paper.size(); i++) {
            // Answers are keyed by zero-based position in the paper, not by the question number,
            // which starts at 1. A missing entry counts as wrong.
            String userAnswer = userAnswers.get(i); // 用户选择的选项 "A", "B", "C", "D"
            Question question = paper.get(i);
            
            if (userAnswer != null && isAnswerCorrect(userAnswer, question)) {
                correctCount++;
            }
        }
        
        // 计算分数 (百分制，向下取整)
        double score = (double) correctCount / paper.size() * 100;
        return new ExamResult((int) score, correctCount, paper.size());
    }
    
    /**
     * 判断用户答案是否正确
     */
    private boolean isAnswerCorrect(String userAnswer, Question question) {
        List<String> options = question.getOptions();
        
        if (options == null || options.size() < 4) {
            return false; // 选项不完整，无法判断
        }

        String selectedOption = "";
        // Letters are matched case-insensitively and map to options by index, so the options must
        // still be in the shuffled order the user saw.
        switch (userAnswer.toUpperCase()) {
            case "A": selectedOption = options.get(0); break;
            case "B": selectedOption = options.get(1); break;
            case "C": selectedOption = options.get(2); break;
            case "D": selectedOption = options.get(3); break;
            default: return false; // 非法选项
        }

        // 所选选项等于正确答案
        return selectedOption.equals(question.getCorrectAnswer());
    }
    
    private QuestionGenerator getGenerator(AccountType type) {
        // The default branch sends any other enum constant to the elementary generator.
        switch (type) {
            case ELEMENTARY:
                return new ElementaryQuestionGenerator();
            case MIDDLE_SCHOOL:
                return new MiddleSchoolQuestionGenerator();
            case HIGH_SCHOOL:
                return new HighSchoolQuestionGenerator();
            default:
                return new ElementaryQuestionGenerator();
        }
    }
    
    /**
     * Immutable result: a percentage score from 0 to 100, truncated, plus the raw correct and
     * total counts used to compute it.
     */
    public static class ExamResult {
        private final int score;
        private final int correctCount;
        private final int totalCount;
        
        public ExamResult(int score, int correctCount, int totalCount) {
            this.score = score;
            this.correctCount = correctCount;
            this.totalCount = totalCount;
        }
        
        public int getScore() { return score; }
        public int getCorrectCount() { return correctCount; }
        public int getTotalCount() { return totalCount; }
    }
}
