/*
 * Drives the overall adjustment control-parameter form under app bgm: it narrows the model picker
 * and two audit-trail member pickers, fills the fields from stored JSON or defaults, and clears
 * adjust_show when a new adjust_small leaves its path. registerListener attaches this class to the
 * three fields, beforeF7Select routes by field name, and the adjust_show picker depends on the
 * current adjust_small value. setDefaultValue loads settings without checking the model row, and
 * turns each stored flag into a strict true or false. Permitted models are the user's BGMD models
 * only.
 */
package kd.epm.eb.formplugin.controlParamsSetting;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.memberf7.NewF7Utils;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.member.f7.MemberF7Parameter;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.formplugin.utils.PluginUtils;
import kd.epm.eb.model.permission.MemberPermHelper;

public class OverallAdjustParamShowPlugin extends AbstractParamShowPlugin
        implements BeforeF7SelectListener {

    /**
     * Each key serves both as a form field name and as the key of that setting in the stored
     * parameter JSON.
     */
    private static final String ADJUST_SMALL = "adjust_small";
    private static final String ADJUST_SHOW = "adjust_show";
    private static final String BUDGET_BALANCE = "budget_balance";
    private static final String ALLOW_NEGATIVE = "allow_negative";
    private static final String ALLOW_ROWDIM_SAME = "allow_rowdim_same";
    private static final String ALLOW_ONORDER_BILL = "allow_onorder_bill";

    @Override
    public void initialize() {
        super.initialize();
        // The app id is set after the base initialization, so this form runs under bgm whatever
        // the caller passed.
        getView().getFormShowParameter().setAppId("bgm");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit dataEdit = (BasedataEdit) getControl("model");
        // Controls missing from the layout are skipped, so they get no listener.
        if (dataEdit != null) {
            dataEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit adjustSmallEdit = (BasedataEdit) getControl(ADJUST_SMALL);
        if (adjustSmallEdit != null) {
            adjustSmallEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit adjustShowEdit = (BasedataEdit) getControl(ADJUST_SHOW);
        if (adjustShowEdit != null) {
            adjustShowEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String key = beforeF7SelectEvent.getProperty().getName();
        switch (key) {
            case "model":
                // An empty filter list is passed in; the model restriction for this picker is left
                // to PluginUtils.setModelByManager.
                List<QFilter> filters = new ArrayList<>();
                PluginUtils.setModelByManager(beforeF7SelectEvent, filters, this.getView());
                break;
            case ADJUST_SMALL:
            case ADJUST_SHOW:
                Long modelId = getModelId();
                // A model id of 0 means no model is chosen; the member picker needs a model, so
                // opening is cancelled with a tip.
                if (modelId == 0L) {
                    getView().showTipNotification(ResManager.loadKDString("请选择体系。", "AnalyzeListSet_34", "epm-eb-formplugin", new Object[0]));
                    beforeF7SelectEvent.setCancel(true);
                    return;
                }
                // Single-select picker over the chosen model's AuditTrail dimension, returning
                // ListSelectedRow results.
                MemberF7Parameter f7Param =
                        NewF7Utils.singleF7(modelId, NewF7Utils.getDimension(modelId, SysDimensionEnum.AuditTrail.getNumber()), ListSelectedRow.class.getName());
                if ("adjust_small".equals(key)) {
                    // adjust_small takes only leaf members; adjust_show is limited to that leaf's
                    // path below.
                    f7Param.setOnlySelLeaf(true);
                } else {
                    Object small = this.getModel().getValue("adjust_small");
                    // Without an adjust_small value no path filter is added, so adjust_show may be
                    // any AuditTrail member.
                    if (small != null) {
                        String longnumber = ((DynamicObject) small).getString("longnumber");
                        // Splitting on "!" turns the long number into the numbers along the path,
                        // e.g. "R!A!B" gives R, A and B, which become the allowed member numbers.
                        String[] split = longnumber.split("!");
                        // 只能选择小科目长编码路径上的成员
                        QFilter qFilter = new QFilter("number", "in", split);
                        // 排除维度根节点
                        qFilter.and(new QFilter("number", "!=", SysDimensionEnum.AuditTrail.getNumber()));
                        f7Param.setCustomCommFilters(qFilter.toSerializedString());
                    }
                }
                NewF7Utils.openF7(beforeF7SelectEvent, f7Param);
                break;
            default:
                break;
        }
    }

    /**
     * Control keys other than the two member fields map to an empty string.
     */
    @Override
    public String getCurrentDimNumber(String controlKey) {
        // 这2个科目的维度是审计维度
        if ("adjust_small".equals(controlKey) || "adjust_show".equals(controlKey)) {
            return SysDimensionEnum.AuditTrail.getNumber();
        }
        return "";
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        //选择小科目，清空大科目
        if (ADJUST_SMALL.equals(name)) {
            // Only the first change-set entry is read; clearing adjust_small leaves adjust_show as
            // it is, and model changes get no extra handling here.
            Object newValue = e.getChangeSet()[0].getNewValue();
            if (newValue != null) {
                String longnumber = ((DynamicObject) newValue).getString("longnumber");
                // 去取出大科目，如果存在且不是这个小科目的上级节点，那要清空掉
                Object value = this.getModel().getValue(ADJUST_SHOW);
                // If adjust_show is empty there is nothing to compare or clear.
                if (value != null) {
                    String showNumber = ((DynamicObject) value).getString("longnumber");
                    // Path test on long numbers: small "R!A!B" keeps show "R!A" or "R!A!B", and a show member
                    // not on the small member's path, such as "R!A" for "R!AB", is cleared.
                    if (!(longnumber + "!").startsWith(showNumber + "!")) {
                        this.getModel().setValue(ADJUST_SHOW, null);
                    }
                }
            }
        }
    }

    @Override
    protected void setDefaultValue() {
        // No model row is looked up here, so defaults or stored values are applied for whatever
        // model id is current.
        String paramJson = getParamSettings();
        // 未配置参数时使用写死的默认值
        if (StringUtils.isEmpty(paramJson)) {

            // 调整小科目
            QFBuilder qb = new QFBuilder("model", "=", this.getModelId());
            // Default adjust_small is the model's AuditTrail member numbered EntityInput, left
            // unset if absent.
            qb.add("number", "=", "EntityInput");
            DynamicObject memberObj =
                    BusinessDataServiceHelper.loadSingleFromCache("epm_audittrialmembertree",
                            "id,number,name,dimension", qb.toArray());
            if (memberObj != null) {
                this.getModel().setValue("adjust_small", memberObj.get("id"));
            }

            // 调整后科目
            // 体系下只有一个控制版本设置了审计轨迹时，取该审计轨迹
            QFBuilder qb2 = new QFBuilder("model", "=", this.getModelId());
            // Exactly one control version with a nonzero audit trail supplies adjust_show; zero or
            // several fall back to the ATTotal member.
            qb2.add("audittrail", "!=", 0);
            DynamicObjectCollection controlVersions =
                    QueryServiceHelper.query("eb_controlversion", "audittrail", qb2.toArray());
            if (controlVersions != null && controlVersions.size() == 1) {
                DynamicObject versionObj = controlVersions.get(0);
                this.getModel().setValue("adjust_show", versionObj.get("audittrail"));
            } else {
                QFBuilder qf = new QFBuilder("model", "=", this.getModelId());
                qf.add("number", "=", "ATTotal");
                DynamicObject adjustShowObj =
                        BusinessDataServiceHelper.loadSingleFromCache("epm_audittrialmembertree",
                                "id,number,name,dimension", qf.toArray());
                if (adjustShowObj != null) {
                    this.getModel().setValue("adjust_show", adjustShowObj.get("id"));
                }
            }
            // With nothing stored, all four flags default to false.
            this.getModel().setValue(BUDGET_BALANCE, false);
            this.getModel().setValue(ALLOW_NEGATIVE, false);
            this.getModel().setValue(ALLOW_ROWDIM_SAME, false);
            this.getModel().setValue(ALLOW_ONORDER_BILL, false);

        } else {
            // 结构是：
            // 调整小科目，调整展示科目， 预算结余
            Map paramMap = SerializationUtils.fromJsonString(paramJson, Map.class);
            // Member settings are stored as maps keyed by "id"; a missing map leaves the field at
            // its current value.
            Map adjustSmallMap = (Map) paramMap.get(ADJUST_SMALL);
            if (adjustSmallMap != null) {
                this.getModel().setValue(ADJUST_SMALL, adjustSmallMap.get("id"));
            }
            Map adjustShowMap = (Map) paramMap.get(ADJUST_SHOW);
            if (adjustShowMap != null) {
                this.getModel().setValue(ADJUST_SHOW, adjustShowMap.get("id"));
            }
            Object budgetBalance = paramMap.get(BUDGET_BALANCE);
            // Boolean.TRUE.equals turns a missing key, null, false or any non-Boolean value into
            // false, e.g. a stored string "true" yields false.
            this.getModel().setValue(BUDGET_BALANCE, Boolean.TRUE.equals(budgetBalance));
            // 允许被使用金额为负数
            Object allowNegative = paramMap.get(ALLOW_NEGATIVE);
            this.getModel().setValue(ALLOW_NEGATIVE, Boolean.TRUE.equals(allowNegative));

            Object allowRowDimSame = paramMap.get(ALLOW_ROWDIM_SAME);
            this.getModel().setValue(ALLOW_ROWDIM_SAME, Boolean.TRUE.equals(allowRowDimSame));
            Object allowOnOrderBill = paramMap.get(ALLOW_ONORDER_BILL);
            this.getModel().setValue(ALLOW_ONORDER_BILL, Boolean.TRUE.equals(allowOnOrderBill));
        }
    }

    @Override
    public Set<Long> getPermModelList() {
        // Only models the user is permitted to use under BGMD are returned.
        return MemberPermHelper.getLimitedModelListByUser(ApplicationTypeEnum.BGMD);
    }
}
