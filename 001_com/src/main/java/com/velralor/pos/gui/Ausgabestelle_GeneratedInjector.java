/*
 * Hilt entry point, installed in ActivityComponent, whose single method takes an Ausgabestelle so
 * its injected members can be filled from that activity's component.
 */
package com.velralor.pos.gui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point for Ausgabestelle, installed in ActivityComponent.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = Ausgabestelle.class)
@GeneratedEntryPoint
public interface Ausgabestelle_GeneratedInjector {
    void injectAusgabestelle(Ausgabestelle ausgabestelle);
}
