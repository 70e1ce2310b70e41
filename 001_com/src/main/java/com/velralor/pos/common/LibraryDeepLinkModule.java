/*
 * Empty class with no members or behaviour of its own.
 */
package com.velralor.pos.common;

public class LibraryDeepLinkModule {}
