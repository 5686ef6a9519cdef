package com.telvalia.util;

import java.io.InputStream;
import java.util.Scanner;

/**
 * 替身：代替框架的 com.telvalia.util.ResourceHelper，只含 ExportFile 用到的成员。
 */
public class ResourceHelper {
    // 读取类路径资源的文本（UTF-8），资源不存在时抛出异常
    public static String getString(String path) {
        InputStream in = ResourceHelper.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new RuntimeException("资源未找到：" + path);
        }
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }
}
