/*
 * Reads a single count from the data object after super stores the raw text; count is 0 when data
 * or the count key is missing.
 */
package com.netease.android.cloud.push.data;

import org.json.JSONObject;

public final class ResponseInputAction extends Response {
  public long count;

  @Override
  public ResponseInputAction fromJson(JSONObject json) {
    super.fromJson(json);

    JSONObject data = json.optJSONObject("data");
    if (data != null) {
      this.count = data.optLong("count", 0);
    }

    return this;
  }

  public final long getCount() {
    return this.count;
  }

  public final void setCount(long count) {
    this.count = count;
  }
}
