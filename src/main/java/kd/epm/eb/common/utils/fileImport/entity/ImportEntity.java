/*
 * Holds what downloadTemplate needs to build an import template workbook.
 */
package kd.epm.eb.common.utils.fileImport.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * An import template: its file name, sheet title, columns (by index) and the dropdown lists of columns.
 */
public class ImportEntity {

    /**
     * Keys are column indices written as strings, such as "0" and "1"; downloadTemplate parses
     * each with Integer.parseInt.
     */
    private final Map<String, Header> headers;
    /**
     * Column index to its allowed items; each list becomes a dropdown on that column from the
     * first data row (index 2) down.
     */
    private final Map<Integer, String[]> comboBoxList = new HashMap<>();
    private String templateName;
    private String sheetTitle;

    public ImportEntity(Map<String, Header> headers) {
        this.headers = headers;
    }

    public Map<String, Header> getHeaders() {
        return headers;
    }

    public Map<Integer, String[]> getComboBoxList() {
        return comboBoxList;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getSheetTitle() {
        return sheetTitle;
    }

    public void setSheetTitle(String sheetTitle) {
        this.sheetTitle = sheetTitle;
    }
}
