package com.telvalia.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONObject;

/**
 * 替身：代替框架的 com.telvalia.util.ExcelUtil（用POI写.xlsx），只含 ExportFile 用到的成员。
 */
public class ExcelUtil {
    private XSSFWorkbook book;
    private String filePath;
    // 模板自带的sheet，没有模板时为空
    private Sheet templateSheet;
    // 当前写入的sheet
    private Sheet sheet;

    // 开始一个Excel，template不为空时从类路径读入模板
    public void createBook(String template, String filePath) throws IOException {
        this.filePath = filePath;
        if (template == null) {
            book = new XSSFWorkbook();
            return;
        }
        InputStream in = ExcelUtil.class.getClassLoader().getResourceAsStream(template);
        if (in == null) {
            throw new FileNotFoundException("模板未找到：" + template);
        }
        try (InputStream stream = in) {
            book = new XSSFWorkbook(stream);
        }
        templateSheet = book.getSheetAt(0);
    }

    // 开始一个sheet，有模板时复制模板的sheet
    public void createSheet() {
        if (templateSheet == null) {
            sheet = book.createSheet();
        } else {
            sheet = book.cloneSheet(book.getSheetIndex(templateSheet));
        }
    }

    // 写入表头、数据行（接在sheet已有的行之后）和合计行
    public void writeToSheet(List<List<Object>> rows, String[] header, String[][] footer) {
        int index = sheet.getLastRowNum() + 1;
        if (header != null) {
            writeRow(index++, Arrays.<Object>asList((Object[]) header));
        }
        for (List<Object> values : rows) {
            writeRow(index++, values);
        }
        if (footer != null) {
            for (String[] values : footer) {
                writeRow(index++, Arrays.<Object>asList((Object[]) values));
            }
        }
    }

    // 数字写成数值，null与JSONObject.NULL写成空单元格，其余写成文本
    private void writeRow(int index, List<Object> values) {
        Row row = sheet.createRow(index);
        for (int i = 0; i < values.size(); i++) {
            Object value = values.get(i);
            if (value instanceof Number) {
                row.createCell(i).setCellValue(((Number) value).doubleValue());
            } else if (!JSONObject.NULL.equals(value)) {
                row.createCell(i).setCellValue(value.toString());
            }
        }
    }

    // 保存：复制过模板的sheet时去掉模板自带的sheet，没复制时留它作为空表；不保存没有sheet的Excel
    public void saveBook() throws IOException {
        if (templateSheet != null && book.getNumberOfSheets() > 1) {
            book.removeSheetAt(book.getSheetIndex(templateSheet));
        }
        if (book.getNumberOfSheets() == 0) {
            book.createSheet();
        }
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            book.write(out);
        }
        book.close();
    }
}
