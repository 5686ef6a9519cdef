package com.telvalia;

/**
 * 替身：代替框架的 com.telvalia.ThreadResource，只含 ExportFile 用到的成员。
 */
public class ThreadResource {
    // 当前线程指定的模块目录，getConfig读取
    public static final ThreadLocal<String> ComponentDir = new ThreadLocal<String>();
}
