package com.ym419.android.sale.util.bus;

/**
 * EventBus 事件的基类，具体事件在 bus.event 包中
 */
public class BusEvent {
}
