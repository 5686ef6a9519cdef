package com.telvalia.sql;

import com.telvalia.module.ModuleMapper;
import com.telvalia.util.ResourceHelper;

import org.json.JSONObject;

/**
 * 替身：代替框架的 com.telvalia.sql.SqlServer，只含 ExportFile 用到的成员。
 */
public class SqlServer {
    // 取第一个含有<模块>/sql/<name>.sql的模块中的sql，用data中的值替换其中的{key}
    public String call(String name, JSONObject data) {
        for (String module : ModuleMapper.getMap().keySet()) {
            String sql;
            try {
                sql = ResourceHelper.getString(module + "/sql/" + name + ".sql");
            } catch (RuntimeException e) {
                continue;
            }
            for (String key : data.keySet()) {
                sql = sql.replace("{" + key + "}", String.valueOf(data.get(key)));
            }
            return sql;
        }
        throw new RuntimeException("sql未找到：" + name);
    }
}
