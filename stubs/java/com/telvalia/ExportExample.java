package com.telvalia;

import com.telvalia.path.PathServer;
import com.telvalia.plugins.impexp.exportfile.ExportFile;
import com.telvalia.plugins.impexp.exportfile.IExportFile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import org.json.JSONArray;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * 示例启动，代替加载插件的宿主程序：Spring容器里放H2数据源、PathServer和ExportFile，
 * 以命令行给的JSON文件为body调用导出，打印返回结果。
 * 用法：ExportExample body.json [configName] [--session]
 */
public class ExportExample {
    // 默认内存库：名称小写，每次连接执行数据脚本
    private static final String DEFAULT_URL = "jdbc:h2:mem:demo;DATABASE_TO_LOWER=TRUE;INIT=RUNSCRIPT FROM 'classpath:data.sql'";

    public static void main(String[] args) throws Exception {
        List<String> params = new ArrayList<String>(Arrays.asList(args));
        boolean useSession = params.remove("--session");
        String body = new String(Files.readAllBytes(Paths.get(params.get(0))), StandardCharsets.UTF_8);
        String configName = params.size() > 1 ? params.get(1) : null;
        System.out.println(export(body, configName, useSession).toString(2));
    }

    // 装配并导出一次，useSession为true时在同一数据库上打开Hibernate Session交给导出
    public static JSONArray export(String body, String configName, boolean useSession) throws Exception {
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL(System.getProperty("jdbc.url", DEFAULT_URL));
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            context.registerBean(DataSource.class, () -> dataSource);
            context.register(PathServer.class, ExportFile.class);
            context.refresh();
            IExportFile exportFile = context.getBean(IExportFile.class);
            if (!useSession) {
                return exportFile.export(body, configName);
            }
            Configuration configuration = new Configuration();
            configuration.getProperties().put(AvailableSettings.DATASOURCE, dataSource);
            try (SessionFactory factory = configuration.buildSessionFactory();
                 Session session = factory.openSession()) {
                return exportFile.export(body, configName, session);
            }
        }
    }
}
