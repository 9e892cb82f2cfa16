package com.mirelio.util;

import com.mirelio.enums.AccountType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表达式构建工具类
 * 负责根据账号类型和运算符数量逐步构建数学表达式
 */
public class ExpressionBuilder {
    private static final List<String> ELEMENTARY_BINARY_OPS = Arrays.asList("+", "-", "*", "/");
    private static final List<String> MIDDLE_SCHOOL_UNARY_OPS = Arrays.asList("^2", "sqrt");
    private static final List<String> HIGH_SCHOOL_UNARY_OPS = Arrays.asList("sin", "cos", "tan");

    private static final int MAX_OPERAND_VALUE = 100;
    private static final int MIN_OPERAND_VALUE = 1; // Keep min operand positive start

    /**
     * 构建单个表达式，确保包含必要的一元运算符。
     *
     * @param type         账号类型 (决定难度和使用的运算符)
     * @param numOperators 运算符数量
     * @return 构建好的表达式字符串
     */
    public static String buildExpression(AccountType type, int numOperators) {
        StringBuilder expression = new StringBuilder();
        boolean requiredMiddleOpAdded = false; // Min opt: one from ^2/sqrt
        boolean requiredHighOpAdded = false;   // Min opt: one from sin/cos/tan

        // 1. Generate the first element (operand, potentially including a unary op)
        String firstElement = generateOperandWithPossibleUnary(type, true);
        expression.append(firstElement);

        // Check if first element contained a required unary op
        if (containsUnaryOp(firstElement, MIDDLE_SCHOOL_UNARY_OPS)) requiredMiddleOpAdded = true;
        if (containsUnaryOp(firstElement, HIGH_SCHOOL_UNARY_OPS)) requiredHighOpAdded = true;

        // 2. Generate subsequent operators and elements
        for (int i = 0; i < numOperators; i++) {
            String operator = RandomUtil.choose(ELEMENTARY_BINARY_OPS); // Always use binary ops sequentially
            String nextElement = generateOperandWithPossibleUnary(type, false);

            // Avoid division by zero: re-roll a plain number until it is non-zero
            if ("/".equals(operator) && isZero(nextElement)) {
                nextElement = String.valueOf(RandomUtil.nextInt(MIN_OPERAND_VALUE, MAX_OPERAND_VALUE));
                // Only needed if RandomUtil.nextInt can return 0 for a lower bound of 1; it ends
                // as soon as a non-zero value is drawn.
                while (isZero(nextElement)) {
                    nextElement = String.valueOf(RandomUtil.nextInt(MIN_OPERAND_VALUE, MAX_OPERAND_VALUE));
                }
            }

            expression.append(" ").append(operator).append(" ").append(nextElement);

            // Check if subsequent element contained a required unary op
             if (containsUnaryOp(nextElement, MIDDLE_SCHOOL_UNARY_OPS)) requiredMiddleOpAdded = true;
             if (containsUnaryOp(nextElement, HIGH_SCHOOL_UNARY_OPS)) requiredHighOpAdded = true;
        }

        // 3. Ensure required unary operators are present at minimum
        if (type == AccountType.MIDDLE_SCHOOL && !requiredMiddleOpAdded) {
            insertRequiredUnaryOp(expression, MIDDLE_SCHOOL_UNARY_OPS);
        }
        if (type == AccountType.HIGH_SCHOOL && !requiredHighOpAdded) {
            insertRequiredUnaryOp(expression, HIGH_SCHOOL_UNARY_OPS);
        }
        // For ELEMENTARY, ensure no unary operators were added by mistake
         if (type == AccountType.ELEMENTARY) {
             String exprStr = expression.toString();
             // Check for common unary operators
             if (exprStr.contains("^2") || exprStr.contains("sqrt") || exprStr.contains("sin") || exprStr.contains("cos") || exprStr.contains("tan")) {
                  // Regenerate the whole expression as a safeguard
                  return buildExpression(type, numOperators);
             }
         }

        // 4. Add parentheses randomly (always considered for middle/high school, half the time for elementary)
        if (type != AccountType.ELEMENTARY || RandomUtil.nextInt(0, 2) == 0) {
            addRandomParentheses(expression);
        }

        // Final formatting: remove potential double spaces, trim whitespace
        return expression.toString().replaceAll("\\s+", " ").trim();
    }

    /**
     * Generates an operand (number) and optionally wraps it with a valid unary operator
     * based on the account type and randomness.
     */
    private static String generateOperandWithPossibleUnary(AccountType type, boolean isInitial) {
        int value = RandomUtil.nextInt(MIN_OPERAND_VALUE, MAX_OPERAND_VALUE);
        String operand = String.valueOf(value);

        // Elementary doesn't get unary operators
        if (type == AccountType.MIDDLE_SCHOOL) {
            // Randomly add ^2 or sqrt around the number
            if (RandomUtil.nextInt(0, 3) == 0) {
                 String unaryOp = RandomUtil.choose(MIDDLE_SCHOOL_UNARY_OPS);
                 operand = createUnaryOperandString(unaryOp, value);
            }
        } else if (type == AccountType.HIGH_SCHOOL) {
             // Randomly add sin, cos, tan, or potentially middle school ones too
             if (RandomUtil.nextInt(0, 3) == 0) {
                List<String> allUnaryOps = new ArrayList<>();
                // High-school operands may also get ^2 or sqrt, but only sin/cos/tan count toward
                // the high-school requirement.
                allUnaryOps.addAll(MIDDLE_SCHOOL_UNARY_OPS); // HS students can still use these
                allUnaryOps.addAll(HIGH_SCHOOL_UNARY_OPS);
                 String unaryOp = RandomUtil.choose(allUnaryOps);
                 operand = createUnaryOperandString(unaryOp, value);
             }
        }
        // Note: The parentheses requirement for unary ops (like sqrt(5)) is inherently handled
        // by how the unary operation string is formatted: e.g., "sqrt(5)"

        return operand;
    }

    private static boolean isZero(String element) {
         try {
             // 三角函数项按角度判断：sin/tan 在 180 的倍数、cos 在 90+180k 处为 0
             Matcher trig = Pattern.compile("(sin|cos|tan)\\((\\d+)\\)").matcher(element);
             if (trig.matches()) return Integer.parseInt(trig.group(2)) % 180 == ("cos".equals(trig.group(1)) ? 90 : 0);
             // Other non-digit characters are removed, so "sqrt(4)" is read as 4 and "5^2" as 52;
             // only a result of exactly 0 counts as zero.
             String numStr = element.replaceAll("[^0-9]", ""); // Extract digits
             return Integer.parseInt(numStr) == 0;
         } catch (NumberFormatException e) {
             return false; // No digits or fails parsing
         }
     }

    private static boolean containsUnaryOp(String element, List<String> unaryOps) {
         // Format used: sqrt(X), sin(X), cos(X), tan(X), X^2
         for(String op : unaryOps) {
             // Matches "sqrt(" and "sin(" forms, and X^2 elements by their "^2" ending.
             if (element.contains(op + "(") || element.endsWith(op) || element.contains(" " + op + " ")) {
                   return true;
             }
         }
         return false;
    }

     // Helper to insert a required unary op if it was somehow missed
    private static void insertRequiredUnaryOp(StringBuilder expression, List<String> unaryOps) {
        String opToInsert = RandomUtil.choose(unaryOps);
        // Find a random whole number in the existing expression string and wrap it.
        Pattern p = Pattern.compile("\\b\\d+\\b"); // Find whole numbers
        Matcher m = p.matcher(expression.toString());
        List<int[]> operandRanges = new ArrayList<>();
        while(m.find()) {
            operandRanges.add(new int[]{m.start(), m.end()});
        }

        if (!operandRanges.isEmpty()) {
             int[] targetRange = RandomUtil.choose(operandRanges);
             int originalOperandValue = Integer.parseInt(expression.substring(targetRange[0], targetRange[1]));
             String newOperandString = createUnaryOperandString(opToInsert, originalOperandValue);
             // 位于除号后的项不能为 0，例如 "/ sin(180)"，重新选取角度
             int termStart = expression.lastIndexOf(" ", targetRange[0]);
             while (termStart > 0 && expression.charAt(termStart - 1) == '/' && isZero(newOperandString)) {
                 newOperandString = createUnaryOperandString(opToInsert, originalOperandValue);
             }
             // Replacing one range invalidates the other recorded offsets, which is why only one
             // range is used per call.
             expression.replace(targetRange[0], targetRange[1], newOperandString);
        } else {
            // Fallback if no whole numbers found: append it with a random number.
             String newOperandString = createUnaryOperandString(opToInsert, RandomUtil.nextInt(MIN_OPERAND_VALUE, MAX_OPERAND_VALUE));
             expression.append(" + ").append(newOperandString); // Append as a new term
        }
    }


    // Helper to create a string for a unary operation
    private static String createUnaryOperandString(String unaryOp, int value) {
        if ("sqrt".equals(unaryOp)) {
            return "sqrt(" + value + ")";
        } else if ("^2".equals(unaryOp)) {
            return value + "^2";
        } else { // sin, cos, tan - operand is an angle
             // For trig operators the passed value is ignored and one of the listed angles is used
             // instead; tan is undefined at 90 and 270, so those two are left out for it.
             Integer[] angles = "tan".equals(unaryOp) ? new Integer[]{0, 30, 45, 60, 180, 360} : new Integer[]{0, 30, 45, 60, 90, 180, 270, 360};
             int angle = RandomUtil.choose(angles);
             return unaryOp + "(" + angle + ")"; // e.g., sin(90)
        }
    }


    // Simple random parentheses logic: wraps one random (operand op operand) segment
    private static void addRandomParentheses(StringBuilder expression) {
         // Skip in about one third of the cases
         if (RandomUtil.nextInt(0, 3) == 0) return;

         // Operand classes include letters, digits, ^ and parentheses, so "sqrt(4) + 3" matches as
         // a whole; m.find continues after each match, giving non-overlapping segments only.
         Pattern p = Pattern.compile("([a-zA-Z0-9^()]+)\\s*([+\\-*/])\\s*([a-zA-Z0-9^()]+)"); // Match operand OP operand
         Matcher m = p.matcher(expression.toString());
         List<int[]> simpleOpRanges = new ArrayList<>();
         while(m.find()) {
             simpleOpRanges.add(new int[]{m.start(), m.end()});
         }

         if (!simpleOpRanges.isEmpty()) {
             // Pick a random simple operation and wrap it in parentheses
             int[] targetRange = RandomUtil.choose(simpleOpRanges);
             // Avoid wrapping if it's already the entire expression
             if (targetRange[0] > 0 || targetRange[1] < expression.length()) {
                 // The closing parenthesis is inserted first so the start offset is still valid
                 // for the opening one.
                 expression.insert(targetRange[1], ")");
                 expression.insert(targetRange[0], "(");
             }
         }
     }


}
