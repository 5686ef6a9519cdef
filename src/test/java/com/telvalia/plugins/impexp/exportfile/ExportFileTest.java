/*
 * Runs end-to-end exports through ExportExample, which wires ExportFile to an H2 data source, and
 * reads each resulting .xlsx back so whole rows can be compared as text. The cases cover a named
 * SQL query with header, sums and footer; a path query with nested fields; a config file with a
 * template; a Hibernate session; and refused requests with their messages. Cell text comes from
 * POI's Cell.toString, so numbers read back as doubles such as 1.0 and absent cells as empty
 * strings.
 */
package com.telvalia.plugins.impexp.exportfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvalia.ExportExample;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.junit.jupiter.api.Test;

class ExportFileTest {
    /**
     * The shared data object that the SQL text is filled from.
     */
    private static final String DATA = "\"data\": {\"condition\": \"1=1\", \"orderitem\": \"id\"}";
    /**
     * Each field entry pairs a column with its header title, and sumName lists the columns to
     * total.
     */
    private static final String SELL_FIELDS = "\"field\": [\"id:编号\", \"f_username:用户名\", \"f_pregas:气量\", \"f_preamount:金额\"], "
            + "\"sumName\": [\"f_pregas\", \"f_preamount\"]";
    /**
     * The last row is the sum row. Gas is 20 + 15.5 + 30 = 65.5, since row 4 has no gas, and
     * amount is 55 + 42.63 + 82.5 + 10 = 190.13. Its id and name cells stay empty.
     */
    private static final List<String> SELL_ROWS = Arrays.asList("编号|用户名|气量|金额",
            "1.0|张三|20.0|55.0", "2.0|李四|15.5|42.63", "3.0|张三|30.0|82.5", "4.0|李四||10.0", "||65.5|190.13");

    // 按ExportExample的装配导出，读回唯一的sheet，每行的单元格以“|”连接
    private static List<String> export(String body, String configName, boolean useSession) throws Exception {
        JSONArray result = ExportExample.export(body, configName, useSession);
        assertEquals(1, result.length());
        List<String> rows = new ArrayList<String>();
        try (Workbook book = new XSSFWorkbook(new File(result.getJSONObject(0).getString("filename")))) {
            assertEquals(1, book.getNumberOfSheets());
            for (Row row : book.getSheetAt(0)) {
                List<String> cells = new ArrayList<String>();
                // getLastCellNum is one past the last cell index, so a row's text ends at its last
                // written cell with no trailing separators.
                for (int i = 0; i < row.getLastCellNum(); i++) {
                    Cell cell = row.getCell(i);
                    // A gap inside a row becomes an empty string so later columns keep their
                    // positions.
                    cells.add(cell == null ? "" : cell.toString());
                }
                rows.add(String.join("|", cells));
            }
        }
        return rows;
    }

    @Test
    void sqlNameExportsHeaderRowsSumAndFooterThroughDataSource() throws Exception {
        List<String> rows = export("{\"templateName\": \"售气\", \"sqlName\": \"sellList\", " + DATA + ", " + SELL_FIELDS
                + ", \"total\": [{\"0\": \"制表人\", \"1\": \"管理员\"}, {\"0\": \"日期\"}]}", null, false);
        List<String> expected = new ArrayList<String>(SELL_ROWS);
        // The keys of each total object are column indexes, so {"0": "日期"} makes a one-cell row.
        expected.addAll(Arrays.asList("制表人|管理员", "日期"));
        assertEquals(expected, rows);
    }

    @Test
    void pathNameReadsNestedFieldsAndLeavesMissingOnesEmpty() throws Exception {
        StringWriter logged = new StringWriter();
        // Captures ExportFile's log so the test can check that the missing f_phone field is
        // reported.
        Logger.getLogger(ExportFile.class).addAppender(new WriterAppender(new SimpleLayout(), logged));
        List<String> rows = export("{\"templateName\": \"用户售气\", \"pathName\": \"sellUserList\", " + DATA
                + ", \"field\": [\"id:编号\", \"user.f_username:用户名\", \"user.f_phone:电话\", \"user.f_address:地址\"]}", "", false);
        // Rows without an address stop after the name, and phone is absent in every row, so its
        // column shows only as an empty gap.
        assertEquals(Arrays.asList("编号|用户名|电话|地址", "1.0|张三||幸福路1号", "2.0|李四", "3.0|张三||幸福路1号", "4.0|李四"), rows);
        assertTrue(logged.toString().contains("f_phone"), logged.toString());
    }

    @Test
    void configNameWritesRecordsAfterTheTemplateRows() throws Exception {
        // The body holds only data, and the template from sell.json supplies the title row "售气记录"
        // above the header.
        List<String> rows = export("{" + DATA + "}", "sell.json", false);
        assertEquals(Arrays.asList("售气记录", "编号|用户名|气量|金额|日期", "1.0|张三|20.0|55.0|2026-11-02",
                "2.0|李四|15.5|42.63|2026-11-05", "3.0|张三|30.0|82.5|2026-12-01", "4.0|李四||10.0|2026-12-06"), rows);
    }

    @Test
    void sessionExportsRecordsWithSum() throws Exception {
        // 查询里没有的字段写成空列
        List<String> expected = new ArrayList<String>(SELL_ROWS);
        // The phone column exists only in the header, because data rows end at their last written
        // cell.
        expected.set(0, SELL_ROWS.get(0) + "|电话");
        assertEquals(expected, export("{\"templateName\": \"售气会话\", \"sqlName\": \"sellList\", " + DATA + ", "
                + SELL_FIELDS.replace("金额\"]", "金额\", \"f_phone:电话\"]") + "}", null, true));
    }

    @Test
    void mistakesAreRefused() {
        // The template name climbs out of its folder, and the null-config case below is expected
        // to refuse it as an illegal file name.
        String body = "{\"templateName\": \"../x\", \"sqlName\": \"sellList\", " + DATA + ", " + SELL_FIELDS + "}";
        assertTrue(assertThrows(RuntimeException.class, () -> ExportExample.export(body, "nothere.json", false))
                .getMessage().contains("导出的配置文件未找到"));
        assertTrue(assertThrows(Exception.class, () -> ExportExample.export(body, "empty.json", false))
                .getMessage().contains("此导出需要模板"));
        assertTrue(assertThrows(IllegalArgumentException.class, () -> ExportExample.export(body, null, false))
                .getMessage().contains("导出文件名不合法"));
        String noField = "{\"templateName\": \"用户售气\", \"pathName\": \"sellUserList\", " + DATA + "}";
        // A path export without field is expected to fail with a message naming field.
        assertTrue(assertThrows(Exception.class, () -> ExportExample.export(noField, null, false)).getMessage().contains("field"));
    }
}
