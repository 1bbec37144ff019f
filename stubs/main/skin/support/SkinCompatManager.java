/*
 * A plain stand-in written for this project, not the skin-support library's code. The app ships
 * no skin, so loading one keeps the default look: there is nothing to swap.
 */
package skin.support;

import android.content.Context;

public class SkinCompatManager {

    private static final SkinCompatManager instance = new SkinCompatManager();

    public static SkinCompatManager init(Context context) {
        return instance;
    }

    /** Loads the saved skin; with no skin shipped, the app's own resources stay in use. */
    public void loadSkin() {
    }
}
