package kd.epm.eb.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.enums.ApplicationTypeEnum;

public class NewEbAppUtil {

    /** Whether the model is a new-style (BG) model. */
    public static boolean isNewEbModel(Long modelId) {
        QFBuilder qb = new QFBuilder("id", "=", modelId);
        qb.add("reporttype", "=", ApplicationTypeEnum.BG.getIndex());
        return QueryServiceHelper.queryOne("epm_model", "id", qb.toArray()) != null;
    }

    /** The model's default row of the entity (isdefault set), or null. */
    public static DynamicObject getDefaultObj(String entityName, Long modelId) {
        QFBuilder qb = new QFBuilder("model", "=", modelId);
        qb.add("isdefault", "=", true);
        return QueryServiceHelper.queryOne(entityName, "id,number,name", qb.toArray());
    }
}
