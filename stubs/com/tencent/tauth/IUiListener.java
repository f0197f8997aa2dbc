// Stand-in for the QQ open SDK, which no registry serves: the outcome listener of a QQ call.
package com.tencent.tauth;

/**
 * This listener lacks the QQ SDK's onComplete and onError, so a call can only end in a cancel.
 */
public interface IUiListener {
    void onCancel();
}
