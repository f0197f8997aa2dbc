/*
 * Gson fills user_id from the page's login JSON; getUser_id is the only value this class exposes.
 */
package com.ym419.android.sale.entity;

/**
 * The logged-in member, parsed from the web page's login JSON. MemberSession stores every declared
 * field under its own name, so all fields must be String.
 */
public class MemberEntity {
    private String user_id;

    public String getUser_id() {
        return user_id;
    }
}
