package dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import the.catholic.bible.offline.R;
import the.catholic.bible.offline.activities.VersesActivity;
import the.catholic.bible.offline.intercalve.AppUtils;

/**
 * Font size picker. The choice is stored as the "fontSize" int in the BiblePreferences file; the
 * screens turn it into the font scale "1." + fontSize (0 gives 1.0, 9 gives 1.9). Opened from the
 * reader, the reader is reopened at the same place so the new size applies; from elsewhere (the
 * settings screen) the value is only stored.
 */
public enum TextSizeDialog {
    INSTANCE;

    private static final int SIZES = 10;

    private AlertDialog dialog;

    public void show(final Context context, final int verseNumber, final int bookId, final int chapter,
                     final int chapterCount, final String bookName, final int dailyFlag) {
        dismiss();

        final SharedPreferences prefs = AppUtils.INSTANCE.getPreferences(context);
        // The stored index preselects a row. The default comes from default_font_size, which must
        // parse as an int.
        int current = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.default_font_size)));

        String[] labels = new String[SIZES];
        for (int i = 0; i < SIZES; i++) {
            // Index i is labelled (100 + 10·i)%: 0 gives 100% and 9 gives 190%, matching the
            // scales 1.0 to 1.9.
            labels[i] = (100 + i * 10) + "%";
        }

        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.text_size_title)
                .setSingleChoiceItems(labels, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The row index itself is stored, so rows and font size values must stay
                        // in step.
                        prefs.edit().putInt("fontSize", which).apply();
                        dismiss();
                        // Only the reader is finished and reopened at the same verse so the new
                        // scale applies. Other screens just store the value.
                        if (context instanceof VersesActivity) {
                            ((Activity) context).finish();
                            AppUtils.INSTANCE.openChapter(context, bookName, chapter, bookId, verseNumber, chapterCount, dailyFlag);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
