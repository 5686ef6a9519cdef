/*
 * Builds Excel workbooks from a JSON request body and returns a JSON array with one object per
 * file, whose "filename" holds the written path. The export methods first look up a named config.
 * With no config, the body's "sqlName" or "pathName" branch runs. With a config, each key is a
 * template mapped to an SQL name. Rows come from a JDBC ResultSet on the injected DataSource, from
 * a Hibernate Session through SqlHelper, or from PathServer as a JSONArray. Every writer flushes a
 * sheet every 50000 rows, can add sum and footer rows, and saves through ExcelUtil into the excel
 * folder that getFilePath places beside WEB-INF.
 */
package com.telvalia.plugins.impexp.exportfile;

import com.telvalia.ThreadResource;
import com.telvalia.module.ModuleMapper;
import com.telvalia.path.PathServer;
import com.telvalia.sql.SqlServer;
import com.telvalia.util.ExcelUtil;
import com.telvalia.util.ResourceHelper;
import com.telvalia.util.SqlHelper;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean: the autowired DataSource and PathServer are set only when the container creates the
 * instance, so an instance made with new has both fields null.
 */
@Component
public class ExportFile implements IExportFile {
    /**
     * Used as the page modulus: n starts at 1 and a sheet is flushed when n reaches 50001, so each
     * full sheet holds 50000 data rows. It is also passed as the JDBC fetch size.
     */
    private final static int MAX_ROWS_PER_SHEET = 50001;
    private final static String defaultCondition = "{orderitem: 'id',condition: '1=1'}";
    static Logger log = Logger.getLogger(ExportFile.class);
    /**
     * Used only by the four-argument export; each call borrows one connection and closes it in its
     * finally block.
     */
    @Autowired
    private DataSource dataSource;

    /**
     * body:传入的参数
     * configName ：配置的id名称
     */
    @Override
    public JSONArray export(String body, String configName) throws Exception {
        // A null config means the name was null or empty, or a component dir is bound to the
        // thread. A non-empty name with no readable file throws from getConfig instead.
        JSONObject map = getConfig(configName);
        if (map == null) {
            return noTemplate(body);//没配置模板的情况
        }
        // Each key is a template file name and its value is the SQL name used to fill that
        // template.
        Set<String> templateNames = map.keySet();
        if (templateNames.size() == 0) {
            throw new Exception("此导出需要模板，请检查impexp/exp/路径下的相关配置！！");
        }
        return hasTemplate(map, templateNames, body);//有模板的情况
    }


    /**
     * 导出，无模板时通过传入的session查询数据
     *
     * @param body
     * @param configName
     * @param session
     * @return
     * @throws Exception
     */
    @Override
    public JSONArray export(String body, String configName, Session session) throws Exception {
        // The session reaches only the no-template branch; the template branch still queries
        // through the DataSource.
        JSONObject map = getConfig(configName);
        if (map == null) {
            return noTemplate(body, session);//没配置模板的情况
        }
        Set<String> templateNames = map.keySet();
        if (templateNames.size() == 0) {
            throw new Exception("此导出需要模板，请检查impexp/exp/路径下的相关配置！！");
        }
        return hasTemplate(map, templateNames, body);//有模板的情况
    }


    /**
     * 获取配置的文件的sql
     *
     * @param configName
     * @return
     */
    private JSONObject getConfig(String configName) {
        // Null or empty names send the caller to the no-template path.
        if (configName == null || "".equals(configName)) {
            return null;
        }
        // 查看当前模板在哪一个包中
        String dir = (String) ThreadResource.ComponentDir.get();
        if (dir != null) {
            return null;
        }
        // 没有指定，则去所有模块里面找，找到一个名称相同的则返回
        Map<String, Map<String, String>> map = ModuleMapper.getMap();
        // Modules are tried in map order and the first file that both reads and parses as a JSON
        // object wins. Read or parse failures are swallowed and the next module is tried.
        for (String key : map.keySet()) {
            try {
                String configStr = ResourceHelper.getString(key + "/impexp/exp/" + configName);
                JSONObject result = new JSONObject(configStr);
                return result;
            } catch (Exception e) {
            }
        }
        // 否则返回异常
        throw new RuntimeException("导出的配置文件未找到！" + configName);
    }


    /**
     * 没模板
     *
     * @param body
     * @return
     */
    private JSONArray noTemplate(String body) throws Exception {
        JSONArray result = new JSONArray();
        JSONObject json = new JSONObject();
        long tick = System.currentTimeMillis();
        // "templateName" is required (getString throws without it) and ".xlsx" is appended, so
        // "orders" becomes "<root>excel/orders.xlsx". The path is put in the result before the
        // export runs, but a failing export throws, so no result is returned.
        String filepath = getFilePath(new JSONObject(body).getString("templateName") + ".xlsx");
        json.put("filename", filepath);
        result.put(json);

        // "sqlName" takes precedence over "pathName". If neither key is present, no file is
        // written but the computed path is still returned.
        if (new JSONObject(body).has("sqlName")) {
            export(new JSONObject(body).getString("sqlName"), body, null, filepath);
        } else if (new JSONObject(body).has("pathName")) {
            exportpath(new JSONObject(body).getString("pathName"), body, null, filepath);
        }

        tick = System.currentTimeMillis() - tick;
        // Timing goes to standard output, not to the logger.
        System.out.println("进行Excel导出耗时：" + (tick / 1000.0) + "秒");
        System.out.println("文件名：" + result);
        return result;
    }

    /**
     * 没模板
     *
     * @param body
     * @param session
     * @return
     */
    private JSONArray noTemplate(String body, Session session) throws Exception {
        JSONArray result = new JSONArray();
        JSONObject json = new JSONObject();
        long tick = System.currentTimeMillis();
        // Same as the session-less variant: "templateName" is required and becomes the .xlsx file
        // name.
        String filepath = getFilePath(new JSONObject(body).getString("templateName") + ".xlsx");
        json.put("filename", filepath);
        result.put(json);

        if (new JSONObject(body).has("sqlName")) {
            // Only the "sqlName" branch uses the session; the "pathName" branch still goes through
            // PathServer.
            export(new JSONObject(body).getString("sqlName"), body, null, filepath, session);
        } else if (new JSONObject(body).has("pathName")) {
            exportpath(new JSONObject(body).getString("pathName"), body, null, filepath);
        }

        tick = System.currentTimeMillis() - tick;
        System.out.println("进行Excel导出耗时：" + (tick / 1000.0) + "秒");
        System.out.println("文件名：" + result);
        return result;
    }

    /**
     * 有模板
     *
     * @param map
     * @param templateNames
     * @param condition
     * @return
     * @throws Exception
     */
    private JSONArray hasTemplate(JSONObject map, Set<String> templateNames, String condition) throws Exception {
        JSONArray result = new JSONArray();
        int i = 0;
        for (String template : templateNames) {
            String sqlName = map.getString(template);
            // The template key is used unchanged as the output file name, so no extension is
            // appended here; the key must carry its own.
            String filepath = getFilePath(template);

            JSONObject json = new JSONObject();
            json.put("filename", filepath);
            result.put(json);
            //路径
            template = "excel/" + template;
            long tick = System.currentTimeMillis();
            if (i == 0) {
                // The caller's body is passed as the condition, so its "data" object drives the
                // SQL.
                export(sqlName, condition, template, filepath);
            } else {
                export(sqlName, defaultCondition, template, filepath);
            }

            tick = System.currentTimeMillis() - tick;
            System.out.println("进行Excel导出耗时：" + (tick / 1000.0) + "秒");
            System.out.println("文件名：" + result);
        }
        return result;
    }

    /**
     * 获取路径
     */
    private String getFilePath(String name) {
        // A null name gets a random UUID file name with an .xlsx extension.
        String excelFileName = name == null ? UUID.randomUUID() + ".xlsx" : name;
        // The normalized path is rejected if it is absolute, has a root, or still starts with
        // "..". For example "a/../../b.xlsx" normalizes to "../b.xlsx" and is rejected, while
        // "a/../b.xlsx" becomes "b.xlsx" and passes. Subfolders such as "r/x.xlsx" are allowed,
        // and the returned path uses the name as given, not the normalized form.
        Path relative = Paths.get(excelFileName).normalize();
        if (relative.isAbsolute() || relative.getRoot() != null || relative.startsWith("..")) {
            throw new IllegalArgumentException("导出文件名不合法：" + excelFileName);
        }
        //获取excel/路径
        String path = ExcelUtil.class.getClassLoader().getResource("config.json").getPath();
        String rootPath = path.split("WEB-INF")[0];
        String filePath = rootPath + "excel/" + excelFileName;
        return filePath;
    }

    /**
     * Used only by exportpath, which needs no DataSource.
     */
    @Autowired
    private PathServer pathServer;

    private void exportpath(String name, String body, String templateName, String filePath) throws Exception {
        JSONObject joParam = new JSONObject(body);
        String[][] footer = null;
        if (joParam.has("total")) {
            JSONArray totals = joParam.getJSONArray("total");
            footer = getFooter(totals);
        }
        // 参数中必须有data
        joParam.getJSONObject("data");
        // 按路径查询结果集
        JSONArray result = pathServer.query(name, joParam.toString());
        try {
            exportWithHedearpath(filePath, joParam, result, footer);
        } catch (Exception e) {
            log.error("导出文件: " + name + "出错，原因 ：" + e.getMessage());
            throw e;
        }

    }


    /**
     * 执行导出
     */
    private void export(String name, String body, String templateName, String filePath) throws Exception {
        JSONObject joParam = new JSONObject(body);
        String[][] footer = null;
        if (joParam.has("total")) {
            JSONArray totals = joParam.getJSONArray("total");
            footer = getFooter(totals);
        }
        // "data" is required; its values feed SqlServer's SQL generation.
        JSONObject joVariable = joParam.getJSONObject("data");
        // 根据sql名称和参数生成sql语句
        String sql = new SqlServer().call(name, joVariable);
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet rs = null;
        try {
            connection = dataSource.getConnection();
            preparedStatement = connection.prepareStatement(sql);
            rs = preparedStatement.executeQuery();
            // 设置每次从数据库取回的行数
            rs.setFetchSize(MAX_ROWS_PER_SHEET);
            // templateName is null only when called from noTemplate; hasTemplate always passes an
            // "excel/"-prefixed name.
            if (templateName == null) {
                exportWithHedear(filePath, joParam, sql, rs, footer);
            } else {
                exportWithTemplate(templateName, filePath, rs, footer);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (preparedStatement != null) {
                preparedStatement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }


    /**
     * 通过传入的session查询数据并导出，只处理无模板的情况
     *
     * @param name
     * @param body
     * @param templateName
     * @param filePath
     * @param session
     * @throws Exception
     */
    private void export(String name, String body, String templateName, String filePath, Session session) throws Exception {
        JSONObject joParam = new JSONObject(body);
        String[][] footer = null;
        if (joParam.has("total")) {
            JSONArray totals = joParam.getJSONArray("total");
            footer = getFooter(totals);
        }
        JSONObject joVariable = joParam.getJSONObject("data");
        // 根据sql名称和参数生成sql语句
        String sql = new SqlServer().call(name, joVariable);
        // The whole result set is loaded into memory as a JSONArray before any row is written.
        JSONArray array = SqlHelper.query(session, sql);
        // When templateName is non-null, nothing is written and no file is created.
        if (templateName == null) {//此处才会按没有模板处理，没有配置模板类
            exportWithHedear(filePath, joParam, sql, array, footer);
        }
    }


    // 导出的合计行可能超过一行，将其转换成数组
    private String[][] getFooter(JSONArray array) {
        // Turns each element of "total" into one footer row. Its keys are column indexes, sorted
        // numerically rather than as text.
        int n = array.length();
        String[][] footer = new String[n][];
        // 遍历每一行的合计
        for (int i = 0; i < n; i++) {
            JSONObject jo = array.getJSONObject(i);
            String[] names = JSONObject.getNames(jo);
            Arrays.sort(names, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    // Keys must parse as integers, or a NumberFormatException is thrown. For
                    // {"10":5,"0":"Total","2":"x"} the order is 0, 2, 10, giving the row
                    // ["Total","x","5"]. Cells are packed by sorted position, so gaps in the index
                    // values collapse.
                    return Integer.parseInt(o1) - Integer.parseInt(o2);
                }
            });

            footer[i] = new String[names.length];
            for (int j = 0; j < names.length; j++) {
                // JSON null stays a Java null cell; every other value becomes its string form, so
                // the number 5 becomes "5".
                if (jo.isNull(names[j])) {
                    footer[i][j] = null;
                } else {
                    footer[i][j] = jo.get(names[j]) + "";
                }
            }
        }
        return footer;
    }


    /**
     * 用excel模板导出
     *
     * @param templateName
     * @param filePath
     * @param rs
     * @param footer
     * @throws Exception
     */
    private void exportWithTemplate(String templateName, String filePath, ResultSet rs, String[][] footer) throws Exception {
        ExcelUtil eu = new ExcelUtil();
        // 创建Excel，复制模板，读入模板内容
        eu.createBook(templateName, filePath);
        // Every selected column is copied by position, so the SQL column order must match the
        // template's columns.
        int nCol = rs.getMetaData().getColumnCount();
        // 当前页已写入的行计数
        int n = 1;
        List<List<Object>> rows = new ArrayList<List<Object>>();
        while (rs.next()) {
            // The flush happens before adding the current row, so the 50001st row starts a new
            // page. createSheet is called before writeToSheet on each flush.
            if (n % MAX_ROWS_PER_SHEET == 0) {
                // 创建sheet，并从模板中复制样式
                eu.createSheet();
                // 将当前的内容输入到模板中去
                n = 1;
                // A null header is passed because the template supplies its own headings.
                eu.writeToSheet(rows, null, footer);
                rows = new ArrayList<List<Object>>();
            }
            List<Object> fieldList = new ArrayList<Object>();
            for (int i = 1; i <= nCol; i++) {
                Object object = rs.getObject(i);
                fieldList.add(object);
            }
            rows.add(fieldList);
            n++;
        }
        // 处理最后一页，如果没有数据，也需要有一张空表，用模板中的表
        if (n > 1) {
            eu.createSheet();
            eu.writeToSheet(rows, null, footer);
        }
        eu.saveBook();
    }


    // 不使用模板生成时，先生成标题
    private void exportWithHedearpath(String filePath, JSONObject joParam, JSONArray jsonarry, String[][] footer) throws Exception,
            SQLException {
        // "field" is required; each entry is "column:header", and the column may be a dotted path.
        JSONArray joField = joParam.getJSONArray("field");
        // 表头配置格式为“column:字段名”，column可以是“a.b”形式的路径
        Map<String, String> colsMap = new LinkedHashMap<String, String>();
        // 找出表头和列数及其对应关系
        findOutHeaders(joField, colsMap);
        // 生成表头数组和列数组
        String[] header = colsMap.values().toArray(new String[colsMap.size()]);
        String[] cols = colsMap.keySet().toArray(new String[colsMap.size()]);
        // createBook gets a null template, so the workbook is built from scratch.
        ExcelUtil eu = new ExcelUtil();
        // 创建excel，sheet从第0行开始导数据，只创建
        eu.createBook(null, filePath);
        log.error("数据长度是: " + jsonarry.length());
        int n = 1;
        List<List<Object>> rows = new ArrayList<List<Object>>();
        // Each element must be a JSONObject, or getJSONObject throws and the export fails.
        for (int index = 0; index < jsonarry.length(); index++) {
            if (n % MAX_ROWS_PER_SHEET == 0) {
                // 创建sheet，并从模板中复制样式
                eu.createSheet();
                // 将当前的内容输入到模板中去
                n = 1;
                eu.writeToSheet(rows, header, footer);
                rows = new ArrayList<List<Object>>();
            }
            // 取一行记录
            List<Object> fieldList = new ArrayList<Object>();
            for (int i = 0; i < colsMap.size(); i++) {
                // 查询数据
                Object object = getSObject(jsonarry.getJSONObject(index), cols[i]);
                // 把查询到的数据加入到这一行数据
                fieldList.add(object);
            }
            //把这一行加入到所有数据中
            rows.add(fieldList);
            n++;
        }
        // 处理最后一页，如果没有数据，也需要有一张空表，用模板中的表
        if (n > 1) {
            eu.createSheet();
            eu.writeToSheet(rows, header, footer);
        }
        //保存
        eu.saveBook();
    }

    // 按“.”分隔的路径逐级取对象中的值
    private Object getSObject(JSONObject obj, String filestr) {
        Object result = null;
        try {
            //order.medical_center_id
            String[] strArray = filestr.split("\\.");
            result = obj;
            for (int i = 0; i < strArray.length; i++) {
                result = getSValue((JSONObject) result, strArray[i]);
            }
        } catch (Exception e) {
            // Resolution failures are logged and not thrown, so the cell gets whatever value was
            // reached.
            log.error("解析对象出错: " + obj.toString() + "出错，" + filestr + "原因 ：" + e.getMessage());
        }
        //结果是json对象时返回空串
        if (result instanceof JSONObject) {
            result = "";
        }
        return result;
    }


    // 取单个属性的值，支持“属性[下标]”形式
    private Object getSValue(JSONObject obj, String res) {
        Object result = null;
        try {
            // A null object, for example when an earlier segment was missing, yields null.
            if (obj != null) {
                //code[0]
                if (res.indexOf("[") > -1 && res.indexOf("]") > -1) {
                    // The index is the text between the first "[" and the last "]". For "items[2]"
                    // the property is "items" and the index is 2. "items[]" leaves the result
                    // null.
                    String intflag = res.substring(res.indexOf("[") + 1, res.lastIndexOf("]"));
                    if (intflag.length() > 0) {
                        String prop = res.substring(0, res.indexOf("["));
                        if (obj.has(prop)) {
                            // A non-array property, a non-numeric index or an index out of range
                            // throws. The exception is caught below and the result stays null.
                            result = obj.getJSONArray(prop).get(Integer.parseInt(intflag));
                        } else {
                            result = null;
                        }
                    }
                } else {
                    // A missing key makes get throw JSONException, which is caught, so the cell
                    // becomes null.
                    result = obj.get(res);
                }
            }
        } catch (Exception e) {
            log.error("解析对象出错: " + obj.toString() + "出错，" + res + "原因 ：" + e.getMessage());
        }
        return result;
    }

    // 不使用模板生成时，先生成标题
    private void exportWithHedear(String filePath, JSONObject joParam, String sql,
                                  ResultSet rs, String[][] footer) throws Exception,
            SQLException {
        boolean fromHbm = false;
        boolean isSum = false;
        JSONArray joField = joParam.getJSONArray("field");
        // 求和项
        if (joParam.has("sumName")) {
            Object object = joParam.get("sumName");
            if (object instanceof JSONArray) {
                isSum = true;
            }
        }
        List<Object> sumNames = null;
        Object[] sum = null;
        if (isSum) {
            JSONArray sumName = joParam.getJSONArray("sumName");
            // toList gives plain Java values, so contains compares column-name strings.
            sumNames = sumName.toList();
        }

        // 表头配置格式为“column:字段名”
        Map<String, String> colsMap = new LinkedHashMap<String, String>();
        // 找出表头和列数及其对应关系
        findOutHeaders(joField, colsMap);
        // 生成表头数组和列数组
        String[] header = colsMap.values().toArray(new String[colsMap.size()]);
        // Column names come from the map keys in insertion order, which keeps them aligned with
        // the header array by index.
        String[] cols = colsMap.keySet().toArray(new String[colsMap.size()]);
        ExcelUtil eu = new ExcelUtil();
        // 创建excel，sheet从第0行开始导数据，只创建
        eu.createBook(null, filePath);

        int n = 1;
        List<List<Object>> rows = new ArrayList<List<Object>>();
        if (isSum) {
            // One slot per column. Slots for summed columns accumulate, and all others stay null,
            // which leaves blank cells in the sum row.
            sum = new BigDecimal[colsMap.size()];
        }
        while (rs.next()) {
            if (n % MAX_ROWS_PER_SHEET == 0) {
                // 创建sheet，并从模板中复制样式
                eu.createSheet();
                // 将当前的内容输入到模板中去
                n = 1;
                eu.writeToSheet(rows, header, footer);
                rows = new ArrayList<List<Object>>();
            }
            // 取一行记录
            List<Object> fieldList = new ArrayList<Object>();
            // 如果是hbm的话
            if (fromHbm) {
                // 自动第一列是id，取第一个字段的值
                fieldList.add(rs.getObject("id"));
            }
            for (int i = (fromHbm ? 1 : 0); i < colsMap.size(); i++) {
                // 查询数据
                Object object = rs.getObject(cols[i]);
                if (sumNames != null && sum != null) {
                    if (sumNames.contains(cols[i])) {
                        // 空值按0合计
                        if (sum[i] == null) {
                            // Values are converted through String.valueOf into BigDecimal, with
                            // null counted as 0. For 1.5, null and 2 the running sum is 1.5, then
                            // 1.5, then 3.5. Non-numeric text throws NumberFormatException.
                            BigDecimal num2 = new BigDecimal(String.valueOf(object == null ? 0 : object));
                            sum[i] = num2;
                        } else {
                            BigDecimal num1 = new BigDecimal(String.valueOf(sum[i]));
                            BigDecimal num2 = new BigDecimal(String.valueOf(object == null ? 0 : object));
                            sum[i] = num1.add(num2);
                        }
                    } else {
                        // Columns not listed in sumName are reset to null on every row.
                        sum[i] = null;
                    }
                }
                // 把查询到的数据加入到这一行数据
                fieldList.add(object);
            }
            //把这一行加入到所有数据中
            rows.add(fieldList);
            n++;
        }
        // The sum row holds totals over all rows but is appended only to the last page's rows,
        // after any footer-free data.
        if (sum != null) {
            List<Object> sums = Arrays.asList(sum);
            rows.add(sums);
        }
        // 处理最后一页，如果没有数据，也需要有一张空表，用模板中的表
        if (n > 1) {
            eu.createSheet();
            eu.writeToSheet(rows, header, footer);
        }
        //保存
        eu.saveBook();
    }

    // 不使用模板生成时，先生成标题
    private void exportWithHedear(String filePath, JSONObject joParam, String sql,
                                  JSONArray array, String[][] footer) throws Exception,
            SQLException {
        boolean fromHbm = false;
        boolean isSum = false;
        // 请求体中，获取表头
        JSONArray joField = joParam.getJSONArray("field");
        // 是否有 求和项
        if (joParam.has("sumName")) {
            Object object = joParam.get("sumName");
            if (object instanceof JSONArray) {
                isSum = true;
            }
        }
        // 处理求和
        List<Object> sumNames = null;
        Object[] sum = null;
        if (isSum) {
            JSONArray sumName = joParam.getJSONArray("sumName");
            sumNames = sumName.toList();
        }

        // Column-to-header pairs keep the order of "field", so cells, headers and sum slots share
        // one index.
        Map<String, String> colsMap = new LinkedHashMap<String, String>();
        // joField数组转为map，键代表列名，值代表表头
        findOutHeaders(joField, colsMap);
        // 生成表头数组和列数组
        String[] header = colsMap.values().toArray(new String[colsMap.size()]);
        String[] cols = colsMap.keySet().toArray(new String[colsMap.size()]);
        ExcelUtil eu = new ExcelUtil();
        // 创建excel，传入路径
        eu.createBook(null, filePath);

        int n = 1;
        List<List<Object>> rows = new ArrayList<List<Object>>();
        if (isSum) {
            sum = new BigDecimal[colsMap.size()];
        }

        // 结果遍历
        for (Object item : array) {
            // Every element must be a JSONObject, or the cast throws ClassCastException.
            JSONObject objectItem = (JSONObject) item;
            // 每满一页重置一次
            if (n % MAX_ROWS_PER_SHEET == 0) {
                // 创建sheet，并从模板中复制样式
                eu.createSheet();
                // 将当前的内容输入到模板中去
                n = 1;
                // 添加到sheet里
                eu.writeToSheet(rows, header, footer);
                // 清空rows
                rows = new ArrayList<List<Object>>();
            }

            // 组合一行记录
            List<Object> fieldList = new ArrayList<Object>();
            // 如果是hbm的话
            if (fromHbm) {
                // 自动第一列是id，取第一个字段的值
                fieldList.add(objectItem.get("id"));
            }
            for (int i = (fromHbm ? 1 : 0); i < colsMap.size(); i++) {
                // 没有该字段时为null
                Object object = objectItem.opt(cols[i]);
                if (sumNames != null && sum != null) {
                    if (sumNames.contains(cols[i])) {
                        // 空值按0合计
                        if (sum[i] == null) {
                            // JSONObject.NULL.equals is true for both Java null and
                            // JSONObject.NULL, so missing and null values count as 0 in the sum.
                            BigDecimal num2 = new BigDecimal(String.valueOf(JSONObject.NULL.equals(object) ? 0 : object));
                            sum[i] = num2;
                        } else {
                            BigDecimal num1 = new BigDecimal(String.valueOf(sum[i]));
                            BigDecimal num2 = new BigDecimal(String.valueOf(JSONObject.NULL.equals(object) ? 0 : object));
                            sum[i] = num1.add(num2);
                        }
                    } else {
                        // Non-sum columns stay null so their cells in the total row are blank.
                        sum[i] = null;
                    }
                }
                // 把查询到的数据加入到这一行数据
                fieldList.add(object);
            }
            // 所有行加入一行
            rows.add(fieldList);
            n++;
        }
        // 总和处理
        if (sum != null) {
            // The totals row is added once, after all pages, so it covers every row of the result.
            List<Object> sums = Arrays.asList(sum);
            rows.add(sums);
        }
        // 处理最后一页，如果没有数据，也需要有一张空表，用模板中的表
        if (n > 1) {
            eu.createSheet();
            eu.writeToSheet(rows, header, footer);
        }
        //保存
        eu.saveBook();
    }

    /**
     * 处理表头
     *
     * @param joField
     * @param headers
     */
    private void findOutHeaders(JSONArray joField, Map<String, String> headers) {
        for (Object temp : joField) {
            // Each entry is split on ":". For "amount:Amount" the column is "amount" and the
            // header is "Amount". Text after a second colon is dropped, an entry with no colon
            // throws ArrayIndexOutOfBoundsException, and a non-string entry throws
            // ClassCastException. A repeated column keeps its first position but takes the later
            // header.
            String col = ((String) temp).split(":")[0];
            headers.put(col, ((String) temp).split(":")[1]);
        }
    }
}
