/*
 * The three account levels, lowest first, which also choose question difficulty.
 */
package com.mirelio.enums;

/**
 * 账户类型，即题目难度：小学、初中、高中
 */
public enum AccountType {
    ELEMENTARY,
    MIDDLE_SCHOOL,
    HIGH_SCHOOL
}
