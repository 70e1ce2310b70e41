/*
 * Hilt entry point for injecting AusgabestelleSettingComposeFragment. It is installed in the
 * activity component rather than a fragment component, so it resolves bindings from the activity's
 * scope.
 */
package com.velralor.pos.kds.presentation.view;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = AusgabestelleSettingComposeFragment.class)
@GeneratedEntryPoint
public interface AusgabestelleSettingComposeFragment_GeneratedInjector {
  /**
   * Receives the fragment whose injectable fields are to be filled.
   */
  void injectAusgabestelleSettingComposeFragment(AusgabestelleSettingComposeFragment ausgabestelleSettingComposeFragment);
}
