/*
 * Groups shared constants: bitrate gear bounds, the keys and type codes of a work-receiver
 * message, and the policy names for unique workers.
 */
package com.eldanex.bridge.entity;

public class BridgeConstants {

    public interface ThresholdData{
        int bitrate_gear_max = 100;

        int bitrate_gear_min = -1;
    }

    public interface WLWorkReceiver {

        String ACTION = "receiver_action";

        /**
         * These three codes are 272, 288 and 304 in decimal.
         */
        int TYPE_COMMON_WORKER = 0x110;
        int TYPE_UNIQUE_WORKER = 0x120;
        int TYPE_CANCEL_WORKER = 0x130;

        String TYPE = "receiver_type";
        String REPORT_URL = "report_url";
        String REPORT_MESSAGE = "report_message";
        String REPORT_SIGN_PARAM = "report_sign_param";
        String WORKER_DELAY_TIME = "worker_delay_time";
        String UNIQUE_WORKER_NAME = "unique_worker_name";
        String UNIQUE_WORKER_TYPE = "unique_worker_type";
        String EXTRA_INFO = "extra_info";
        String WORKER_TAG = "worker_tag";
    }

    /**
     * Lowercase strings, so any comparison against them must match case exactly.
     */
    public interface UniqueWorkerType {
        String APPEND = "append";
        String KEEP = "keep";
        String REPLACE = "replace";
    }
}
