package com.velralor.pos.application;

/**
 * Base of the singleton component (AppComponent): the root entry points of SingletonEntryComponent,
 * which AppComponent implements.
 */
public abstract class ApplicationComponentBase extends SingletonEntryComponent {
}
