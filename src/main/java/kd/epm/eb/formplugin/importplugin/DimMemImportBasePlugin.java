/*
 * Imports dimension members from an uploaded workbook and builds the matching template. importData
 * loads the dimension's existing members into sysMember, ignNumber and sysRows, plus custom
 * properties and member permissions, then checks each row with checkNumber, checkParentNumber and
 * checkOtherProperties in turn, stopping at the first message. Accepted rows go to saveData when
 * checkNumber set isadd and to updateData otherwise. After the subclass handles parent changes,
 * new members are saved in file order, their existing parents lose the leaf flag, and updated
 * members are loaded and passed to updateSelfData.
 */
package kd.epm.eb.formplugin.importplugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Button;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.fileImport.entity.Header;
import kd.epm.eb.common.utils.fileImport.entity.ImportEntity;
import kd.epm.eb.cube.dimension.ImportAndExport.MemberEntity;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Base of the dimension member import forms. The caller opens the form with the custom parameters model,
 * dimension (the dimension's id) and dataset. The form holds the import mode (importmode: addNew, or
 * addAndUpdate) and the uploaded workbook (filepath). btndownload hands out the template: a row of column
 * names, a row of their notes, and the dropdowns. btnok imports the rows after those two: code, name, short
 * name, parent code (blank for the root), then the columns that checkOtherProperties reads. A row is refused
 * with the first message of its checks; refused rows are listed with their messages in an error workbook
 * beside the upload, the others are saved.
 */
public abstract class DimMemImportBasePlugin extends AbstractFormPlugin {

    /**
     * Same order as the labels in checkAggoprt: the label's index picks the code.
     */
    private static final String[] AGGOPRT_CODES = {"+", "-", "~"};

    /** Whether the row being checked adds a member (set by checkNumber). */
    protected boolean isadd;
    /**
     * Set at the start of each import: true only when importmode is "addNew".
     */
    protected boolean addNew;
    /** The dimension's members by code, and by lower-case code. */
    protected Map<String, MemberEntity> sysMember = new HashMap<>();
    /**
     * If two existing codes differ only by case, the one queried later wins here.
     */
    protected Map<String, MemberEntity> ignNumber = new HashMap<>();
    /**
     * Replaced on each import; its order is the column order of checkCustomProperty and counts
     * toward the message column in writeErrors.
     */
    protected Map<String, CustomProperty> customProperties = new LinkedHashMap<>();
    protected String mainSubErrorMsg = ResManager.loadKDString("重点同步成员不允许修改该属性。", "DimMemImportBasePlugin_50",
            "epm-eb-formplugin", new Object[0]);
    /** The dimension's member rows by code. */
    private final Map<String, DynamicObject> sysRows = new HashMap<>();
    /** Read once: the model of the form does not change. */
    private Boolean bgmd;
    /** Read when an import starts. */
    private Set<String> memberPerms;

    /**
     * saveData holds the new rows accepted so far and saveLowData their lower-case codes;
     * mainSubNumberValidate holds the existing members with a non-empty syncstatus, by code.
     * Returns a message, or an empty string to accept.
     */
    protected abstract String checkNumber(Map<String, MemberEntity> saveData, Set<String> saveLowData, String number,
                                          Map<String, DynamicObject> mainSubNumberValidate);

    /**
     * Called only after checkNumber and checkParentNumber accept the row, with columnNumber 4, the
     * first column after code, name, short name and parent; mainSubData is the existing member's
     * row when it has a syncstatus, else null.
     */
    protected abstract String checkOtherProperties(Row uploadRow, MemberEntity temp, int columnNumber,
                                                   DynamicObject mainSubData);

    /**
     * Fills an existing member's data map from its queried row, which holds only the fields of
     * getSelectFields.
     */
    protected abstract void packageSelfProperties(Map<String, Object> data, DynamicObject member);

    /**
     * Called on each new member object just before it is saved, with the row's data map.
     */
    protected abstract void saveSelfData(DynamicObject object, Map<String, Object> data);

    /**
     * Given a loaded row with only id and number, and the accepted entity of that code.
     */
    protected abstract void updateSelfData(DynamicObject object, MemberEntity memberEntity);

    /** Given the updated members whose parent changes; the members it gives back are updated too. */
    public abstract Map<String, MemberEntity> handleModifyParentNumber(List<MemberEntity> toModifyParentList,
            Map<String, MemberEntity> updateData, Set<Long> parentIds, Workbook errorBook, Map<String, MemberEntity> saveData);

    /** The template's last fixed column. */
    protected abstract int getEndColIndex();

    /**
     * saveNewMembers reads id and longnumber from these rows, so both must stay in the list.
     */
    protected String getSelectFields() {
        return "id,number,name,parent,longnumber,syncstatus,aggoprt,accounttype";
    }

    protected Long getModelId() {
        return getView().getFormShowParameter().getCustomParam("model");
    }

    private Long getDimensionId() {
        return getView().getFormShowParameter().getCustomParam("dimension");
    }

    /** A model with data sets: report type BGMD or BG. */
    protected boolean isBgmd() {
        // The query runs on the first call only; later calls return the kept answer.
        if (bgmd == null) {
            QFBuilder qb = new QFBuilder("id", "=", getModelId());
            qb.add("reporttype", "in", new String[]{ApplicationTypeEnum.BGMD.getIndex(), ApplicationTypeEnum.BG.getIndex()});
            bgmd = QueryServiceHelper.queryOne("epm_model", "id", qb.toArray()) != null;
        }
        return bgmd;
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Button) evt.getSource()).getKey();
        try {
            if ("btnok".equals(key)) {
                importData();
            } else if ("btndownload".equals(key)) {
                downloadTemplate();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Each key must parse as a column index; the base gives only the two required columns, code
     * and name.
     */
    protected Map<String, Header> getHeaderData() {
        String required = ResManager.loadKDString("必填项", "DimMemImportBasePlugin_2", "epm-eb-formplugin", new Object[0]);
        Map<String, Header> headerData = new LinkedHashMap<>();
        headerData.put("0", new Header(ResManager.loadKDString("编码", "DimMemImportBasePlugin_0", "epm-eb-formplugin",
                new Object[0]), required));
        headerData.put("1", new Header(ResManager.loadKDString("名称", "DimMemImportBasePlugin_1", "epm-eb-formplugin",
                new Object[0]), required));
        return headerData;
    }

    /**
     * The base template has only the headers: no file name, sheet title or dropdowns.
     */
    protected ImportEntity prepareTemplateData() {
        return new ImportEntity(getHeaderData());
    }

    private void downloadTemplate() throws IOException {
        ImportEntity importEntity = prepareTemplateData();
        try (Workbook book = new XSSFWorkbook()) {
            Sheet sheet = book.createSheet(importEntity.getSheetTitle());
            // Names in row 0 and notes in row 1; importData and the dropdowns start at row 2 for
            // this reason.
            Row names = sheet.createRow(0);
            Row comments = sheet.createRow(1);
            for (Map.Entry<String, Header> entry : importEntity.getHeaders().entrySet()) {
                int column = Integer.parseInt(entry.getKey());
                names.createCell(column).setCellValue(entry.getValue().getName());
                comments.createCell(column).setCellValue(entry.getValue().getComment());
            }
            DataValidationHelper helper = sheet.getDataValidationHelper();
            // Each dropdown covers its column from row 2 to the last row an xlsx sheet allows.
            importEntity.getComboBoxList().forEach((column, items) -> sheet.addValidationData(helper.createValidation(
                    helper.createExplicitListConstraint(items),
                    new CellRangeAddressList(2, SpreadsheetVersion.EXCEL2007.getLastRowIndex(), column, column))));
            // Written to the temp directory under the template name, so a later download of the
            // same template overwrites it.
            File file = new File(System.getProperty("java.io.tmpdir"), importEntity.getTemplateName() + ".xlsx");
            try (OutputStream out = new FileOutputStream(file)) {
                book.write(out);
            }
            getView().download(file.getPath());
        }
    }

    private void importData() throws IOException {
        addNew = "addNew".equals(getModel().getValue("importmode"));
        DynamicObject dimension = QueryServiceHelper.queryOne("epm_dimension", "id,number,membermodel",
                new QFilter("id", "=", getDimensionId()).toArray());
        String memberEntity = dimension.getString("membermodel");
        QFBuilder dimFilter = new QFBuilder("model", "=", getModelId());
        dimFilter.add("dimension", "=", getDimensionId());
        // Id to code, used to turn each member's parent id into its parent's code; a parent id not
        // among the members gives a null parent.
        DynamicObjectCollection members = QueryServiceHelper.query(memberEntity, getSelectFields(), dimFilter.toArray());
        Map<Long, String> numbers = members.stream()
                .collect(Collectors.toMap(member -> member.getLong("id"), member -> member.getString("number")));
        // Emptied so a second import in the same form starts from the dimension's current members.
        sysMember.clear();
        ignNumber.clear();
        sysRows.clear();
        Map<String, DynamicObject> mainSubNumberValidate = new HashMap<>();
        for (DynamicObject member : members) {
            String number = member.getString("number");
            MemberEntity entity = new MemberEntity(number, member.getString("name"), numbers.get(member.getLong("parent")));
            packageSelfProperties(entity.getData(), member);
            sysMember.put(number, entity);
            ignNumber.put(number.toLowerCase(), entity);
            sysRows.put(number, member);
            // Members with a sync status are those the checks hold against changes, through
            // mainSubData.
            if (StringUtils.isNotEmpty(member.getString("syncstatus"))) {
                mainSubNumberValidate.put(number, member);
            }
        }
        customProperties = getCustomProperties();
        DynamicObjectCollection perms = QueryServiceHelper.query("eb_memberperm", "number", dimFilter.toArray());
        // null when no permission rows exist, which getMemberPerms reports as none kept, unlike an
        // empty set.
        memberPerms = perms.isEmpty() ? null : perms.stream().map(perm -> perm.getString("number")).collect(Collectors.toSet());

        Map<String, MemberEntity> saveData = new LinkedHashMap<>();
        Map<String, MemberEntity> updateData = new LinkedHashMap<>();
        Set<String> saveLowData = new HashSet<>();
        Set<Long> parentIds = new HashSet<>();
        List<MemberEntity> toModifyParentList = new ArrayList<>();
        Map<Row, String> errors = new LinkedHashMap<>();
        String path = (String) getModel().getValue("filepath");
        try (Workbook book = WorkbookFactory.create(new File(path)); Workbook errorBook = new XSSFWorkbook()) {
            Sheet sheet = book.getSheetAt(0);
            // Rows 0 and 1 hold names and notes; getLastRowNum is inclusive, and rows never
            // written come back null and are skipped.
            for (int i = 2; i <= sheet.getLastRowNum(); i++) {
                Row row = sheet.getRow(i);
                if (row == null) {
                    continue;
                }
                String number = cellText(row, 0);
                String excelParentNumber = cellText(row, 3);
                // A blank parent column means the dimension's own number, e.g. blank under
                // dimension Account gives parent Account.
                MemberEntity temp = new MemberEntity(number, cellText(row, 1),
                        StringUtils.isEmpty(excelParentNumber) ? dimension.getString("number") : excelParentNumber);
                String simpleName = cellText(row, 2);
                if (StringUtils.isNotEmpty(simpleName)) {
                    temp.getData().put("simplename", simpleName);
                }
                // Looked up before the checks so every check compares against the stored member
                // when it has a sync status.
                DynamicObject mainSubData = mainSubNumberValidate.get(number);
                // Each check runs only while the earlier ones returned an empty message, so the
                // row keeps the first message found.
                String message = checkNumber(saveData, saveLowData, number, mainSubNumberValidate);
                if (StringUtils.isEmpty(message)) {
                    message = checkParentNumber(saveData, temp, temp.getParent(), parentIds, excelParentNumber, mainSubData);
                }
                if (StringUtils.isEmpty(message)) {
                    message = checkOtherProperties(row, temp, 4, mainSubData);
                }
                if (StringUtils.isNotEmpty(message)) {
                    errors.put(row, message);
                } else if (isadd) {
                    saveData.put(number, temp);
                    saveLowData.add(number.toLowerCase());
                } else {
                    updateData.put(number, temp);
                    // A parent counts as changed only when the parent column is filled and differs
                    // from the stored parent; a blank column keeps the stored parent even though
                    // temp then names the dimension.
                    if (StringUtils.isNotEmpty(excelParentNumber) && !excelParentNumber.equals(sysMember.get(number).getParent())) {
                        toModifyParentList.add(temp);
                    }
                }
            }
            Map<String, MemberEntity> moved = handleModifyParentNumber(toModifyParentList, updateData, parentIds, errorBook, saveData);
            // A null answer adds nothing to the updates.
            if (moved != null) {
                updateData.putAll(moved);
            }
            // New members go first, so parentIds holds all their existing parents before the leaf
            // flags are cleared.
            saveNewMembers(memberEntity, saveData, parentIds);
            DynamicObject[] parents = BusinessDataServiceHelper.load(memberEntity, "id",
                    new QFilter("id", "in", parentIds).toArray());
            for (DynamicObject parent : parents) {
                parent.set("isleaf", false);
            }
            SaveServiceHelper.save(parents);
            // dimFilter gains a code filter here, so only this dimension's updated members are
            // loaded.
            dimFilter.add("number", "in", updateData.keySet());
            DynamicObject[] updated = BusinessDataServiceHelper.load(memberEntity, "id,number", dimFilter.toArray());
            for (DynamicObject object : updated) {
                updateSelfData(object, updateData.get(object.getString("number")));
            }
            SaveServiceHelper.save(updated);

            // Successes count new and updated rows, including those handleModifyParentNumber
            // added; e.g. 3 new, 2 updated and 1 refused report 5 and 1.
            String result = ResManager.loadResFormat("导入完成：成功%1条，失败%2条。", "DimMemImportBasePlugin_10",
                    "epm-eb-formplugin", saveData.size() + updateData.size(), errors.size());
            if (!errors.isEmpty()) {
                // Replaces the extension, or appends when there is none: members.xlsx gives
                // members_error.xlsx and members gives members_error.xlsx.
                String errorPath = path.replaceFirst("(\\.\\w+)?$", "_error.xlsx");
                writeErrors(sheet, errors, errorBook, errorPath);
                result += ResManager.loadResFormat("错误信息见%1。", "DimMemImportBasePlugin_11", "epm-eb-formplugin", errorPath);
            }
            getView().showTipNotification(result);
        }
    }

    /** Saves the new members in file order, each under its parent (existing, or new earlier in the file). */
    private void saveNewMembers(String memberEntity, Map<String, MemberEntity> saveData, Set<Long> parentIds) {
        // checkParentNumber accepts a parent only if it exists or is already in saveData, so
        // walking saveData in file order meets each new parent before its children.
        Map<String, DynamicObject> created = new HashMap<>();
        for (MemberEntity temp : saveData.values()) {
            String parentNumber = temp.getParent();
            DynamicObject parent = created.containsKey(parentNumber) ? created.get(parentNumber) : sysRows.get(parentNumber);
            DynamicObject object = BusinessDataServiceHelper.newDynamicObject(memberEntity);
            object.set("model", getModelId());
            object.set("dimension", getDimensionId());
            object.set("number", temp.getNumber());
            object.set("name", temp.getName());
            object.set("parent", parent.getLong("id"));
            // The path of codes from the root, e.g. parent longnumber Account and code A1 give
            // Account!A1, and a child A11 of it gives Account!A1!A11.
            object.set("longnumber", parent.getString("longnumber") + "!" + temp.getNumber());
            // Leaf unless another new row names it as parent; existing children are not considered
            // because they cannot point at a new code here.
            object.set("isleaf", saveData.values().stream().noneMatch(member -> temp.getNumber().equals(member.getParent())));
            saveSelfData(object, temp.getData());
            // Saved one by one; a later child reads this object's id and longnumber through
            // created.
            SaveServiceHelper.save(new DynamicObject[]{object});
            created.put(temp.getNumber(), object);
            // Only existing parents are collected; a new parent's leaf flag was already set from
            // the file.
            if (sysRows.containsKey(parentNumber)) {
                parentIds.add(parent.getLong("id"));
            }
        }
    }

    /** The header rows and the refused rows, each with its message after the template's columns. */
    private void writeErrors(Sheet sheet, Map<Row, String> errors, Workbook errorBook, String errorPath) throws IOException {
        Sheet errorSheet = errorBook.createSheet(sheet.getSheetName());
        // The name and note rows come first, then the refused rows in file order.
        List<Row> rows = new ArrayList<>(Arrays.asList(sheet.getRow(0), sheet.getRow(1)));
        rows.addAll(errors.keySet());
        // One column past the fixed and custom property columns, e.g. end index 5 and 2 properties
        // copy columns 0 to 7 and put the message in column 8.
        int messageColumn = getEndColIndex() + customProperties.size() + 1;
        for (int i = 0; i < rows.size(); i++) {
            Row errorRow = errorSheet.createRow(i);
            for (int column = 0; column < messageColumn; column++) {
                errorRow.createCell(column).setCellValue(cellText(rows.get(i), column));
            }
            // Row 0 gets the message heading; the note row is not among the errors and gets an
            // empty cell.
            errorRow.createCell(messageColumn).setCellValue(i == 0 ? ResManager.loadKDString("错误信息",
                    "DimMemImportBasePlugin_12", "epm-eb-formplugin", new Object[0]) : errors.getOrDefault(rows.get(i), ""));
        }
        try (OutputStream out = new FileOutputStream(errorPath)) {
            errorBook.write(out);
        }
    }

    protected String checkParentNumber(Map<String, MemberEntity> saveData, MemberEntity tempEntity, String value,
                                       Set<Long> parentIds, String excelParentNumber, DynamicObject mainSubData) {
        // value is the parent code resolved from the file, already defaulted to the dimension
        // number when blank.
        if (value.equals(tempEntity.getNumber())) {
            return ResManager.loadKDString("上级编码不能是成员自身。", "DimMemImportBasePlugin_20", "epm-eb-formplugin",
                    new Object[0]);
        }
        // The parent must be an existing member or a new row accepted earlier in the file.
        if (!sysMember.containsKey(value) && !saveData.containsKey(value)) {
            return ResManager.loadKDString("上级编码在维度和导入文件中都不存在。", "DimMemImportBasePlugin_21",
                    "epm-eb-formplugin", new Object[0]);
        }
        // mainSubData comes from existing members, so sysMember holds this code; a synced member
        // may restate its parent but not change it.
        if (mainSubData != null && StringUtils.isNotEmpty(excelParentNumber)
                && !excelParentNumber.equals(sysMember.get(tempEntity.getNumber()).getParent())) {
            return mainSubErrorMsg;
        }
        return "";
    }

    /** The codes that the user may add, change or delete in the dimension; null where none are kept. */
    protected Set<String> getMemberPerms() {
        return memberPerms;
    }

    /** Whether the code holds Chinese or special characters, or starts with a special character. */
    protected boolean checkSepcialNumber(String number) {
        // The first character must be an ASCII letter or digit, the rest letters, digits,
        // underscore, dot, hyphen or whitespace; \w is ASCII only here, so Chinese characters
        // fail. A-01 gives false, _A gives true, and an empty code gives true.
        return !number.matches("[A-Za-z0-9][\\w.\\-\\s]*");
    }

    protected boolean checkReservedWordNumber(String number) {
        // Compared in lower case, so None and NULL are reserved too.
        return Arrays.asList("all", "none", "null", "other").contains(number.toLowerCase());
    }

    protected CellType getCellTypeEnum(Cell cell) {
        // A missing cell counts as blank, so its text is an empty string.
        return cell == null ? CellType.BLANK : cell.getCellType();
    }

    /** The cell's text; a whole number without ".0". */
    protected String getStringValue(Cell cell, CellType cellType) {
        switch (cellType) {
            case STRING:
                return cell.getStringCellValue();
            case NUMERIC:
                // 12.0 gives 12 and 1.50 gives 1.5; toPlainString keeps 100.0 from turning into
                // 1E+2.
                return BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
            case BOOLEAN:
                return String.valueOf(cell.getBooleanCellValue());
            case FORMULA:
                // A formula cell yields its cached result, read by that result's type; an error
                // result falls to the empty default.
                return getStringValue(cell, cell.getCachedFormulaResultType());
            default:
                return "";
        }
    }

    private String cellText(Row row, int column) {
        Cell cell = row.getCell(column);
        return getStringValue(cell, getCellTypeEnum(cell));
    }

    /** The aggregation label (加(+), 减(-), 忽略(~)) to its code; blank gives + to a new member. */
    protected String checkAggoprt(Map<String, Object> data, String value, DynamicObject mainSubData) {
        if (StringUtils.isEmpty(value)) {
            // A blank value gives a new member + and leaves an existing member's value untouched.
            if (isadd) {
                data.put("aggoprt", "+");
            }
            return "";
        }
        String[] labels = {ResManager.loadKDString("加(+)", "DimMemImportBasePlugin_30", "epm-eb-formplugin", new Object[0]),
                ResManager.loadKDString("减(-)", "DimMemImportBasePlugin_31", "epm-eb-formplugin", new Object[0]),
                ResManager.loadKDString("忽略(~)", "DimMemImportBasePlugin_32", "epm-eb-formplugin", new Object[0])};
        // The label must match exactly, including the sign in brackets.
        int index = Arrays.asList(labels).indexOf(value);
        if (index < 0) {
            return ResManager.loadKDString("聚合算法输入不匹配。", "DimMemImportBasePlugin_33", "epm-eb-formplugin",
                    new Object[0]);
        }
        // 重点同步成员
        if (mainSubData != null && !AGGOPRT_CODES[index].equals(mainSubData.getString("aggoprt"))) {
            return mainSubErrorMsg;
        }
        data.put("aggoprt", AGGOPRT_CODES[index]);
        return "";
    }

    /** One column per custom property from index on; a value must be one of the property's values. */
    protected String checkCustomProperty(Row uploadRow, Map<String, Object> data, int index, DynamicObject mainSubData) {
        for (CustomProperty property : customProperties.values()) {
            // Columns follow customProperties order, one each from index on; index moves on even
            // for blank cells.
            String value = cellText(uploadRow, index++);
            if (StringUtils.isEmpty(value)) {
                continue;
            }
            // Values are matched by their number, case included.
            Long valueId = property.getValues().get(value);
            if (valueId == null) {
                return ResManager.loadResFormat("属性%1中没有值：%2。", "DimMemImportBasePlugin_40", "epm-eb-formplugin",
                        property.getName(), value);
            }
            data.put(property.getNumber(), valueId);
        }
        return "";
    }

    /** Stores each custom property value of the row on the member, under the property's number. */
    protected void saveCustomPropertyValues(Map<String, Object> data, DynamicObject object) {
        // Only properties given in the row are written; a blank column leaves the member's field
        // as it is.
        for (String number : customProperties.keySet()) {
            if (data.containsKey(number)) {
                object.set(number, data.get(number));
            }
        }
    }

    protected void updateCustomPropertyValues(Map<String, Object> data, DynamicObject object) {
        saveCustomPropertyValues(data, object);
    }

    /** The dimension's custom properties by number, with their values. */
    protected Map<String, CustomProperty> getCustomProperties() {
        // One query for the properties, then one more per property for its values, keyed by value
        // number.
        QFBuilder qb = new QFBuilder("model", "=", getModelId());
        qb.add("dimension", "=", getDimensionId());
        Map<String, CustomProperty> properties = new LinkedHashMap<>();
        for (DynamicObject property : QueryServiceHelper.query("epm_customproperty", "id,number,name", qb.toArray())) {
            Map<String, Long> values = new HashMap<>();
            for (DynamicObject value : QueryServiceHelper.query("epm_custompropertyvalue", "id,number",
                    new QFilter("property", "=", property.getLong("id")).toArray())) {
                values.put(value.getString("number"), value.getLong("id"));
            }
            String number = property.getString("number");
            properties.put(number, new CustomProperty(number, property.getString("name"), values));
        }
        return properties;
    }
}
