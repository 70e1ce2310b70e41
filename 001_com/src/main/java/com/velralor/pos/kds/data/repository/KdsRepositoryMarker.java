/*
 * Empty interface that declares no members and adds no behaviour.
 */
package com.velralor.pos.kds.data.repository;

public interface KdsRepositoryMarker {
}
