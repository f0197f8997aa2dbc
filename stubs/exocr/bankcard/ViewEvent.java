// Stand-in for the exocr bank-card scanner SDK, which no registry serves: the scanning screen's
// callbacks.
package exocr.bankcard;

import android.graphics.Rect;

public interface ViewEvent {
    void onBankCardDetected(boolean finish);

    void invalideView(int errCode);

    Rect getRectByOrientation(int orientation);

    void onCameraDenied();
}
