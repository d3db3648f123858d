/*
 * Base service contract. By default a service caches neither on show nor without internet.
 */
package com.caltavia.ttplugins.core.interfaces.internal;

public interface TTPService {
    String getServiceVersion();

    default boolean shouldCacheOnShow() {
        return false;
    }

    default boolean canCacheWithoutInternet() {
        return false;
    }
}
