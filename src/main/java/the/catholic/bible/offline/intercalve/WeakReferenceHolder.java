/*
 * An enum singleton whose one method wraps the given fragment in a WeakReference held in a local
 * variable.
 */
package the.catholic.bible.offline.intercalve;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

public enum WeakReferenceHolder {
    INSTANCE;

    public void storeWeakly(Fragment fragment) {
        WeakReference<Fragment> fragmentWeakReference = new WeakReference<>(fragment);
    }
}
