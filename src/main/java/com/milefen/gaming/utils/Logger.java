/*
 * Wraps android.util.Log with one fixed tag per instance, at info and error level only.
 */
package com.milefen.gaming.utils;

import android.util.Log;

public class Logger {

    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void infoLog(String message) {
        Log.i(tag, message);
    }

    public void errorLog(String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
