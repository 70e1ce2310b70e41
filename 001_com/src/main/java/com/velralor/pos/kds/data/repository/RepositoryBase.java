package com.velralor.pos.kds.data.repository;

/**
 * Page position of the paged KDS order list.
 */
public interface RepositoryBase {
    int getCurrentPage();

    /** true moves to the next page, false resets to page 0. */
    void getNextPage(boolean isNext);
}
