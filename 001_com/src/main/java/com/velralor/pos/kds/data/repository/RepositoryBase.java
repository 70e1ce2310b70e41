package com.velralor.pos.kds.data.repository;

/**
 * Empty interface with no members; implementing it requires nothing.
 */
public interface RepositoryBase {
}
