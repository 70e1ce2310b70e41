/*
 * Routes deep links through the app and library module registries, passed as one list to
 * BaseDeepLinkDelegate. The second constructor also passes a scheme map on to the base class.
 */
package com.velralor.pos.gui;

import com.airbnb.deeplinkdispatch.BaseDeepLinkDelegate;
import com.airbnb.deeplinkdispatch.BaseRegistry;
import com.velralor.pos.common.AppDeepLinkModuleRegistry;
import com.velralor.pos.common.LibraryDeepLinkModuleRegistry;

import java.util.Arrays;
import java.util.Map;

public final class DeepLinkDelegate extends BaseDeepLinkDelegate {
  public DeepLinkDelegate(AppDeepLinkModuleRegistry appDeepLinkModuleRegistry,
          LibraryDeepLinkModuleRegistry libraryDeepLinkModuleRegistry) {
    // Both registries go into one list, in this order, for the base class to look up.
    super(Arrays.<BaseRegistry>asList(appDeepLinkModuleRegistry,
            libraryDeepLinkModuleRegistry));
  }

  public DeepLinkDelegate(AppDeepLinkModuleRegistry appDeepLinkModuleRegistry,
          LibraryDeepLinkModuleRegistry libraryDeepLinkModuleRegistry,
          Map<String, String> schemeMap) {
    super(Arrays.<BaseRegistry>asList(appDeepLinkModuleRegistry,
            libraryDeepLinkModuleRegistry), schemeMap);
  }
}
