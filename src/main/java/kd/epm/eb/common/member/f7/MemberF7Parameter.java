package kd.epm.eb.common.member.f7;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * What a member picker offers: the members of a model's dimension, only leaves when asked, and those
 * that pass a serialised QFilter when one is given.
 */
public class MemberF7Parameter {

    private final Long modelId;
    private final DynamicObject dimension;
    private boolean onlySelLeaf;
    private String customCommFilters;

    public MemberF7Parameter(Long modelId, DynamicObject dimension) {
        this.modelId = modelId;
        this.dimension = dimension;
    }

    public Long getModelId() {
        return modelId;
    }

    public DynamicObject getDimension() {
        return dimension;
    }

    public boolean isOnlySelLeaf() {
        return onlySelLeaf;
    }

    public void setOnlySelLeaf(boolean onlySelLeaf) {
        this.onlySelLeaf = onlySelLeaf;
    }

    public String getCustomCommFilters() {
        return customCommFilters;
    }

    public void setCustomCommFilters(String customCommFilters) {
        this.customCommFilters = customCommFilters;
    }
}
