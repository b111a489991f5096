/*
 * Checks CGRtcConfig.updateDeviceConfig against list fields parsed with Gson: first for the
 * device's CPU and GPU models, then with the device's channel listed in disableChannel.
 */
package com.netease.android.cloudgame.gaming.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The RTC blacklist's rule: whole-item model matches, and a listed channel keeps the defaults. */
@RunWith(RobolectricTestRunner.class)
public class CGRtcConfigTest {
    @Test
    public void modelListsMatchWholeItemsAndAListedChannelKeepsTheDefaults() {
        org.robolectric.util.ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        CGRtcConfig config = new CGRtcConfig();
        config.cpuModel = "sm8250";
        config.gpuModel = "Adreno 650";
        // Trace: "sm8150, sm8250" splits into " sm8250" with its space, which is not sm8250, so
        // disableH265Cpu stays false; "Adreno 650" equals the GPU, turning useEglH264 off;
        // "Adreno" is only part of the GPU name, so useEglH265 stays on.
        config.rtcConfigData = new Gson().fromJson("{\"disableH265Cpu\":\"sm8150, sm8250\",\"enableEgl2Cpu\":\"sm8250\","
                + "\"disableH264EglGpu\":\"Adreno 650\",\"disableH265EglGpu\":\"Adreno\"}", CGRtcConfig.CGRtcConfigData.class);

        config.updateDeviceConfig(false);
        assertFalse(config.disableH265Cpu);
        assertFalse(config.useEglH264);
        assertTrue(config.useEglH265);
        assertTrue(config.shouldUseEgl(false));

        // With the channel listed, updateDeviceConfig leaves the defaults: enableEgl2Cpu is false
        // even though sm8250 is listed for it, and useEglH264 is true again.
        config.rtcConfigData.disableChannel = "other,qrsj_mini_cn";
        config.updateDeviceConfig(false);
        assertFalse(config.enableEgl2Cpu);
        assertTrue(config.useEglH264);
    }
}
