/*
 * Holds fixed HTTP connection-pool settings as static fields, read through package-private
 * getters; nothing here changes them after class load.
 */
package com.af.plugins;

class Config {
    /**
     * 1000 * 60 evaluates to 60000.
     */
    private static int connectTimeout = 1000 * 60;// 连接时间
    private static int httpMaxPoolSize = 256;// 连接池大小
    private static int httpIdelTimeout=18000;// 多长时间不使用的连接强制关闭
    private static int validateAfterInactivity = 300; // 多长时间做存活检测

    static int getHttpIdelTimeout() {
        return httpIdelTimeout;
    }

    static int getHttpMaxPoolSize() {
        return httpMaxPoolSize;
    }

    static int getValidateAfterInactivity() {
        return validateAfterInactivity;
    }

    static int getConnectTimeout() {
        return connectTimeout;
    }

}
