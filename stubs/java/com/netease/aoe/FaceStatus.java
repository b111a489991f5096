// Stand-in for the device-side face liveness engine (com.netease.aoe), which is native and not
// served: the per-frame face status it reports.
package com.netease.aoe;

public class FaceStatus {
    public float[] headpose;
    public float speed;
    public float face_score;
    public float current_face_status;
}
