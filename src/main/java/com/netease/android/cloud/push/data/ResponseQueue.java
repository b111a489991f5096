/*
 * This result type is chosen by ResponseResult.parseResult when req_op is enqueue. Instead of
 * overriding fromJson, it overrides the parseJsonData hook, which the base fromJson calls only
 * after storing a non-null data object.
 */
package com.netease.android.cloud.push.data;

public final class ResponseQueue extends ResponseResult {
    public DataQueueStatus dataQueueStatus;

    public final DataQueueStatus getDataQueueStatus() {
        return this.dataQueueStatus;
    }

    public final void setDataQueueStatus(DataQueueStatus dataQueueStatus) {
        this.dataQueueStatus = dataQueueStatus;
    }

    @Override
    public void parseJsonData() {
        // this.data is already set at this point, so DataQueueStatus parses that same nested
        // object.
        this.dataQueueStatus = new DataQueueStatus().fromJson(this.data);
    }
}
