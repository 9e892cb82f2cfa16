/*
 * Picks random integers, and random list or array elements, from the current thread's
 * ThreadLocalRandom.
 */
package com.mirelio.util;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 随机数工具类
 */
public class RandomUtil {

    /**
     * 返回 [min, max) 之间的随机整数，包含 min，不包含 max
     */
    public static int nextInt(int min, int max) {
        return ThreadLocalRandom.current().nextInt(min, max);
    }

    /**
     * 从列表中随机选取一个元素
     */
    public static <T> T choose(List<T> list) {
        // An empty list gives nextInt(0, 0), which ThreadLocalRandom rejects with an
        // IllegalArgumentException.
        return list.get(nextInt(0, list.size()));
    }

    /**
     * 从数组中随机选取一个元素
     */
    public static <T> T choose(T[] array) {
        return array[nextInt(0, array.length)];
    }
}
