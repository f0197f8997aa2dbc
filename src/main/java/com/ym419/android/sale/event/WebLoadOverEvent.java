/*
 * Empty event type with no fields; only its class carries meaning.
 */
package com.ym419.android.sale.event;

public class WebLoadOverEvent {
}
