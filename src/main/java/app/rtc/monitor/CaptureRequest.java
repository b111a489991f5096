/*
 * Parameters for a CameraCapturer command: facing 1 means front, and height 0 or fps 0 get a
 * default.
 */
package app.rtc.monitor;

public class CaptureRequest {
    public String action;
    public int facing = 1;

    public int width = 0;
    public int height = 0;
    public int fps = 0;
    public int rotation = 0;
}
