/*
 * Activity-component entry point. Hilt_WebHelpActivity casts its generated component to this type
 * and calls injectWebHelpActivity to fill the activity's injected members.
 */
package com.velralor.pos.help.presentation;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@GeneratedEntryPoint
@OriginatingElement(topLevelClass = WebHelpActivity.class)
public interface WebHelpActivity_GeneratedInjector {
    void injectWebHelpActivity(WebHelpActivity webHelpActivity);
}
