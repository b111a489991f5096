/*
 * Identical to ProviderProxy0; the separate class lets another process declare it.
 */
package com.calbetra.agileplugin.dynamic.component;

public class ProviderProxy1 extends ProviderProxy0 {
}
