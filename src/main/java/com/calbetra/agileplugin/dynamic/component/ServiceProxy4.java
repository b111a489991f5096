/*
 * Identical to ServiceProxy0; the separate class gives the manifest another service slot.
 */
package com.calbetra.agileplugin.dynamic.component;

public class ServiceProxy4 extends ServiceProxy0 {
}
