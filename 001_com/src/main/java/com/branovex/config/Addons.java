/*
 * Empty subclass that takes its whole add-on behaviour from AddonsHelper.
 */
package com.branovex.config;

import com.branovex.core.support.addons.AddonsHelper;

public class Addons extends AddonsHelper {
}
