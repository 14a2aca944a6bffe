package kd.epm.eb.common.cache;

import kd.epm.eb.common.cache.impl.Member;

/**
 * A model's members, looked up by dimension and number.
 */
public interface IModelCacheHelper {

    /** The member of the dimension with this number, or null. */
    Member getMember(String dimensionNumber, String number);
}
