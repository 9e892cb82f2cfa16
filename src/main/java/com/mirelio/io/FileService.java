/*
 * Saves each user's generated papers as timestamped text files in a per-user folder under a base
 * directory, and reads those files back to rebuild the set of expressions already issued.
 * savePaper writes Question.toString lines. loadExistingQuestions parses those same lines and
 * reverses the display formatting, so both methods must keep to Question's output format. The
 * constructor creates the base directory, and the first save creates each user's folder.
 */
package com.mirelio.io;

import com.mirelio.question.Question;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FileService {
    private final String baseDirPath;
    /**
     * Names are precise only to the second, so two saves for the same user within one second
     * produce the same file name, and the later save overwrites the earlier one.
     */
    private static final DateTimeFormatter FILENAME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss");

    public FileService(String baseDirPath) {
        this.baseDirPath = baseDirPath;
        try {
            // A failure here is only logged and the object stays usable; savePaper later creates
            // the user folder and any missing parents.
            Files.createDirectories(Paths.get(baseDirPath));
        } catch (IOException e) {
            System.err.println("无法创建基础目录: " + baseDirPath + " - " + e.getMessage());
        }
    }

    private Path getUserDirPath(String username) {
        return Paths.get(baseDirPath, username);
    }

    /**
     * 加载用户已生成的所有题目表达式，用于防重。
     * @param username 用户名
     * @return 包含所有题目表达式的Set
     * @throws IOException 文件读取错误
     */
    public Set<String> loadExistingQuestions(String username) throws IOException {
        Path userDirPath = getUserDirPath(username);
        // A user with no folder has no history yet, so an empty set is returned instead of an
        // error.
        if (!Files.exists(userDirPath)) {
            return new HashSet<>();
        }

        Set<String> existingQuestions = new HashSet<>();
        try (Stream<Path> paths = Files.list(userDirPath)) {
            List<Path> files = paths.collect(Collectors.toList());
            for (Path filePath : files) {
                // Only regular files ending in .txt are read; subfolders and other files in the
                // user folder are skipped.
                if (Files.isRegularFile(filePath) && filePath.toString().endsWith(".txt")) {
                    List<String> lines = Files.readAllLines(filePath);
                    // The blank separator lines that savePaper writes between questions do not
                    // match the numbered-line test below, so they are skipped.
                    for (String line : lines) {
                        // 解析 "序号. 表达式" 格式的行，取出题目表达式
                        if (line.matches("^\\d+\\.\\s.*")) {
                            // Drops the number, the dot and one space, e.g. "3. 1 × 2" yields "1 ×
                            // 2". The lines hold Question.toString output, so the display form
                            // (×, ÷, √, °) is turned back into the raw expression the generators use.
                            existingQuestions.add(line.substring(line.indexOf(".") + 2).trim()
                                    .replace("×", "*").replace("÷", "/").replace("√(", "sqrt(").replace("°", ""));
                        }
                    }
                }
            }
        }
        return existingQuestions;
    }

    /**
     * 将生成的试卷写入文件。
     * @param username 用户名
     * @param questions 包含所有题目的列表
     * @throws IOException 文件写入错误
     */
    public void savePaper(String username, List<Question> questions) throws IOException {
        Path userDirPath = getUserDirPath(username);
        // Creates the user folder on the first save, together with the base directory if it is
        // still missing.
        Files.createDirectories(userDirPath);

        String filename = LocalDateTime.now().format(FILENAME_FORMATTER) + ".txt";
        Path filePath = userDirPath.resolve(filename);

        StringBuilder content = new StringBuilder();
        for (Question question : questions) {
            content.append(question.toString()).append("\n\n"); // 每个题目后添加两个换行符
        }

        // 写入文件，如果文件不存在则创建，存在则覆盖
        Files.writeString(filePath, content.toString());
    }
}
