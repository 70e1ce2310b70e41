/*
 * Empty final class implementing four Hilt marker interfaces: the service, view,
 * view-with-fragment and generated component types, with no bindings of its own.
 */
package com.velralor.pos.application;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.internal.GeneratedComponent;

public final class ComponentMarker implements ServiceComponent, GeneratedComponent, ViewComponent, ViewWithFragmentComponent {
}
