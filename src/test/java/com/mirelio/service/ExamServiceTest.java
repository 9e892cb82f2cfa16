/*
 * Checks, through a context's ExamService and the question generators, that papers of every level
 * are valid and scored and that each level uses its own operators. It also checks how answers and
 * answer letters are computed. Private ExamService methods are reached by reflection.
 */
package com.mirelio.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirelio.ApplicationContext;
import com.mirelio.enums.AccountType;
import com.mirelio.question.ElementaryQuestionGenerator;
import com.mirelio.question.HighSchoolQuestionGenerator;
import com.mirelio.question.MiddleSchoolQuestionGenerator;
import com.mirelio.question.Question;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ExamServiceTest {
    private final ExamService examService = new ApplicationContext().getExamService();

    @Test
    void paperOfEachLevelHasFourOptionsWithTheAnswerAndIsScored() throws Exception {
        for (AccountType type : AccountType.values()) {
            List<Question> paper = examService.generatePaper(type, 20);
            // Each level must produce exactly the 20 questions requested, each with four distinct
            // options, one of which is the correct answer.
            assertEquals(20, paper.size());
            for (Question question : paper) {
                assertEquals(4, new HashSet<>(question.getOptions()).size());
                assertTrue(question.getOptions().contains(question.getCorrectAnswer()), question.getExpression());
            }

            Map<Integer, String> answers = new HashMap<>();
            for (int i = 0; i < paper.size(); i++) {
                Question question = paper.get(i);
                // The answer's position among the options picks its letter, so an answer at index
                // 2 maps to C; all answers correct gives 100 and an empty answer map gives 0.
                answers.put(i, String.valueOf("ABCD".charAt(question.getOptions().indexOf(question.getCorrectAnswer()))));
            }
            assertEquals(100, examService.calculateScore(paper, answers).getScore());
            assertEquals(0, examService.calculateScore(paper, new HashMap<>()).getScore());
        }
        // 答案超出 int 范围时的兜底选项也含正确答案
        Method options = ExamService.class.getDeclaredMethod("generateOptions", String.class, String.class);
        // Calls the private option builder directly with an answer too large for int, to check
        // that it still lists that answer.
        options.setAccessible(true);
        assertTrue(((List<?>) options.invoke(examService, "8165619676597685", "5 / cos(90)")).contains("8165619676597685"));
    }

    @Test
    void eachLevelUsesItsOwnOperators() {
        // Repeats 200 times because the expressions are random; each round checks all three
        // levels.
        for (int i = 0; i < 200; i++) {
            String elementary = new ElementaryQuestionGenerator().generateQuestionExpression();
            assertFalse(elementary.matches(".*(\\^2|sqrt|sin|cos|tan).*"), elementary);
            String middle = new MiddleSchoolQuestionGenerator().generateQuestionExpression();
            assertTrue(middle.matches(".*(\\^2|sqrt).*"), middle);
            String high = new HighSchoolQuestionGenerator().generateQuestionExpression();
            assertTrue(high.matches(".*(sin|cos|tan).*"), high);
            // 不出现无定义的 tan(90)、tan(270)，除数也不是值为 0 的三角函数
            assertFalse(high.matches(".*(tan\\((90|270)\\)|/ (sin|tan)\\((0|180|360)\\)|/ cos\\((90|270)\\)).*"), high);
        }
    }

    @Test
    void answersAreRoundedWithAnglesInDegreesAndSquares() throws Exception {
        Method calculate = ExamService.class.getDeclaredMethod("calculateCorrectAnswer", String.class);
        calculate.setAccessible(true);
        assertEquals("11", calculate.invoke(examService, "3 + 4 * 2"));
        // 3.5 is rounded to 4, so results are whole numbers.
        assertEquals("4", calculate.invoke(examService, "7 / 2"));
        // (5^2) is 25 and sqrt(16) is 4, giving 21.
        assertEquals("21", calculate.invoke(examService, "(5^2) - sqrt(16)"));
        // Angles are in degrees: 10 times sin 30 is 5, 10 times cos 60 is 5, and tan 45 is 1,
        // which sums to 11.
        assertEquals("11", calculate.invoke(examService, "sin(30) * 10 + cos(60) * 10 + tan(45)"));
    }

    @Test
    void scoreTakesLowerCaseLettersAndRefusesUnknownOnes() {
        List<Question> paper = Arrays.asList(new Question(1, "1 + 1", Arrays.asList("1", "2", "3", "4"), "2"));
        // Lowercase b picks the second option, 2, which is correct; E has no option and counts as
        // wrong.
        assertEquals(100, examService.calculateScore(paper, Map.of(0, "b")).getScore());
        assertEquals(0, examService.calculateScore(paper, Map.of(0, "E")).getScore());
    }
}
