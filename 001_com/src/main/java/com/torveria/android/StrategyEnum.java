/*
 * Names the five presentation strategies that createStrategy can build.
 */
package com.torveria.android;

public enum StrategyEnum {
	STATUS_BAR, FRIENDLY_POPUP, ANNOYING_POPUP, NINJA, CUSTOM
}
