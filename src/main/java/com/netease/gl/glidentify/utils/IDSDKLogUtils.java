/*
 * Builds analytics events for the identification flow and hands each one to DLog.postLog. Each
 * method fills a fresh HashMap with fixed keys such as status, errorcode and errormsg and posts it
 * under a fixed event name. Some use the two-argument postLog, while others pass an extra string
 * code and put their map in either the third or the fourth argument. The methods keep no state, so
 * they can be called in any order.
 */
package com.netease.gl.glidentify.utils;

import com.netease.gl.glidentify.video.utils.DLog;

import java.util.HashMap;
import java.util.Map;

public class IDSDKLogUtils {

    public static void logIdentifyAuth(String status, String errorcode, String errormsg) {
        Map<String, Object> ext = new HashMap<>();
        ext.put("status", status);
        // Concatenating with "" turns a null errorcode into the text "null", so this key never
        // holds null, while status is stored exactly as given.
        ext.put("errorcode", "" + errorcode);
        ext.put("errormsg", "" + errormsg);
        DLog.postLog("result_identity_auth", ext);
    }

    public static void logIdentifyAuthUpload(String status, String errorcode, String errormsg) {
        Map<String, Object> ext = new HashMap<>();
        // Unlike the other result methods, status is concatenated here too, so a null status
        // becomes "null".
        ext.put("status", "" + status);
        ext.put("errorcode", "" + errorcode);
        ext.put("errormsg", "" + errormsg);
        DLog.postLog("result_identity_auth_upload", ext);
    }

    public static void logIdentifyAuthInit(String status, String errorcode, String errormsg) {
        Map<String, Object> ext = new HashMap<>();
        ext.put("status", status);
        ext.put("errorcode", "" + errorcode);
        ext.put("errormsg", "" + errormsg);
        DLog.postLog("result_identity_auth_initial", ext);
    }

    public static void logIdentifyBioDetect(String status, String errorcode, String errormsg) {
        Map<String, Object> ext = new HashMap<>();
        ext.put("status", status);
        ext.put("errorcode", "" + errorcode);
        ext.put("errormsg", "" + errormsg);
        DLog.postLog("result_identity_auth_bio_detect", ext);
    }

    public static void logIdentifyAuthBlackList(String errormsg) {
        Map<String, Object> ext = new HashMap<>();
        // The message is stored under the status key, and no errorcode or errormsg entries are
        // added.
        ext.put("status", errormsg);
        DLog.postLog("result_identity_auth_black_list", ext);
    }

    public static void logIdentifyImportId(String stage) {
        Map<String, Object> ext = new HashMap<>();
        ext.put("status", stage);
        // Uses the four-argument postLog with the map as the third argument and null as the
        // fourth.
        DLog.postLog("result_identity_auth_import_id", "136", ext, null);
    }

    public static void logIdentifyUploadCancel() {
        // Both maps are null, so the event carries only its name and code.
        DLog.postLog("clk_identity_auth_upload_cancel", "138", null, null);
    }

    public static void logIdentifyGuardianIdentified(String status, String errorcode, String errormsg) {
        Map<String, Object> ext = new HashMap<>();
        ext.put("status", status);
        ext.put("errorcode", "" + errorcode);
        ext.put("errormsg", "" + errormsg);
        DLog.postLog("result_identity_auth_guardian_identified", "137", ext, null);
    }

    public static void logIdentifyGuardianGetCode(String status, String errorcode, String errormsg) {
        Map<String, Object> ext = new HashMap<>();
        ext.put("status", status);
        ext.put("errorcode", "" + errorcode);
        ext.put("errormsg", "" + errormsg);
        DLog.postLog("result_identity_auth_guardian_get_code", "137", ext, null);
    }

    public static void logBackImport(String stage) {
        Map<String, Object> tmp = new HashMap<>();
        tmp.put("status", stage);
        // Here the map goes to the fourth argument rather than the third, and the third is null.
        DLog.postLog("clk_identity_auth_back_import", "139", null, tmp);
    }

    public static void logBackGame(String stage) {
        Map<String, Object> tmp = new HashMap<>();
        tmp.put("status", stage);
        DLog.postLog("clk_identity_auth_back_game", "139", null, tmp);
    }

    public static void logAppealGuide(String stage) {
        Map<String, Object> tmp = new HashMap<>();
        tmp.put("status", stage);
        DLog.postLog("clk_identity_auth_appeal_guide", "139", null, tmp);
    }

    public static void logClickGameBtn(String type) {
        Map<String, Object> tmp = new HashMap<>();
        tmp.put("button", type);
        DLog.postLog("clk_identity_auth_game_button", "135", tmp, null);
    }

    public static void logPageView(long onTime, String page, Map<String, Object> tmp) {
        Map<String, Object> map = new HashMap<>();
        // The time is turned into a decimal string, for example 1500 becomes "1500". The caller's
        // page is the second argument and its map is passed through as the fourth.
        map.put("page_on_time", "" + onTime);
        DLog.postLog("page_view", page, map, tmp);
    }

    public static void logVideoRecordResult(String status, String step, String errormsg, String errorcode) {
        Map<String, Object> ext = new HashMap<>();
        ext.put("status", status);
        ext.put("type", step);
        // Values are stored unchanged, so nulls reach the map. Note the parameter order, errormsg
        // before errorcode, which differs from the other methods.
        ext.put("errorcode", errorcode);
        ext.put("errormsg", errormsg);
        DLog.postLog("result_identity_auth_video_record", ext);
    }

}
