/*
 * An empty public class with no fields or methods; it carries no state or behaviour.
 */
package com.velralor.pos.common;

public class AppDeepLinkModule {

}
