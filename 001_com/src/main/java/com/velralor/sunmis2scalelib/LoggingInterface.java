package com.velralor.sunmis2scalelib;

/**
 * Logging callbacks that take a tag and varargs, plus an error form that takes a throwable.
 */
public interface LoggingInterface {
    void LogE(String logTag, Object... args);
    void LogD(String logTag, Object... args);
    void LogD(String logTag, String msg, Object... args);
    void LogE(String msg, Throwable throwable);
}
