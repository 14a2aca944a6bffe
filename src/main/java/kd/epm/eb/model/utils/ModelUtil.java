/*
 * Answers isBGModel by handing the model id to NewEbAppUtil.isNewEbModel.
 */
package kd.epm.eb.model.utils;

import kd.epm.eb.common.utils.NewEbAppUtil;

public class ModelUtil {

    public static boolean isBGModel(Long modelId) {
        return NewEbAppUtil.isNewEbModel(modelId);
    }
}
