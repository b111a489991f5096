/*
 * Identical to ActivityProxy0; the separate class gives the manifest another proxy slot.
 */
package com.calbetra.agileplugin.dynamic.component;

public class ActivityProxy16 extends ActivityProxy0 {
}
