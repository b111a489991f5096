/*
 * Empty interface with no methods, so implementing it adds no behaviour.
 */
package com.eldanex.bridge.listener;

public interface DownloadWithPlayListener {
}
