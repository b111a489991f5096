/*
 * Collects device details, frame dimensions and per-frame face measurements, and serialises them
 * into one JSON string with snake_case keys. At construction, FaceActionInfo and FaceLightingInfo
 * copy the head pose from a FaceStatus and the landmark and rectangle arrays into Float lists.
 * toJson gathers their toJsonObject output into objects keyed by the caller's map keys. baseInfo
 * is a FaceLightingInfo written as base_image, without its name but with its face status.
 */
package com.netease.gl.glidentify.bean;

import com.netease.aoe.FaceStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FaceInfo {
    public String time;
    public int os;
    public String osVersion;
    public String machine;
    public String version;
    public int videoWidth;
    public int videoHeight;
    public List<String> optimalFrameList;
    public FaceLightingInfo baseInfo;
    public Map<String, FaceActionInfo> faceActionInfo;
    public Map<String, FaceLightingInfo> faceLightingInfo;

    /**
     * Returns the whole record as JSON text, or an empty string if building it throws. A failure
     * inside one action or lighting entry drops only that entry.
     */
    public String toJson() {
        try {
            Map<String, Object> body = new HashMap<>();
            body.put("time", time);
            body.put("os", os);
            body.put("os_version", osVersion);
            body.put("machine", machine);
            body.put("version", version);
            body.put("video_width", videoWidth);
            body.put("video_height", videoHeight);
            body.put("optimal_frame_num", optimalFrameList);

            //FaceLightingInfo
            if (baseInfo != null) {
                // Clearing the name changes the caller's baseInfo object itself. The key is also
                // removed from the produced object, so base_image carries no name.
                baseInfo.name = null;
                JSONObject jsonObject = baseInfo.toJsonObject();
                jsonObject.remove("name");
                // FaceLightingInfo.toJsonObject omits face_status, so it is added here for the
                // base image only; entries in the lighting list go out without it.
                jsonObject.put("face_status", baseInfo.faceStatus);
                body.put("base_image", jsonObject);
            }

            //FaceActionInfo
            if (faceActionInfo != null) {
                JSONObject allAction = new JSONObject();
                // Null keys are skipped. A null value throws when dereferenced, and the inner
                // catch absorbs that so the remaining entries are still written.
                for (String key : faceActionInfo.keySet()) {
                    if (key == null) {
                        continue;
                    }
                    try {
                        JSONObject jsonObject = faceActionInfo.get(key).toJsonObject();
                        if (jsonObject != null) {
                            allAction.put(key, jsonObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                body.put("face_action_info_list", allAction);
            }

            //FaceLightingInfo
            if (faceLightingInfo != null) {
                // Follows the same pattern as the action map to produce face_lighting_info_list.
                // Each entry here includes name, rgb and timestamp but no face_status.
                JSONObject allAction = new JSONObject();
                for (String key : faceLightingInfo.keySet()) {
                    if (key == null) {
                        continue;
                    }
                    try {
                        JSONObject jsonObject = faceLightingInfo.get(key).toJsonObject();
                        if (jsonObject != null) {
                            allAction.put(key, jsonObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                body.put("face_lighting_info_list", allAction);
            }

            return new JSONObject(body).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static class FaceActionInfo {
        public List<Float> headPose;
        public List<Float> faceLandMarks;
        public List<Float> faceRect;
        public float faceScore;
        public float speed;
        public float faceStatus;

        /**
         * Builds the per-action JSON. List fields that the constructor left null are passed in the
         * map as null.
         */
        public JSONObject toJsonObject() {
            Map<String, Object> body = new HashMap<>();
            body.put("head_pose", headPose);
            body.put("face_landmarks", faceLandMarks);
            body.put("face_rect", faceRect);
            body.put("speed", speed);
            body.put("face_score", faceScore);
            body.put("face_status", faceStatus);
            return new JSONObject(body);
        }

        /**
         * faceStatus must be non-null, because its speed, score and status are read
         * unconditionally. A null headpose, faceLandmark or faceRect leaves the matching list null
         * instead of empty. The status value is stored as a float.
         */
        public FaceActionInfo(FaceStatus faceStatus, float[] faceLandmark, float[] faceRect) {
            if (faceStatus.headpose != null) {
                this.headPose = new ArrayList<>(faceStatus.headpose.length);
                for (float aFloat : faceStatus.headpose) {
                    this.headPose.add(aFloat);
                }
            }
            if (faceLandmark != null) {
                this.faceLandMarks = new ArrayList<>(faceLandmark.length);
                for (float aFloat : faceLandmark) {
                    this.faceLandMarks.add(aFloat);
                }
            }
            if (faceRect != null) {
                this.faceRect = new ArrayList<>(faceRect.length);
                for (float aFloat : faceRect) {
                    this.faceRect.add(aFloat);
                }
            }
            this.speed = faceStatus.speed;
            this.faceScore = faceStatus.face_score;
            this.faceStatus = faceStatus.current_face_status;
        }
    }

    public static class FaceLightingInfo {
        public List<Float> headPose;
        public List<Float> faceLandMarks;
        public List<Float> faceRect;
        public float faceScore;
        public float speed;
        public float faceStatus;
        public long timeStamp;
        public List<Integer> rgb;
        public String name;

        /**
         * Unlike FaceActionInfo, this includes name, rgb and timestamp and leaves out face_status.
         */
        public JSONObject toJsonObject() {
            Map<String, Object> body = new HashMap<>();
            body.put("name", name);
            body.put("rgb", rgb);
            body.put("head_pose", headPose);
            body.put("face_landmarks", faceLandMarks);
            body.put("face_rect", faceRect);
            body.put("speed", speed);
            body.put("face_score", faceScore);
            body.put("timestamp", timeStamp);
            return new JSONObject(body);
        }

        /**
         * Follows the FaceActionInfo copying rules, then records name and timestamp. rgb is stored
         * as [r, g, b], so an RgbItem with r=255, g=0, b=10 gives [255, 0, 10]; rgb stays null
         * when rgbItem is null.
         */
        public FaceLightingInfo(String name, RgbItem rgbItem, FaceStatus faceStatus,
                                float[] faceLandmark, float[] faceRect, long timeStamp) {
            if (faceStatus.headpose != null) {
                this.headPose = new ArrayList<>(faceStatus.headpose.length);
                for (float aFloat : faceStatus.headpose) {
                    this.headPose.add(aFloat);
                }
            }
            if (faceLandmark != null) {
                this.faceLandMarks = new ArrayList<>(faceLandmark.length);
                for (float aFloat : faceLandmark) {
                    this.faceLandMarks.add(aFloat);
                }
            }
            if (faceRect != null) {
                this.faceRect = new ArrayList<>(faceRect.length);
                for (float aFloat : faceRect) {
                    this.faceRect.add(aFloat);
                }
            }
            this.speed = faceStatus.speed;
            this.faceScore = faceStatus.face_score;
            this.faceStatus = faceStatus.current_face_status;

            this.name = name;
            if (rgbItem != null) {
                this.rgb = new ArrayList<>(3);
                this.rgb.add(rgbItem.r);
                this.rgb.add(rgbItem.g);
                this.rgb.add(rgbItem.b);
            }
            this.timeStamp = timeStamp;
        }
    }
}
