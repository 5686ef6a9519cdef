package com.telvalia.module;

import com.telvalia.util.ResourceHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 替身：代替框架的 com.telvalia.module.ModuleMapper，只含 ExportFile 用到的成员。
 */
public class ModuleMapper {
    // 应用的模块：模块名 -> 模块设置，取自config.json的modules
    public static Map<String, Map<String, String>> getMap() {
        JSONObject modules = new JSONObject(ResourceHelper.getString("config.json")).getJSONObject("modules");
        Map<String, Map<String, String>> map = new LinkedHashMap<String, Map<String, String>>();
        for (String name : modules.keySet()) {
            JSONObject module = modules.getJSONObject(name);
            Map<String, String> settings = new LinkedHashMap<String, String>();
            for (String key : module.keySet()) {
                settings.put(key, String.valueOf(module.get(key)));
            }
            map.put(name, settings);
        }
        return map;
    }
}
