/*
 * Holds one compile-time flag, DEVELOPER_MODE, fixed to true.
 */
package com.branovex.config;

public class BaseConfig {
    public static final boolean DEVELOPER_MODE = true;
}
