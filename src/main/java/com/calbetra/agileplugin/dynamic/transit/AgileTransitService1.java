/*
 * Identical to AgileTransitService0; the separate class lets the worker process declare it.
 */
package com.calbetra.agileplugin.dynamic.transit;

public class AgileTransitService1 extends AgileTransitService0 {
}
