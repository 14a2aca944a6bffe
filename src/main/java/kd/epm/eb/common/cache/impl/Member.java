package kd.epm.eb.common.cache.impl;

/**
 * A dimension member as the model's lookup gives it.
 */
public class Member {

    private final Long datasetId;

    public Member(Long datasetId) {
        this.datasetId = datasetId;
    }

    public Long getDatasetId() {
        return datasetId;
    }
}
