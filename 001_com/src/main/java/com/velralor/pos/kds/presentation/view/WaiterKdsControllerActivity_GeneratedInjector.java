/*
 * Hilt entry point, installed in the activity component, through which WaiterKdsControllerActivity
 * has its members injected.
 */
package com.velralor.pos.kds.presentation.view;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = WaiterKdsControllerActivity.class)
@GeneratedEntryPoint
public interface WaiterKdsControllerActivity_GeneratedInjector {
  /**
   * Takes the activity instance whose injectable fields Hilt fills.
   */
  void injectWaiterKdsControllerActivity(WaiterKdsControllerActivity waiterKdsControllerActivity);
}
