package com.netease.android.cloudgame.gaming.ws.data;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import gaming.mobile.util.DimensionUtils;

/**
 * Command from the game side, "code arg1 arg2 ...", from the gateway ({"op":"input","data":{"cmd":...}})
 * or the RTC data channel (the bare text).
 */
public class ServerInputData extends Data {
    /** Show the soft keyboard (also handled by the mobile input view). */
    public static final int CMD_SHOW_KEYBOARD = 1;
    /** Mouse cursor: "100 hotspotX hotspotY base64Image". */
    public static final int CMD_MOUSE_CURSOR = 100;
    // The codes below are not named anywhere else in the app.
    public static final int CMD_INPUT_DISCONNECT = 6;
    public static final int CMD_INPUT_CONNECT = 7;
    public static final int CMD_GAME_FIRST_FRAME = 110;
    /** "109 base64Json": a payment request. */
    public static final int CMD_PAY = 109;

    @Nullable
    private final String cmd;

    public ServerInputData(@Nullable JSONObject data) {
        this.cmd = data == null || data.isNull("cmd") ? null : data.optString("cmd");
    }

    public ServerInputData(@Nullable String cmd) {
        this.cmd = cmd;
    }

    @Nullable
    public String getCmd() {
        return cmd;
    }

    @Override
    public String getOperate() {
        return "input";
    }

    /** Leading code of the command, or -1. */
    public int getCode() {
        if (cmd == null) {
            return -1;
        }
        int end = cmd.indexOf(' ');
        String code = end < 0 ? cmd : cmd.substring(0, end);
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Keeps the last cursor command for the cursor overlay. */
    public void syncMouseStatus() {
        if (getCode() == CMD_MOUSE_CURSOR) {
            DimensionUtils.cursorInfo = cmd;
        }
    }

    public boolean isShowKeyboardInput() {
        return getCode() == CMD_SHOW_KEYBOARD;
    }

    public boolean isPayInput() {
        return getCode() == CMD_PAY;
    }

    /** Text after the code, "" when there is none. */
    public String getPayRequest() {
        int start = cmd == null ? -1 : cmd.indexOf(' ');
        return start < 0 ? "" : cmd.substring(start + 1).trim();
    }

    public boolean isGameFirstFrame() {
        return getCode() == CMD_GAME_FIRST_FRAME;
    }

    public boolean isInputDisconnect() {
        return getCode() == CMD_INPUT_DISCONNECT;
    }

    public boolean isInputConnect() {
        return getCode() == CMD_INPUT_CONNECT;
    }

    @Override
    public String toString() {
        return getObject("cmd", cmd).toString();
    }
}
