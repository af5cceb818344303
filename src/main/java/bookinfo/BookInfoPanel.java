package bookinfo;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.bible.database.BibleDatabaseHelper;
import the.catholic.bible.offline.R;

/**
 * Small panel with a book's name and its number of chapters, shown when the chapter screen's title
 * is tapped.
 */
public enum BookInfoPanel {

    oharanSiste;

    /**
     * Only the latest panel is held, and dismiss clears it.
     */
    private Dialog dialog;

    public void show(Context context, Integer bookId) {
        // Any panel still open is closed first, so at most one is tracked.
        dismiss();
        BibleDatabaseHelper db = BibleDatabaseHelper.getInstance(context);
        String bookName = db.getBookNameById(bookId);
        int chapters = db.getChapterCount(bookId);
        // The chapter count fills the book_info_chapters string, so that string must take one
        // number.
        dialog = new AlertDialog.Builder(context)
                .setTitle(bookName)
                .setMessage(context.getString(R.string.book_info_chapters, chapters))
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
    }

    /**
     * Closes the panel if it is open; calling it again, or with no panel, does nothing.
     */
    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
