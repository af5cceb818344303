/*
 * A Preference subclass whose three constructors only forward to the matching Preference
 * constructors, adding no behaviour of their own.
 */
package the.catholic.bible.offline.intercalve;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class DamascuSalvati extends Preference {
    public DamascuSalvati(Context context) {
        super(context);
    }

    public DamascuSalvati(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DamascuSalvati(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
