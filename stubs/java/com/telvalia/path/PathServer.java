package com.telvalia.path;

import com.telvalia.sql.SqlServer;
import com.telvalia.util.SqlHelper;

import java.sql.Connection;

import javax.sql.DataSource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 替身：代替框架的 com.telvalia.path.PathServer，只含 ExportFile 用到的成员。
 */
@Component
public class PathServer {
    @Autowired
    private DataSource dataSource;

    // 按名称查询，sql取自SqlServer并以body中的data填充；列标签如user.name转为嵌套对象
    public JSONArray query(String name, String body) throws Exception {
        String sql = new SqlServer().call(name, new JSONObject(body).getJSONObject("data"));
        JSONArray rows;
        try (Connection connection = dataSource.getConnection()) {
            rows = SqlHelper.query(connection, sql);
        }
        JSONArray result = new JSONArray();
        for (Object item : rows) {
            JSONObject row = (JSONObject) item;
            JSONObject nested = new JSONObject();
            for (String label : row.keySet()) {
                String[] path = label.split("\\.");
                JSONObject parent = nested;
                for (int i = 0; i < path.length - 1; i++) {
                    if (!parent.has(path[i])) {
                        parent.put(path[i], new JSONObject());
                    }
                    parent = parent.getJSONObject(path[i]);
                }
                parent.put(path[path.length - 1], row.get(label));
            }
            result.put(nested);
        }
        return result;
    }
}
