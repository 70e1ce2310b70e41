/*
 * Entry point installed in SingletonComponent and tied by @OriginatingElement to orderup.
 */
package com.velralor.pos.application;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Has no methods, so it adds no accessors; SingletonEntryComponent implements it.
 */
@InstallIn(SingletonComponent.class)
@OriginatingElement(topLevelClass = orderup.class)
@GeneratedEntryPoint
public interface orderup_GeneratedInjector {
}
