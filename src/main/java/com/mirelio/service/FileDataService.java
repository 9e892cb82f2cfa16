package com.mirelio.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Saves the whole user map with Java serialization to a file in the process's working directory
 * and loads it back. Loading returns an empty map when the file is missing or unreadable. Exam
 * records are only printed to the console, never written to a file.
 */
public class FileDataService {
    private static final String USER_DATA_FILE = "users.dat";
    private static final String EXAM_RECORDS_FILE = "exam_records.dat";
    
    // 保存用户数据
    public void saveUserData(Map<String, UserService.User> users) {
        // Each save overwrites the file with the complete map. A write failure is only logged, so
        // the caller cannot tell that the save failed.
        try (ObjectOutputStream oos = new ObjectOutputStream(
                new FileOutputStream(USER_DATA_FILE))) {
            oos.writeObject(users);
        } catch (IOException e) {
            System.err.println("保存用户数据失败: " + e.getMessage());
        }
    }
    
    // 加载用户数据
    @SuppressWarnings("unchecked")
    public Map<String, UserService.User> loadUserData() {
        // A missing file and an unreadable one both return an empty map, so callers see the same
        // result in either case; an unreadable one is first moved aside so no save overwrites it.
        try (ObjectInputStream ois = new ObjectInputStream(
                new FileInputStream(USER_DATA_FILE))) {
            return (Map<String, UserService.User>) ois.readObject();
        } catch (FileNotFoundException e) {
            System.out.println("用户数据文件不存在，将创建新文件");
            return new HashMap<>();
        } catch (IOException | ClassNotFoundException e) {
            // The backup name adds the current time in milliseconds, so each failed load keeps its
            // own copy. If the rename fails, the original file stays where it is.
            String backup = USER_DATA_FILE + "." + System.currentTimeMillis() + ".bak";
            boolean kept = new File(USER_DATA_FILE).renameTo(new File(backup));
            System.err.println("加载用户数据失败: " + e.getMessage() + (kept ? "，原文件已另存为 " + backup : ""));
            return new HashMap<>();
        }
    }
    
    // 保存考试记录（目前仅输出到控制台）
    public void saveExamRecord(String userEmail, ExamService.ExamResult result) {
        // Only the score is printed; a null result throws NullPointerException here.
        System.out.println("保存考试记录: " + userEmail + " - 分数: " + result.getScore());
    }
}
