/*
 * Gson fills it from the whole push JSON. type is the only field with a getter, so listeners can
 * tell message kinds apart but cannot read the title or content.
 */
package com.ym419.android.sale.event;

/**
 * Posted when a push message arrives. type names the message kind, such as "gl_sale" or
 * "gl_payment".
 */
public class ReceiveMessage {
    private String title;
    private String content;
    private String type;

    public String getType() {
        return type;
    }
}
