/*
 * Answers member lookups for one model straight from the database: each call finds the dimension
 * by number, then queries that dimension's member entity for the code and wraps the member's
 * dataset id in a Member.
 */
package kd.epm.eb.common.cache;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.memberf7.NewF7Utils;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.utils.QFBuilder;

public class ModelCacheContext {

    /** The member lookup of the model, read from the entity that holds each dimension's members. */
    public static IModelCacheHelper getOrCreate(Long modelId) {
        // Each lookup runs two queries; the lambda keeps no state between calls.
        return (dimensionNumber, number) -> {
            DynamicObject dimension = NewF7Utils.getDimension(modelId, dimensionNumber);
            QFBuilder qb = new QFBuilder("model", "=", modelId);
            qb.add("dimension", "=", dimension.getLong("id"));
            qb.add("number", "=", number);
            DynamicObject member = QueryServiceHelper.queryOne(dimension.getString("membermodel"), "dataset", qb.toArray());
            return member == null ? null : new Member(member.getLong("dataset"));
        };
    }
}
