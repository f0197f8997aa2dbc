// Stand-in for the Baidu OCR SDK, which no registry serves: the access token the OCR server grants.
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
