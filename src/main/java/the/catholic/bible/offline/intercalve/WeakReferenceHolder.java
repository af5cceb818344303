package the.catholic.bible.offline.intercalve;

import java.lang.ref.WeakReference;

public enum WeakReferenceHolder {
    oharanSiste;

    /**
     * The reference exists only inside this method.
     */
    public void storeWeakly(p.f_2 fragment) {
        WeakReference<p.f_2> fragmentWeakReference = new WeakReference<>(fragment);
    }
}
