package com.telvalia.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.hibernate.Session;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 替身：代替框架的 com.telvalia.util.SqlHelper，含 ExportFile 用到的成员，及 PathServer 替身共用的连接查询。
 */
public class SqlHelper {
    // 在session的连接上执行sql
    public static JSONArray query(Session session, String sql) {
        return session.doReturningWork(connection -> query(connection, sql));
    }

    // 执行sql，每行一个JSONObject，以列标签为键，空值为JSONObject.NULL
    public static JSONArray query(Connection connection, String sql) throws SQLException {
        JSONArray rows = new JSONArray();
        try (PreparedStatement statement = connection.prepareStatement(sql);
             ResultSet rs = statement.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                JSONObject row = new JSONObject();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    Object value = rs.getObject(i);
                    row.put(meta.getColumnLabel(i), value == null ? JSONObject.NULL : value);
                }
                rows.put(row);
            }
        }
        return rows;
    }
}
