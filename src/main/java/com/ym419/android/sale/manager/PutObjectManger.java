/*
 * Uploads one in-memory byte array to an OSS bucket under a fixed key. Credentials are STS values
 * from Config, and each call builds a fresh OSSClient. The constructor fixes the bucket, key and
 * data, and putObjectFromLocalFile performs the upload and builds the URL.
 */
package com.ym419.android.sale.manager;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.ym419.android.sale.GLApplication;

/**
 * Uploads bytes to OSS under an object name. The upload is synchronous, so call it off the main
 * thread.
 */
public class PutObjectManger {

    private final String bucketName;
    private final String objectKey;
    private final byte[] uploadData;

    public PutObjectManger(String bucketName, String objectKey, byte[] uploadData) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadData = uploadData;
    }

    /**
     * Returns the object's public URL, or null when the upload fails. The endpoint is
     * Config.ENDPOINT unless the system property "sale.oss.endpoint" names another; with an IP
     * endpoint such as http://127.0.0.1:8080 the URL is path-style, http://127.0.0.1:8080/bucket/key.
     */
    public String putObjectFromLocalFile() {
        String endpoint = System.getProperty("sale.oss.endpoint", Config.ENDPOINT);
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                Config.ACCESS_KEY_ID, Config.ACCESS_KEY_SECRET, Config.SECURITY_TOKEN);
        // The context comes from GLApplication.getInstance, so this must run after
        // Application.onCreate. Each call builds its client setup again from the start.
        OSSClient oss = new OSSClient(GLApplication.getInstance(), endpoint, credentialProvider);
        try {
            oss.putObject(new PutObjectRequest(bucketName, objectKey, uploadData));
            // The URL is built from the endpoint, bucket and key without a signature.
            return oss.presignPublicObjectURL(bucketName, objectKey);
        } catch (ClientException e) {
            // Client-side failures (network or local) and service rejections, whose raw server
            // message is also logged, both end in a null return.
            Log.e(PutObjectManger.class.getName(), "put object failed", e);
        } catch (ServiceException e) {
            Log.e(PutObjectManger.class.getName(), "put object failed: " + e.getRawMessage(), e);
        }
        return null;
    }
}
