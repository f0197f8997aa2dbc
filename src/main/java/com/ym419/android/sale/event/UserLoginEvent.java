/*
 * EventBus event that carries the token from a user_login push message.
 */
package com.ym419.android.sale.event;

/**
 * Posted when the member has been logged out from elsewhere.
 */
public class UserLoginEvent {
    private String token;

    public UserLoginEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
