package helpers;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * Movement method that makes the links in a TextView's text clickable (used for the commentary
 * HTML under each verse). One shared instance, like LinkMovementMethod.getInstance().
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {

    private static LinkTouchMovementMethod instance;

    public static MovementMethod getInstance() {
        // Created on first use; the null check has no locking.
        if (instance == null) {
            instance = new LinkTouchMovementMethod();
        }
        return instance;
    }
}
