/*
 * Drives the expense adjustment control-parameter form: it narrows the pickers for the model and
 * for two audit-trail members (adjust_small, adjust_show), fills the fields from a stored JSON
 * parameter string or from built-in defaults, and keeps the fields consistent as the user edits
 * them. registerListener attaches this class as the before-F7 listener of the three fields, and
 * beforeF7Select routes each picker open by field name. The adjust_show picker reads the
 * adjust_small value already in the model, and propertyChanged clears adjust_show when a newly
 * chosen adjust_small no longer lies under it. The three BG-only flags are shown only for BG
 * models, both on new data and after a model change.
 */
package kd.epm.eb.formplugin.controlParamsSetting;

import java.util.EventObject;
import java.util.HashSet;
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
import kd.epm.eb.model.permission.MemberPermHelper;
import kd.epm.eb.model.utils.ModelUtil;

public class ExpenseAdjustParamShowPlugin extends AbstractParamShowPlugin implements BeforeF7SelectListener {

    /**
     * Each key serves both as a form field name and as the key of the same setting in the stored
     * parameter JSON read by setDefaultValue.
     */
    private static final String ON_ORDER = "on_order";
    private static final String ADJUST_SMALL = "adjust_small";
    private static final String ADJUST_SHOW = "adjust_show";
    private static final String BUDGET_BALANCE = "budget_balance";
    private static final String ALLOW_NEGATIVE = "allow_negative";
    private static final String ALLOW_ROWDIM_SAME = "allow_rowdim_same";
    private static final String ALLOW_ONORDER_BILL = "allow_onorder_bill";

    @Override
    public void initialize() {
        super.initialize();
        // The app id is set after the base initialization, so this form runs under bgc whatever
        // the caller passed.
        getView().getFormShowParameter().setAppId("bgc");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit dataEdit = (BasedataEdit)getControl("model");
        // Each control is looked up by key and checked for null, so a layout without one of these
        // fields simply gets no listener for it.
        if (dataEdit != null) {
            dataEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit adjustSmallEdit = (BasedataEdit)getControl(ADJUST_SMALL);
        if (adjustSmallEdit != null) {
            adjustSmallEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit adjustShowEdit = (BasedataEdit)getControl(ADJUST_SHOW);
        if (adjustShowEdit != null) {
            adjustShowEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String key = beforeF7SelectEvent.getProperty().getName();
        switch (key) {
            case "model":
                setModelFilter(beforeF7SelectEvent);
                break;
            case ADJUST_SMALL:
            case ADJUST_SHOW:
                Long modelId = getModelId();
                // A model id of 0 means no model is chosen yet; the member picker is built per
                // model, so it is cancelled with a tip instead of being opened.
                if (modelId == 0L) {
                    getView().showTipNotification(ResManager.loadKDString("请先选择体系。",
                            "ExpenseAdjustParamShowPlugin_2",
                            "epm-eb-formplugin",
                            new Object[0]));
                    beforeF7SelectEvent.setCancel(true);
                    return;
                }
                // Single-select picker over the AuditTrail dimension of the chosen model,
                // returning ListSelectedRow results.
                MemberF7Parameter f7Param =
                        NewF7Utils.singleF7(modelId, NewF7Utils.getDimension(modelId, SysDimensionEnum.AuditTrail.getNumber()), ListSelectedRow.class.getName());
                if ("adjust_small".equals(key)) {
                    // adjust_small accepts only leaf members, while adjust_show may be any member
                    // on that leaf's path.
                    f7Param.setOnlySelLeaf(true);
                } else {
                    Object small = this.getModel().getValue("adjust_small");
                    // With no adjust_small chosen, no path filter is added and any AuditTrail
                    // member can be picked for adjust_show.
                    if (small != null) {
                        String longnumber = ((DynamicObject)small).getString("longnumber");
                        // Splitting the long number on "!" gives the number of each member on the
                        // path, e.g. "R!A!B" yields R, A and B, so the picker offers only the
                        // small member and its ancestors.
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
     * Limits the model picker to models the current user is permitted to manage and whose report
     * type is EB or BG.
     */
    private void setModelFilter(BeforeF7SelectEvent beforeF7SelectEvent){
        List<QFilter> customQFilters = beforeF7SelectEvent.getCustomQFilters();
        Set<Long> manageModelIds = MemberPermHelper.getLimitedModelListByUser();
        customQFilters.add(new QFilter("id","in",manageModelIds));
        customQFilters.add(new QFilter("reporttype","in",new String[]{ApplicationTypeEnum.EB.getIndex(),ApplicationTypeEnum.BG.getIndex()}));
        beforeF7SelectEvent.getFormShowParameter().setCustomParam("noNeedDefaultQFilter", "true");
    }


    /**
     * Any control key other than the two audit-trail member fields yields an empty string.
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
    protected void setDefaultValue() {

        // The model's report type is read first; if no model row matches the current id, the
        // method returns without touching visibility or any field value.
        QFilter filter = new QFilter("id", "=", getModelId());
        DynamicObject modelObj = QueryServiceHelper.queryOne("epm_model", "id,reportType", filter.toArray());
        if (modelObj == null) {
            return;
        }

        String reportType = modelObj.getString("reportType");
        //隐藏掉订单是否预算结余
        if (ApplicationTypeEnum.BG.getIndex().equals(reportType)) {
            // on_order is hidden for BG models and shown for every other report type.
            this.getView().setVisible(false, new String[]{"on_order"});
        } else {
            this.getView().setVisible(true, new String[]{"on_order"});
        }
        // An empty stored parameter string selects the built-in defaults; otherwise every field is
        // taken from the JSON.
        String paramJson = getParamSettings();
        // 未配置参数时使用写死的默认值
        if (StringUtils.isEmpty(paramJson)) {
            // 是否订单预算结余
            this.getModel().setValue("on_order", false);

            // 调整小科目
            QFBuilder qb = new QFBuilder("model", "=", this.getModelId());
            // Default adjust_small is this model's AuditTrail member numbered EntityInput; if none
            // exists the field is left unchanged.
            qb.add("number", "=", "EntityInput");
            DynamicObject memberObj =
                    BusinessDataServiceHelper.loadSingleFromCache("epm_audittrialmembertree",
                            "id,number,name,dimension", qb.toArray());
            if (memberObj != null) {
                this.getModel().setValue("adjust_small", memberObj.get("id"));
            }

            // 调整展示列
            // 体系下只有一个控制版本设置了审计轨迹时，取该审计轨迹
            QFBuilder qb2 = new QFBuilder("model", "=", this.getModelId());
            // Control versions of this model with a nonzero audit trail are counted: exactly one
            // means its audit trail becomes adjust_show, while zero or two or more fall back to
            // the ATTotal member.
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
            // All four flags start as false when nothing is stored.
            this.getModel().setValue("budget_balance", false);
            // 订单预算结余不能为负
            this.getModel().setValue("allow_negative", false);
            this.getModel().setValue("allow_rowdim_same", false);
            this.getModel().setValue("allow_onorder_bill", false);

        } else {
            // 结构是：
            // 是否订单预算结余， 调整小科目，调整展示科目， 预算结余
            Map paramMap = SerializationUtils.fromJsonString(paramJson, Map.class);
            // A key missing from the JSON yields null, and that null is written to the field as
            // is; the two member settings are stored as maps whose "id" entry is used.
            Boolean onOrder = (Boolean)paramMap.get(ON_ORDER);
            Map adjustSmallMap = (Map)paramMap.get(ADJUST_SMALL);
            Map adjustShowMap = (Map)paramMap.get(ADJUST_SHOW);
            Boolean budgetBalance = (Boolean)paramMap.get(BUDGET_BALANCE);
            // 允许为负
            Boolean allowNegative = (Boolean) paramMap.get(ALLOW_NEGATIVE);
            // 要求行列维度一致
            Boolean allowRowDimSame = (Boolean) paramMap.get(ALLOW_ROWDIM_SAME);
            // 允许单据变更
            Boolean allowOnOrderBill = (Boolean) paramMap.get(ALLOW_ONORDER_BILL);

            this.getModel().setValue(ON_ORDER, onOrder);
            // A missing member map leaves the field at whatever value it already had.
            if (adjustSmallMap != null) {
                this.getModel().setValue(ADJUST_SMALL, adjustSmallMap.get("id"));
            }
            if (adjustShowMap != null) {
                this.getModel().setValue(ADJUST_SHOW, adjustShowMap.get("id"));
            }
            this.getModel().setValue(BUDGET_BALANCE, budgetBalance);
            this.getModel().setValue(ALLOW_NEGATIVE, allowNegative);
            this.getModel().setValue(ALLOW_ROWDIM_SAME, allowRowDimSame);
            this.getModel().setValue(ALLOW_ONORDER_BILL, allowOnOrderBill);
        }
    }



    @Override
    public Set<Long> getPermModelList() {
        // Union of the user's permitted EB and BG model ids; a model present in both sets appears
        // once.
        Set<Long> ids = new HashSet<>(16);
        Set<Long> oldEbIds = MemberPermHelper.getLimitedModelListByUser(ApplicationTypeEnum.EB);
        Set<Long> newEbIds = MemberPermHelper.getLimitedModelListByUser(ApplicationTypeEnum.BG);
        ids.addAll(oldEbIds);
        ids.addAll(newEbIds);
        return ids;
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        //选择小科目，清空大科目
        if (ADJUST_SMALL.equals(name)) {
            // Only the first entry of the change set is read, and clearing adjust_small leaves
            // adjust_show untouched.
            Object newValue = e.getChangeSet()[0].getNewValue();
            if (newValue != null) {
                String longnumber = ((DynamicObject)newValue).getString("longnumber");
                // 去取出大科目，如果存在且不是这个小科目的上级节点，那要清空掉
                Object value = this.getModel().getValue(ADJUST_SHOW);
                // With no adjust_show chosen there is nothing to check or clear.
                if (value != null) {
                    String showNumber = ((DynamicObject)value).getString("longnumber");
                    // Path test on long numbers: small "R!A!B" keeps show "R!A" or "R!A!B", and a show member
                    // not on the small member's path, such as "R!A" for "R!AB", is cleared.
                    if (!(longnumber + "!").startsWith(showNumber + "!")) {
                        this.getModel().setValue(ADJUST_SHOW, null);
                    }
                }
            }
        }
        // 改了模型之后的默认处理
        else if ("model".equals(name)) {
            // On a model change the three BG-only flags are shown only for a BG model, and their
            // values are reset to null so choices made under the previous model do not carry over.
            Object newValue = e.getChangeSet()[0].getNewValue();
            if (newValue != null) {
                DynamicObject newModel = (DynamicObject) newValue;
                boolean bgModel = ModelUtil.isBGModel(newModel.getLong("id"));
                this.getView().setVisible(bgModel, ALLOW_NEGATIVE);
                this.getModel().setValue(ALLOW_NEGATIVE,null);
                this.getView().setVisible(bgModel, ALLOW_ROWDIM_SAME);
                this.getModel().setValue(ALLOW_ROWDIM_SAME,null);
                this.getView().setVisible(bgModel, ALLOW_ONORDER_BILL);
                this.getModel().setValue(ALLOW_ONORDER_BILL,null);

            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Visibility of the BG-only flags follows the model already set on new data; unlike a
        // model change, their values are not reset here.
        boolean bgModel = ModelUtil.isBGModel(getModelId());
        this.getView().setVisible(bgModel, ALLOW_NEGATIVE);
        this.getView().setVisible(bgModel, ALLOW_ROWDIM_SAME);
        this.getView().setVisible(bgModel, ALLOW_ONORDER_BILL);
    }
}
