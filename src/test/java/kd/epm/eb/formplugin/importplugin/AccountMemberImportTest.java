/*
 * Exercises the account-member import form end to end. importRows writes an xlsx with Apache POI
 * into a per-test temporary directory, opens the form with model, dimension and data set 31 as
 * custom parameters, sets the import mode and file path, clicks btnok and returns the form's first
 * message. Refused rows land in upload_error.xlsx beside the upload, which errors() reads into a
 * code-to-message map, while member() and metrics() inspect saved rows of model 3 in the account
 * member table. Each test reloads the sample data first, so members added by one import don't
 * reach another test.
 */
package kd.epm.eb.formplugin.importplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.servicehelper.DataStore;

/** The account import form, driven as the runner drives it, on stubs/data/sample.json and workbooks written here. */
class AccountMemberImportTest {

    /**
     * JUnit gives each test its own directory, so upload.xlsx and the error workbook from one test
     * are not read by the next.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void loadStore() throws Exception {
        DataStore.load("stubs/data/sample.json");
    }

    private static FormView open(long model, long dimension) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("model", model);
        params.put("dimension", dimension);
        // Data set 31 is passed on every open; for model 2 the import still saves into 33, as the
        // new-style model test shows.
        params.put("dataset", 31L);
        return FormView.open("eb_accountmemberimport", params);
    }

    private String importRows(String mode, Object[]... rows) throws Exception {
        // Most tests import into model 3, dimension 23, the model whose members member() searches.
        return importRows(3, 23, mode, rows);
    }

    /** Imports the rows (after a header row and a note row) into the model's dimension; gives the form's message. */
    private String importRows(long model, long dimension, String mode, Object[]... rows) throws Exception {
        // The same file name is reused on each call; the error workbook appears next to it as
        // upload_error.xlsx.
        File file = dir.resolve("upload.xlsx").toFile();
        try (Workbook book = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            Sheet sheet = book.createSheet();
            // Rows 0 and 1 mirror the template's header and note rows, so data starts at row 2, as
            // in a downloaded template.
            sheet.createRow(0).createCell(0).setCellValue("编码");
            sheet.createRow(1).createCell(0).setCellValue("必填项");
            for (int i = 0; i < rows.length; i++) {
                Row row = sheet.createRow(i + 2);
                for (int c = 0; c < rows[i].length; c++) {
                    // Numbers become numeric cells, so the code 1001 checks that a numeric code
                    // cell is saved as the text "1001".
                    if (rows[i][c] instanceof Number) {
                        row.createCell(c).setCellValue(((Number) rows[i][c]).doubleValue());
                    } else if (rows[i][c] != null) {
                        row.createCell(c).setCellValue((String) rows[i][c]);
                    }
                }
            }
            book.write(out);
        }
        FormView view = open(model, dimension);
        view.edit("importmode", mode);
        view.edit("filepath", file.getPath());
        // btnok runs the import before click returns, so the first message already holds the
        // summary.
        view.click("btnok");
        return view.getMessages().get(0);
    }

    /** The error workbook's messages, by code. */
    private Map<String, String> errors() throws Exception {
        Map<String, String> errors = new HashMap<>();
        try (Workbook book = WorkbookFactory.create(dir.resolve("upload_error.xlsx").toFile())) {
            Sheet sheet = book.getSheetAt(0);
            // Column 9, after the nine template columns, carries the error text; checking its
            // header makes a shifted layout fail here.
            assertEquals("错误信息", sheet.getRow(0).getCell(9).getStringCellValue());
            // Rows from 2 on are refused rows keyed by their code; a blank code appears under the
            // empty-string key, and a repeated code keeps only its last message.
            for (int i = 2; i <= sheet.getLastRowNum(); i++) {
                errors.put(sheet.getRow(i).getCell(0).getStringCellValue(), sheet.getRow(i).getCell(9).getStringCellValue());
            }
        }
        return errors;
    }

    private static DynamicObject member(String number) {
        // Only model 3 is searched, and a code with no row gives null; the new-style model test
        // filters on its own for model 2.
        return DataStore.rows("epm_accountmembertree").stream()
                .filter(row -> row.getLong("model") == 3 && number.equals(row.getString("number"))).findFirst().orElse(null);
    }

    private static List<Object> metrics(DynamicObject member) {
        List<Object> metrics = new ArrayList<>();
        // Metric ids come from the member's entryentity child rows, in entry order.
        member.getDynamicObjectCollection("entryentity").forEach(entry -> metrics.add(entry.getLong("metric")));
        return metrics;
    }

    @Test
    void templateHasColumnsNotesAndDropdowns() throws Exception {
        FormView view = open(3, 23);
        // btndownload writes the template and posts "download: " followed by its path, which is
        // cut off here to open the file.
        view.click("btndownload");
        String path = view.getMessages().get(0).substring("download: ".length());
        try (Workbook book = WorkbookFactory.create(new File(path))) {
            Sheet sheet = book.getSheetAt(0);
            assertEquals("科目—导入", sheet.getSheetName());
            List<String> names = new ArrayList<>();
            sheet.getRow(0).forEach(cell -> names.add(cell.getStringCellValue()));
            assertEquals(Arrays.asList("编码", "名称", "简称", "上级编码", "聚合算法", "科目类型", "借贷", "度量", "区域"), names);
            // Column 3's note says a blank parent means the root, which the Stat row of the add
            // test relies on.
            assertEquals("非必填项，默认根节点", sheet.getRow(1).getCell(3).getStringCellValue());
            List<String> dropdowns = new ArrayList<>();
            for (DataValidation validation : sheet.getDataValidations()) {
                // Each dropdown is keyed by the first column of its first region, so 4, 5 and 6
                // are the aggregation, account type and debit-credit columns; sorting removes any
                // dependence on the order validations come back in.
                dropdowns.add(validation.getRegions().getCellRangeAddress(0).getFirstColumn() + "="
                        + String.join(",", validation.getValidationConstraint().getExplicitListValues()));
            }
            dropdowns.sort(null);
            assertEquals(Arrays.asList("4=加(+),减(-),忽略(~)", "5=财务类,统计类", "6=无,借,贷"), dropdowns);
        }
        // without data sets, no metric column
        FormView plain = open(1, 23);
        plain.click("btndownload");
        try (Workbook book = WorkbookFactory.create(new File(plain.getMessages().get(0).substring("download: ".length())))) {
            // getLastCellNum is one past the last cell index, so 7 means seven header cells, two
            // fewer than the nine for model 3.
            assertEquals(7, book.getSheetAt(0).getRow(0).getLastCellNum());
        }
    }

    @Test
    void addModeSavesNewMembersUnderTheirParents() throws Exception {
        // Extra hangs under the existing Sales, 1001 under Extra, a parent defined earlier in the
        // same file, and Stat has no parent, so it goes to the root.
        String message = importRows("addNew",
                new Object[]{"Extra", "其他收入", "其他", "Sales", "减(-)", "统计类", "贷", "Money,Price", "North"},
                new Object[]{1001, "子项", null, "Extra"},
                new Object[]{"Stat", "统计", null, null, null, "统计类"});
        // With no failures the summary names no error workbook, unlike the refusal test.
        assertEquals("tip: 导入完成：成功3条，失败0条。", message);
        DynamicObject other = member("Extra");
        // The long number is the parent's long number plus the code, joined by "!":
        // Account!Revenue!Sales plus Extra.
        assertEquals("Account!Revenue!Sales!Extra", other.getString("longnumber"));
        // 403 is Sales's id; Sales turns into a non-leaf, and Extra, parent of 1001, is not a leaf
        // either.
        assertEquals(403L, other.getLong("parent"));
        assertFalse(member("Sales").getBoolean("isleaf"));
        assertFalse(other.getBoolean("isleaf"));
        assertEquals("其他", other.getString("simplename"));
        // Labels are stored as codes: 减(-) as "-", 统计类 as "51", 贷 as "6"; the blank child below
        // gets "+", "50" and "0".
        assertEquals("-", other.getString("aggoprt"));
        assertEquals("51", other.getString("accounttype"));
        assertEquals("6", other.getString("drcrdirect"));
        // The data set comes from the open parameter 31, and North resolves to the Region value
        // row 711.
        assertEquals(31L, other.getLong("dataset"));
        assertEquals(711L, other.getLong("Region"));
        // containsAll, since the order of the Money and Price entries is not pinned.
        assertTrue(metrics(other).containsAll(Arrays.asList(601L, 603L)));
        DynamicObject child = member("1001");
        assertEquals("Account!Revenue!Sales!Extra!1001", child.getString("longnumber"));
        assertTrue(child.getBoolean("isleaf"));
        assertEquals("+", child.getString("aggoprt"));
        assertEquals("50", child.getString("accounttype"));
        assertEquals("0", child.getString("drcrdirect"));
        // A blank metric column still yields one metric: 601 for 1001 with the default type, and
        // 602 for Stat, typed 统计类.
        assertEquals(Arrays.asList(601L), metrics(child));
        assertEquals("Account!Stat", member("Stat").getString("longnumber"));
        assertEquals(Arrays.asList(602L), metrics(member("Stat")));
    }

    @Test
    void newStyleModelSavesIntoItsDefaultDataSet() throws Exception {
        // Model 2 with dimension 22, and only a code given.
        importRows(2, 22, "addNew", new Object[]{"Travel"});
        DynamicObject travel = DataStore.rows("epm_accountmembertree").stream()
                .filter(row -> "Travel".equals(row.getString("number"))).findFirst().get();
        // The member lands in model 2 with data set 33, though the form was opened with 31.
        assertEquals(Arrays.asList(2L, 33L), Arrays.asList(travel.getLong("model"), travel.getLong("dataset")));
        // The one default metric here is 611, not model 3's 601.
        assertEquals(Arrays.asList(611L), metrics(travel));
    }

    @Test
    void everyCheckRefusesItsRowIntoTheErrorWorkbook() throws Exception {
        // Emptying eb_memberperm affects only this test, as the store is reloaded before each;
        // with it empty the new Dup row still saves.
        DataStore.rows("eb_memberperm").clear();
        // Twenty rows, each built to trip one check except Dup, the one success.
        String message = importRows("addNew",
                new Object[]{null, "空"},
                new Object[]{"收入", "中文"},
                new Object[]{"-x", "特殊开头"},
                new Object[]{"None", "保留字"},
                new Object[]{"x._INV", "后缀"},
                new Object[]{"a b", "空格"},
                new Object[]{"L23456789012345678901234567890123456789012345678901", "过长"},
                new Object[]{"Account", "根"},
                new Object[]{"Sales", "已存在"},
                new Object[]{"sALES", "大小写"},
                new Object[]{"Dup", "第一"},
                new Object[]{"DUP", "重复"},
                new Object[]{"UnderCost", null, null, "Cost"},
                new Object[]{"NoParent", null, null, "Nowhere"},
                new Object[]{"Self", null, null, "Self"},
                new Object[]{"Agg", null, null, null, "乘"},
                new Object[]{"Seven", null, null, null, null, null, null, "a,b,c,d,e,f,g"},
                new Object[]{"Unknown", null, null, null, null, null, null, "Money,Weight"},
                new Object[]{"Comma", null, null, null, null, null, null, "Money，Amount"},
                new Object[]{"Prop", null, null, null, null, null, null, null, "West"});
        // With failures the summary adds the error workbook path, which errors() then reads.
        assertEquals("tip: 导入完成：成功1条，失败19条。错误信息见" + dir.resolve("upload_error.xlsx") + "。", message);
        Map<String, String> errors = errors();
        // A null code cell is read back under the empty-string key.
        assertEquals("编码为空，或不是文本内容。", errors.get(""));
        assertEquals("编码可能包含中文、特殊字符或者以特殊字符开头。", errors.get("收入"));
        assertEquals("编码可能包含中文、特殊字符或者以特殊字符开头。", errors.get("-x"));
        assertEquals("维度成员编码不能为保留字：'all', 'none', 'null', 'other'。", errors.get("None"));
        // The suffix check ignores case: x._INV is refused against "._inv".
        assertEquals("编码不能以'._inv'结尾", errors.get("x._INV"));
        assertEquals("请重新输入编码，避免使用换行符或空格。", errors.get("a b"));
        // A 51-character code is refused.
        assertEquals("编码过长", errors.get("L23456789012345678901234567890123456789012345678901"));
        assertEquals("编码与根节点相同。", errors.get("Account"));
        // Sales exists with that exact case; sALES differs only in case and gets its own message.
        assertEquals("该编码已存在于数据集经营数据集。", errors.get("Sales"));
        assertEquals("该编码已存在于数据集经营数据集中，大写或小写编码需保持一致。", errors.get("sALES"));
        // Only the later DUP is refused; Dup, first in the file, is the success checked at the
        // end.
        assertEquals("该编码在导入文件中存在重复", errors.get("DUP"));
        // Cost exists, but outside the current data set, so it is refused as a parent.
        assertEquals("上级不属于当前数据集。", errors.get("UnderCost"));
        assertEquals("上级编码在维度和导入文件中都不存在。", errors.get("NoParent"));
        assertEquals("上级编码不能是成员自身。", errors.get("Self"));
        // 乘 is not one of the three aggregation labels the template dropdown offers.
        assertEquals("聚合算法输入不匹配。", errors.get("Agg"));
        assertEquals("度量最多只能导入6个，请检查度量数量。", errors.get("Seven"));
        assertEquals("系统中没有度量：Weight。", errors.get("Unknown"));
        // Money，Amount uses a full-width comma, which gets its own message rather than an
        // unknown-metric one.
        assertEquals("请使用英文逗号“,”隔开多个度量编码。", errors.get("Comma"));
        // West is not among the Region property's values, unlike North and South used in the other
        // tests.
        assertEquals("属性区域中没有值：West。", errors.get("Prop"));
        assertEquals("Account!Dup", member("Dup").getString("longnumber"));
    }

    @Test
    void addAndUpdateModeUpdatesExistingAndAddsNew() throws Exception {
        // Existing Sales is updated; Revenue, Headcount and Cost are refused; Sales2 and Revenue2
        // are added.
        String message = importRows("addAndUpdate",
                new Object[]{"Sales", "销售", null, null, null, null, "借", "Amount", "South"},
                new Object[]{"Revenue", null, null, null, null, "科目X"},
                new Object[]{"Sales2", null, null, null, null, null, "借贷"},
                new Object[]{"Revenue2", null, null, null, null, null, null, null, null},
                new Object[]{"Headcount", "人数"},
                new Object[]{"Cost", null, null, "Revenue", null, "财务类"});
        // startsWith, because the message goes on to name the error workbook path.
        assertTrue(message.startsWith("tip: 导入完成：成功3条，失败3条。"));
        DynamicObject sales = member("Sales");
        assertEquals("销售", sales.getString("name"));
        // With aggregation and type blank, Sales holds "+" and "50", while 借 is stored as "5".
        assertEquals("+", sales.getString("aggoprt"));
        assertEquals("50", sales.getString("accounttype"));
        assertEquals("5", sales.getString("drcrdirect"));
        // After the update the metric list holds Amount's 602 alone.
        assertEquals(Arrays.asList(602L), metrics(sales));
        // South resolves to Region row 712.
        assertEquals(712L, sales.getLong("Region"));
        // A new code with a blank parent goes to the root in this mode too.
        assertEquals("Account!Revenue2", member("Revenue2").getString("longnumber"));
        // an unknown label gives a new member the default
        assertEquals("0", member("Sales2").getString("drcrdirect"));
        Map<String, String> errors = errors();
        // An unmatched account type label is refused on update, whereas an unmatched debit-credit
        // label on a new member only falls back to the default.
        assertEquals("输入的科目类型不匹配，不允许更新。", errors.get("Revenue"));
        // Headcount is refused by the member permission rows, which this test leaves loaded.
        assertEquals("无该成员的新增、修改或删除权限。", errors.get("Headcount"));
        // Cost's new parent and type are refused with the message for key synchronised members.
        assertEquals("重点同步成员不允许修改该属性。", errors.get("Cost"));
    }
}
