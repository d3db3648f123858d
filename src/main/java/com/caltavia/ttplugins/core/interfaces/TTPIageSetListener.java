/*
 * Notified when the age is set while the audience mode is mixed.
 */
package com.caltavia.ttplugins.core.interfaces;

public interface TTPIageSetListener {
    void ageWasSetInMixedMode();
}
