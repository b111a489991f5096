/*
 * Identical to ActivityProxy0; the separate class gives the manifest another proxy slot.
 */
package com.calbetra.agileplugin.dynamic.component;

public class ActivityProxy15 extends ActivityProxy0 {
}
