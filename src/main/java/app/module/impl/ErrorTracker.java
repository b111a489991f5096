/*
 * Holds mutable error state: HTTP status 404, code -1000 and an empty message by default. It also
 * gives the current time in whole Unix seconds.
 */
package app.module.impl;

import app.module.ErrorStateMarker;

public class ErrorTracker implements ErrorStateMarker {

    public int httpStatus = 404;

    public int errorCode = -1000;

    public String errorMessage = "";

    public final long currentTimeSeconds(){
        return System.currentTimeMillis() / 1000;
    }

}
