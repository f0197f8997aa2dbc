/*
 * Bus event shaped like the other start event: a public success flag that the constructor sets.
 */
package com.ym419.android.sale.util.bus.event;

import com.ym419.android.sale.util.bus.BusEvent;

public class DPStartEvent extends BusEvent {

    public boolean isSuccess;

    public DPStartEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
