// Stand-in for the exocr bank-card scanner SDK, which no registry serves. There is no camera
// scanner: recognize() only shows the overlay view given to setView (with no camera picture
// behind it), no card is ever found (getCardInfo() is null), and the screen stays until the user
// leaves it through the overlay's own buttons or back.
package exocr.bankcard;

import android.app.Activity;
import android.view.View;

public class BankManager {
    public enum supportOrientations { onlyPortrait }

    private static final BankManager INSTANCE = new BankManager();
    private View view;
    private supportOrientations orientation;
    private boolean showLogo;
    private boolean flash;

    private BankManager() {
    }

    public static BankManager getInstance() {
        return INSTANCE;
    }

    public void setView(View view) { this.view = view; }

    public void setRecoSupportOrientation(supportOrientations orientation) { this.orientation = orientation; }

    public void showLogo(boolean show) { this.showLogo = show; }

    public void recognize(ViewEvent event, Activity activity) {
        if (view != null && view.getParent() == null) activity.setContentView(view);
    }

    public void stopRecognize() {
        view = null;
    }

    public void setFlash(boolean on) { this.flash = on; }

    public EXBankCardInfo getCardInfo() {
        return null;
    }
}
