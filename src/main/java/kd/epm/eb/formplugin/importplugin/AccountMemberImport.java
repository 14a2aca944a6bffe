/*
 * Validates spreadsheet rows of account dimension members and writes them onto member objects,
 * building on the base member-import plugin. Clicking OK loads the model's metric members into a
 * map keyed by number and fixes the target data set, and the later checks and saves read both
 * fields. For each row, checkNumber decides whether it adds or updates a member and records this
 * in the isadd flag. The parent, account-type, debit/credit and metric checks then read that flag
 * while filling the row's data map, which saveSelfData or updateSelfData copy onto the stored
 * object. The header and combo-box methods build the matching download template.
 */
package kd.epm.eb.formplugin.importplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Button;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.NewEbAppUtil;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.fileImport.entity.Header;
import kd.epm.eb.common.utils.fileImport.entity.ImportEntity;
import kd.epm.eb.cube.dimension.ImportAndExport.MemberEntity;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;

public class AccountMemberImport extends DimMemImportBasePlugin {

    private static Log log = LogFactory.getLog(AccountMemberImport.class);

    /**
     * Maps each metric number to its query row (id, number, aggoprt, datatype, isagg). It is null
     * until OK is clicked, and checkMetric and setMetric dereference it.
     */
    private Map<String, DynamicObject> metric = null;

    /**
     * Data set id that parent checks compare against and new bgmd members are saved with. It stays
     * null if the form has no "dataset" parameter and the model is not a new-style model.
     */
    private Long dataSet = null;

    @Override
    protected String getSelectFields() {
        // Adds the data set id and name to the fields read for existing members, which
        // packageSelfProperties then reads.
        return super.getSelectFields() + ",dataset.id,dataset.name";
    }

    @Override
    protected void packageSelfProperties (Map<String, Object> data, DynamicObject member) {
        // Only bgmd models keep the data set in the member data. checkNumber reads dataSetName
        // from it to name the data set that already holds a code.
        if (isBgmd()) {
            data.put("dataSetId", member.getString("dataset.id"));
            data.put("dataSetName", member.getString("dataset.name"));
        }

    }

    @Override
    public void click(EventObject evt) {
        String key = ((Button) evt.getSource()).getKey();
        if ("btnok".equals(key)) {
            // Both fields are set before super.click, so they already hold values for any checks
            // that call triggers. For new-style models, the model's default data set replaces the
            // form parameter.
            metric = getMetric();
            dataSet = (Long) this.getView().getFormShowParameter().getCustomParam("dataset");
            if (NewEbAppUtil.isNewEbModel(getModelId())) {
                DynamicObject datasetObj = NewEbAppUtil.getDefaultObj("eb_dataset",getModelId());
                dataSet = datasetObj.getLong("id");

            }
        }
        super.click(evt);
    }

    // 缓存帮助对象
    private IModelCacheHelper modelCacheHelper;

    public IModelCacheHelper getModelCacheHelper() {
        if (modelCacheHelper == null) {
            // Created on first use and then reused for the lifetime of this plugin instance.
            modelCacheHelper = ModelCacheContext.getOrCreate(getModelId());
        }
        return modelCacheHelper;
    }

    @Override
    protected String checkParentNumber(Map<String, MemberEntity> saveData, MemberEntity tempEntity, String value,
                                       Set<Long> parentIds, String excelParentNumber, DynamicObject mainSubData) {
        // Adds one rule on top of the base result, only for rows being added that the base check
        // accepted. A parent other than the root "Account" that is found in the cache must share
        // dataSet, so a parent in data set 1001 fails when dataSet is 1002. A parent missing from
        // the cache passes, and Objects.equals treats two nulls as equal.
        String message = super.checkParentNumber(saveData, tempEntity, value, parentIds, excelParentNumber, mainSubData);
        if (isadd && StringUtils.isEmpty(message)) {
            if (!SysDimensionEnum.Account.getNumber().equals(value)) {
                IModelCacheHelper modelCacheHelper = getModelCacheHelper();
                Member parent = modelCacheHelper.getMember(SysDimensionEnum.Account.getNumber(), value);
                if (parent != null && ! Objects.equals(parent.getDatasetId(), dataSet)) {
                    return ResManager.loadKDString("上级不属于当前数据集。", "AccountMemberImport_69", "epm-eb-formplugin", new Object[0]);
                }
            }

            return "";
        } else {
            return message;
        }

    }

    @Override
    protected String checkNumber(Map<String, MemberEntity> saveData, Set<String> saveLowData, String number,
                                 Map<String, DynamicObject> mainSubNumberValidate) {
        // Checks run in a fixed order and the first failure is returned. A passing row sets isadd:
        // true for a new code, false for an exact-case existing code that is being updated.
        if (StringUtils.isEmpty(number)) {
            return ResManager.loadKDString("编码为空，或不是文本内容。", "AccountMemberImport_0", "epm-eb-formplugin",
                    new Object[0]);
        } else {
            // 小写编码，用于忽略大小写的比对
            String sysNumber = number.toLowerCase();
            // 特殊符号
            if (checkSepcialNumber(number)) {
                return ResManager.loadKDString("编码可能包含中文、特殊字符或者以特殊字符开头。", "AccountMemberImport_1",
                        "epm-eb-formplugin", new Object[0]);
            }
            // 保留字：all ， none， null，other
            if (checkReservedWordNumber(number)) {
                return ResManager.loadKDString("维度成员编码不能为保留字：'all', 'none', 'null', 'other'。",
                        "ShrekMember_2", "epm-eb-common", new Object[0]);
            }
            // sysNumber is already lower case, so "A._INV" and "a._inv" are both rejected.
            if (org.apache.commons.lang3.StringUtils.endsWithIgnoreCase(sysNumber, "._inv")) {
                return ResManager.loadKDString("编码不能以'._inv'结尾", "DimensionMemberSaveValidator_21", "epm-eb-cube",
                        new Object[0]);
            }
            // 不能包含换行符和空格
            if (number.indexOf('\n') >= 0 || number.indexOf('\r') >= 0 || number.contains(" ")) {
                return ResManager.loadKDString("请重新输入编码，避免使用换行符或空格。", "AccountMemberImport_2", "epm-eb-formplugin",
                        new Object[0]);
            }

            // The limit counts Java chars, so a 51-character code fails and a 50-character code
            // passes.
            if (number.length() > 50) {
                return ResManager.loadKDString("编码过长", "AccountMemberImport_3", "epm-eb-formplugin", new Object[0]);
            }
            // The comparison is case-sensitive, so only the exact root code is rejected here.
            if ("Account".equals(number)) {
                return ResManager.loadKDString("编码与根节点相同。", "AccountMemberImport_4", "epm-eb-formplugin",
                        new Object[0]);
            }
            // Exact-case lookup first, then the lower-cased map, so "ABC" still finds an existing
            // "abc" for the add-only check.
            MemberEntity sysMem = sysMember.get(number);
            if (sysMem == null) {
                sysMem = ignNumber.get(sysNumber);
            }
            if (addNew) {
                if (sysMem != null) {
                    // A null permission set means no per-member restriction is applied. Otherwise
                    // the exact-case code must be in the set.
                    if (this.getMemberPerms() != null && !this.getMemberPerms().contains(number)) {
                        return ResManager.loadKDString("无该成员的新增、修改或删除权限。", "DimMemImportBasePlugin_42",
                                "epm-eb-formplugin", new Object[0]);
                    }
                    // In a bgmd model that is not a new-style model, the error names the data set
                    // that already holds the code, and asks for the same case when only the case differs.
                    if (isBgmd() && !NewEbAppUtil.isNewEbModel(getModelId())) {
                        // When sysMember lacks the exact key, sysMem came from ignNumber, meaning
                        // only the case differs from the stored code.
                        if (!sysMember.containsKey(number)) {
                            return ResManager.loadResFormat("该编码已存在于数据集%1中，大写或小写编码需保持一致。",
                                    "AccountMemberImport_6", "epm-eb-formplugin", sysMem.getData().get("dataSetName"));
                        } else {
                            return ResManager.loadResFormat("该编码已存在于数据集%1。", "AccountMemberImport_5",
                                    "epm-eb-formplugin", sysMem.getData().get("dataSetName"));
                        }
                    }
                    return ResManager.loadKDString("编码已存在。", "AccountMemberImport_44", "epm-eb-formplugin", new Object[0]);
                }
                // saveData is matched by exact code and saveLowData by lower-cased code. So "ABC"
                // after "abc" in the same file counts as a duplicate.
                if (saveData.containsKey(number) || saveLowData.contains(sysNumber)) {
                    return ResManager.loadKDString("该编码在导入文件中存在重复", "AccountMemberImport_7",
                            "epm-eb-formplugin", new Object[0]);
                }
                // Only a row that passes every check in add-only mode is marked as an add.
                isadd = true;
                return "";

            } else {
                if (sysMember.containsKey(number)) {
                    // isadd is cleared before the permission check, so a row rejected for
                    // permissions is still flagged as an update.
                    isadd = false;
                    if (this.getMemberPerms() != null && !this.getMemberPerms().contains(number)) {
                        return ResManager.loadKDString("无该成员的新增、修改或删除权限。", "DimMemImportBasePlugin_42",
                                "epm-eb-formplugin", new Object[0]);
                    }
                    return "";
                }
                // In this mode the duplicate check against the file uses saveData only, matched by
                // exact code.
                if (saveData.containsKey(number)) {
                    return ResManager.loadKDString("该编码在导入文件中存在重复", "AccountMemberImport_7",
                            "epm-eb-formplugin", new Object[0]);
                }
                if (ignNumber.containsKey(sysNumber)) {
                    // Example: importing "ABC" while the system holds "abc" is rejected here,
                    // because the exact lookup above missed it and the lower-cased map finds it.
                    return ResManager.loadKDString("在系统中已经存在该编码的大写或小写编码，请保持一致", "DimMemImportBasePlugin_45",
                            "epm-eb-formplugin", new Object[0]);
                }
                isadd = true;
                return "";
            }
        }
    }

    @Override
    public Map<String, MemberEntity> handleModifyParentNumber(List<MemberEntity> toModifyParentList,
                                                              Map<String, MemberEntity> updateData, Set<Long> parentIds, Workbook errorBook,
                                                              Map<String, MemberEntity> saveData) {
        return null;

    }

    @Override
    protected String checkOtherProperties(Row uploadRow, MemberEntity temp, int columnNumber,
                                          DynamicObject mainSubData) {
        // 聚合算法，科目类型，借贷，度量，自定义属性
        int index = columnNumber;
        Map<String, Object> data = temp.getData();
        Cell uploadCell = uploadRow.getCell(index++);
        String value = getStringValue(uploadCell, getCellTypeEnum(uploadCell));
        String message = checkAggoprt(data, value, mainSubData);
        if (StringUtils.isNotEmpty(message)) {
            return message;
        }
        uploadCell = uploadRow.getCell(index++);
        value = getStringValue(uploadCell, getCellTypeEnum(uploadCell));
        message = checkAccountType(data, value, mainSubData);
        if (StringUtils.isNotEmpty(message)) {
            return message;
        }
        uploadCell = uploadRow.getCell(index++);
        value = getStringValue(uploadCell, getCellTypeEnum(uploadCell));
        message = checkDrcrdirect(data, value);
        if (StringUtils.isNotEmpty(message)) {
            return message;
        }
        if (isBgmd()) {
            uploadCell = uploadRow.getCell(index++);
            value = getStringValue(uploadCell, getCellTypeEnum(uploadCell));
            message = checkMetric(data, value);
            if (StringUtils.isNotEmpty(message)) {
                return message;
            }
        }
        // Custom properties start at the first column after the fixed ones, whatever that index
        // became above.
        message = checkCustomProperty(uploadRow, data, index, mainSubData);
        if (StringUtils.isNotEmpty(message)) {
            return message;
        }
        return "";
    }

    @Override
    protected void saveSelfData(DynamicObject object, Map<String, Object> data) {
        // Every value is copied even when absent from data. In bgmd models, data must hold
        // "metric", which checkMetric always sets on add rows that pass.
        object.set("accounttype", data.get("accounttype"));
        object.set("drcrdirect", data.get("drcrdirect"));
        object.set("storagetype", data.get("storagetype"));
        object.set("aggoprt", data.get("aggoprt"));
        object.set("simplename", data.get("simplename"));
        if (isBgmd()) {
            // The data set comes from the dataSet field for every row, not from the spreadsheet.
            object.set("dataset", dataSet);
            setMetric(object, data.get("metric").toString());
        }
        // 自定义属性保存
        saveCustomPropertyValues(data, object);
    }

    @Override
    protected void updateSelfData(DynamicObject object, MemberEntity memberEntity) {
        // Only values present in the row are written, so a blank name or missing key leaves the
        // stored value unchanged.
        String name = memberEntity.getName();
        if (StringUtils.isNotEmpty(name)) {
            object.set("name", name);
        }
        Map<String, Object> data = memberEntity.getData();
        // With an empty data map the custom-property update below is skipped as well.
        if (data.size() == 0) {
            return;
        }
        Object value = data.get("aggoprt");
        if (value != null) {
            object.set("aggoprt", value.toString());
        }
        value = data.get("accounttype");
        if (value != null) {
            object.set("accounttype", value.toString());
        }
        value = data.get("drcrdirect");
        if (value != null) {
            object.set("drcrdirect", value.toString());
        }
        value = data.get("storagetype");
        if (value != null) {
            object.set("storagetype", value.toString());
        }
        if (isBgmd()) {
            value = data.get("metric");
            if (value != null) {
                // Replaces all of the member's metric entries with the imported list rather than
                // merging with them.
                updateMetric(object, value.toString());
            }
        }
		value = data.get("simplename");
        if (value != null) {
            object.set("simplename", value.toString());
        }
         //自定义属性更新
        updateCustomPropertyValues(data,object);
    }

    private String checkAccountType(Map<String, Object> data, String value, DynamicObject mainSubData) {
        // For a synchronised member, the cell must map to the same type code as the stored one. A
        // blank cell maps to null, so it fails unless the stored accounttype is also null. This
        // runs for adds and updates alike.
        if (mainSubData != null
                && StringUtils.isNotEmpty(mainSubData.getString("syncstatus"))) {
            // 重点同步成员
            if (!StringUtils.equals(mainSubData.getString("accounttype"), getAccountType(value))) {
                return mainSubErrorMsg;
            }
        }
        // 科目类型 50财务类 51统计类
        if (StringUtils.isEmpty(value)) {
            // 新增时候默认值为财务类
            if (isadd) {
                // Blank on add defaults to "50". Blank on update leaves accounttype out of data,
                // so the stored value is kept.
                data.put("accounttype", "50");
                return "";
            }
            return "";
        } else {
            String accountType = getAccountType(value);
            if (StringUtils.isEmpty(accountType)) {
                // Unrecognised text is an error on update but falls back to "50" on add.
                if (!isadd) {
                    return ResManager.loadKDString("输入的科目类型不匹配，不允许更新。", "AccountMemberImport_13", "epm-eb-formplugin",
                            new Object[0]);
                }
                data.put("accounttype", "50");
            } else {
                data.put("accounttype", accountType);
            }
            return "";
        }
    }

    private String checkDrcrdirect(Map<String, Object> data, String value) {
        // 0无，5借，6贷
        if (StringUtils.isEmpty(value)) {
            // 新增时候默认值为无
            if (isadd) {
                // Same scheme as checkAccountType. Blank on add gives "0", and blank on update
                // leaves the stored value.
                data.put("drcrdirect", "0");
                return "";
            }
            return "";
        } else {
            String drcrdirect = getDrcrdirect(value);
            if (StringUtils.isEmpty(drcrdirect)) {
                if (!isadd) {
                    // Text other than the three localised labels is rejected on update and becomes
                    // "0" on add.
                    return ResManager.loadKDString("借贷输入不匹配，不允许更新。", "AccountMemberImport_14", "epm-eb-formplugin",
                            new Object[0]);
                }
                data.put("drcrdirect", "0");
            } else {
                data.put("drcrdirect", drcrdirect);
            }
            return "";
        }
    }

    private String checkMetric(Map<String, Object> data, String value) {
        if (StringUtils.isEmpty(value)) {
            // 新增时按科目类型给默认度量
            if (isadd) {
                // accounttype is always present here, because checkAccountType runs first and
                // stores it for every add row. Type "50" gets Money, and any other type gets
                // Amount.
                String accounttype = data.get("accounttype").toString();
                if ("50".equals(accounttype)) {
                    data.put("metric", "Money");
                } else {
                    data.put("metric", "Amount");
                }

                return "";
            }
            return "";
        }
        // 编码存在换行符或者空格
        if (value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0 || value.contains(" ")) {
            return ResManager.loadKDString("度量编码存在换行符或者空格。", "AccountMemberImport_16", "epm-eb-formplugin",
                    new Object[0]);
        }
        // The full-width comma is rejected before splitting, because split only breaks on the
        // ASCII comma.
        if (value.contains("，")) {
            return ResManager.loadKDString("请使用英文逗号“,”隔开多个度量编码。", "AccountMemberImport_17", "epm-eb-formplugin",
                    new Object[0]);
        }
        String[] split = value.split(",");
        if (split != null) {
            // Duplicates are dropped before counting, so "Money,Amount,Money" counts as 2 metrics.
            // A list with 7 distinct codes fails.
            Set<String> collect = Arrays.stream(split).collect(Collectors.toSet());
            if (collect.size() > 6) {
                return ResManager.loadKDString("度量最多只能导入6个，请检查度量数量。", "AccountMemberImport_18", "epm-eb-formplugin",
                        new Object[0]);
            }
            List<String> notExist = new ArrayList<>();
            for (String num : collect) {
                // Only numbers present in the metric map are accepted. That map has the "Metric"
                // entry removed, so that code is reported as missing.
                if (metric.get(num) == null) {
                    notExist.add(num);
                }
            }
            if (notExist.size() > 0) {
                return ResManager.loadResFormat("系统中没有度量：%1。", "AccountMemberImport_19", "epm-eb-formplugin",
                        String.join(",", notExist));
            }
            // The stored list follows the set's iteration order, which need not match the input
            // order.
            data.put("metric", String.join(",", collect));
            return "";
        }
        return ResManager.loadKDString("请使用英文逗号“,”隔开多个度量编码。", "AccountMemberImport_17",
                "epm-eb-formplugin", new Object[0]);
    }

    private void setMetric(DynamicObject object, String metricnumbers) {
        // Existing entries are cleared first, so the result holds exactly the given metrics. Each
        // number must be a key of metric, as checkMetric ensures, or sysMetricObject is null.
        DynamicObjectCollection entryentity = object.getDynamicObjectCollection("entryentity");
        entryentity.clear();
        String[] split = metricnumbers.split(",");
        for (String number : split) {
            DynamicObject metricObject = entryentity.addNew();
            DynamicObject sysMetricObject = metric.get(number);
            metricObject.set("databytime", "0");
            metricObject.set("skip", "0");
            metricObject.set("metricdescription", "");
            // Amount entries get change 6, and every other metric gets 1. Each entry also takes
            // istopoly from the metric's isagg and links to the metric by id.
            if ("Amount".equals(number)) {
                metricObject.set("change", 6);
            } else {
                metricObject.set("change", 1);
            }
            metricObject.set("istopoly", sysMetricObject.getBoolean("isagg"));
            metricObject.set("metric", sysMetricObject.getString("id"));

        }
    }

    /**
     * 更新度量
     *
     * @param object
     * @param metricnumbers 逗号分隔的度量编码
     */
    private void updateMetric(DynamicObject object, String metricnumbers) {
        setMetric(object, metricnumbers);
    }

    private Map<String, DynamicObject> getMetric() {
        QFilter qfModel = new QFilter("model", "=", getModelId());
        QFilter[] qFilters = {qfModel};
        // 查询模型中的度量
        String selectFields = "id,number,aggoprt,datatype,isagg";
        // Fetches every metric member of the current model.
        DynamicObjectCollection query = QueryServiceHelper.query("epm_metricmembertree", selectFields, qFilters);
        // 系统中所有编码
        Map<String, DynamicObject> metric = new HashMap<>();
        for (DynamicObject object : query) {
            // If two rows share a number, the later one overwrites the earlier.
            metric.put(object.getString("number"), object);
        }
        // Removing "Metric" makes checkMetric reject that number.
        metric.remove("Metric");
        return metric;
    }

    private String getAccountType(String accountType) {
        // Matches only the exact localised label. Any other text, including null, returns null,
        // which callers treat as unrecognised.
        if (ResManager.loadKDString("财务类", "AccountMemberImport_20", "epm-eb-formplugin", new Object[0])
                .equals(accountType)) {
            return "50";
        }
        if (ResManager.loadKDString("统计类", "AccountMemberImport_21", "epm-eb-formplugin", new Object[0])
                .equals(accountType)) {
            return "51";
        }
        return null;
    }

    private String getDrcrdirect(String drcrdirect) {
        // Maps the localised labels for none, debit and credit to "0", "5" and "6". Any other text
        // gives null.
        if (ResManager.loadKDString("无", "AccountMemberImport_22", "epm-eb-formplugin", new Object[0])
                .equals(drcrdirect)) {
            return "0";
        }
        if (ResManager.loadKDString("借", "AccountMemberImport_23", "epm-eb-formplugin", new Object[0])
                .equals(drcrdirect)) {
            return "5";
        }
        if (ResManager.loadKDString("贷", "AccountMemberImport_24", "epm-eb-formplugin", new Object[0])
                .equals(drcrdirect)) {
            return "6";
        }
        return null;
    }

    @Override
    protected Map<String, Header> getHeaderData() {
        Map<String, Header> headerData = super.getHeaderData();

        // Keys "2" to "6", and "7" in bgmd models, set the fixed columns, replacing any entry the
        // base map already holds under those keys.
        headerData.put("2", new Header(ResManager.loadKDString("简称", "AccountMemberImport_65", "epm-eb-formplugin",
                new Object[0]), ResManager.loadKDString("非必填项", "AccountMemberImport_67", "epm-eb-formplugin",
                new Object[0])));
        headerData.put("3", new Header(ResManager.loadKDString("上级编码", "AccountMemberImport_66", "epm-eb-formplugin",
                new Object[0]), ResManager.loadKDString("非必填项，默认根节点", "AccountMemberImport_68", "epm-eb-formplugin",
                new Object[0])));
        headerData.put("4", new Header(ResManager.loadKDString("聚合算法", "AccountMemberImport_29", "epm-eb-formplugin",
                new Object[0]), ResManager.loadKDString("非必填项，默认+", "AccountMemberImport_30", "epm-eb-formplugin",
                new Object[0])));
        headerData.put("5", new Header(ResManager.loadKDString("科目类型", "AccountMemberImport_31", "epm-eb-formplugin",
                new Object[0]), ResManager.loadKDString("非必填项，默认财务类", "AccountMemberImport_32",
                "epm-eb-formplugin", new Object[0])));
        headerData.put("6", new Header(ResManager.loadKDString("借贷", "AccountMemberImport_33", "epm-eb-formplugin",
                new Object[0]), ResManager.loadKDString("非必填项，默认无", "AccountMemberImport_34", "epm-eb-formplugin",
                new Object[0])));
        if (isBgmd()) {
            headerData.put("7", new Header(ResManager.loadKDString("度量", "AccountMemberImport_37", "epm-eb-formplugin",
                    new Object[0]), ResManager.loadKDString(
                    "非必填项，默认随科目类型变化，如若导入多个度量，请用英文逗号(,)隔开",
                    "AccountMemberImport_38", "epm-eb-formplugin", new Object[0])));
        }


        //自定义属性，导入模型的属性会增加在导入模板中
        customProperties = getCustomProperties();
        // Custom property columns are keyed from the map's current size, which assumes the
        // existing keys run from "0" to size-1. For example, with 7 entries the first custom
        // property gets "7", the next "8".
        int i = headerData.size();
        for (Map.Entry<String, CustomProperty> entry : customProperties.entrySet()) {
            CustomProperty property = entry.getValue();
            Header header = new Header(property.getName(),
                    ResManager.loadKDString("非必填项，默认为空，请填写相应的属性值编码。", "EntityMemberImport_19", "epm-eb-formplugin",
                            new Object[0]));
            headerData.put(i+"",header);
            i++;
        }

        return headerData;
    }

    @Override
    protected ImportEntity prepareTemplateData() {
        ImportEntity importEntity = super.prepareTemplateData();
        importEntity.setTemplateName(ResManager.loadKDString("科目导入模板", "AccountMemberImport_39", "epm-eb-formplugin",
                new Object[0]));
        importEntity.setSheetTitle(ResManager.loadKDString("科目—导入", "AccountMemberImport_40",
                "epm-eb-formplugin", new Object[0]));

        Map<Integer, String[]> comboBoxList = importEntity.getComboBoxList();
        // Drop-down lists sit at columns 4, 5 and 6, the same positions as the aggregation,
        // account-type and debit/credit headers. The account-type and debit/credit lists reuse the
        // resource keys that getAccountType and getDrcrdirect match, so a picked value maps back
        // to its code.
        comboBoxList.put(4, new String[]{
                ResManager.loadKDString("加(+)", "AccountMemberImport_41", "epm-eb-formplugin", new Object[0]),
                ResManager.loadKDString("减(-)", "AccountMemberImport_42", "epm-eb-formplugin", new Object[0]),
                ResManager.loadKDString("忽略(~)", "AccountMemberImport_43", "epm-eb-formplugin", new Object[0])});
        comboBoxList.put(5, new String[]{ResManager.loadKDString("财务类", "AccountMemberImport_20", "epm-eb-formplugin",
                new Object[0]), ResManager.loadKDString("统计类", "AccountMemberImport_21", "epm-eb-formplugin",
                new Object[0])});
        comboBoxList.put(6, new String[]{ResManager.loadKDString("无", "AccountMemberImport_22", "epm-eb-formplugin",
                new Object[0]), ResManager.loadKDString("借", "AccountMemberImport_23", "epm-eb-formplugin",
                new Object[0]), ResManager.loadKDString("贷", "AccountMemberImport_24", "epm-eb-formplugin",
                new Object[0])});

        return importEntity;
    }

    @Override
    protected int getEndColIndex() {
        // Fixed at 7 whether or not the bgmd metric column is present.
        return 7;
    }

}
