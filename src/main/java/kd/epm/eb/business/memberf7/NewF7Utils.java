package kd.epm.eb.business.memberf7;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.member.f7.MemberF7Parameter;
import kd.epm.eb.common.utils.QFBuilder;

/**
 * The member picker: over the entity that holds a dimension's members (epm_dimension.membermodel),
 * limited to the model and the dimension.
 */
public class NewF7Utils {

    /** The dimension of the model with this number (id, number, membermodel), or null. */
    public static DynamicObject getDimension(Long modelId, String number) {
        QFBuilder qb = new QFBuilder("model", "=", modelId);
        qb.add("number", "=", number);
        return QueryServiceHelper.queryOne("epm_dimension", "id,number,membermodel", qb.toArray());
    }

    /** A single-select picker of the dimension's members; the selection comes back as rows of returnType. */
    public static MemberF7Parameter singleF7(Long modelId, DynamicObject dimension, String returnType) {
        return new MemberF7Parameter(modelId, dimension);
    }

    /** Hands the picker's entity and filters to the event, so that the platform's picker offers those rows. */
    public static void openF7(BeforeF7SelectEvent event, MemberF7Parameter f7Param) {
        event.getFormShowParameter().setBillFormId(f7Param.getDimension().getString("membermodel"));
        List<QFilter> filters = event.getCustomQFilters();
        filters.add(new QFilter("model", "=", f7Param.getModelId()));
        filters.add(new QFilter("dimension", "=", f7Param.getDimension().getLong("id")));
        if (f7Param.isOnlySelLeaf()) {
            filters.add(new QFilter("isleaf", "=", true));
        }
        if (f7Param.getCustomCommFilters() != null) {
            filters.add(QFilter.fromSerializedString(f7Param.getCustomCommFilters()));
        }
    }
}
