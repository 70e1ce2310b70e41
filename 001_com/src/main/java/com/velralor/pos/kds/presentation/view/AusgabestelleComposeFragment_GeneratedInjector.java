/*
 * Hilt entry point, installed in the fragment component, through which
 * AusgabestelleComposeFragment has its members injected.
 */
package com.velralor.pos.kds.presentation.view;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = AusgabestelleComposeFragment.class)
@GeneratedEntryPoint
public interface AusgabestelleComposeFragment_GeneratedInjector {
  /**
   * Called with the fragment instance whose injectable fields are to be filled.
   */
  void injectAusgabestelleComposeFragment(AusgabestelleComposeFragment ausgabestelleComposeFragment);
}
