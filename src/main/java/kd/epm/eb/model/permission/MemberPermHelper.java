package kd.epm.eb.model.permission;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.enums.ApplicationTypeEnum;

/**
 * The models the current user may use. The platform that these plug-ins run in here has one user, who may
 * use every model.
 */
public class MemberPermHelper {

    public static Set<Long> getLimitedModelListByUser() {
        return modelIds(new QFilter[0]);
    }

    public static Set<Long> getLimitedModelListByUser(ApplicationTypeEnum type) {
        return modelIds(new QFilter("reporttype", "=", type.getIndex()).toArray());
    }

    private static Set<Long> modelIds(QFilter[] filters) {
        return QueryServiceHelper.query("epm_model", "id", filters).stream()
                .map(model -> model.getLong("id")).collect(Collectors.toSet());
    }
}
