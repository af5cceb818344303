/*
 * Builds the chapter picker on demand and keeps at most one picker open through the single enum
 * instance. show closes any earlier picker before building a new one, and a tap on a chapter calls
 * dismiss before starting the reader, so the stored reference is cleared each time. A repeated
 * dismiss call does nothing.
 */
package dialogs;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import the.catholic.bible.offline.activities.VersesActivity;
import the.catholic.bible.offline.intercalve.AppUtils;

/**
 * Chapter picker for one book: a grid of the chapter numbers. Choosing one saves it as the book's
 * last-read chapter and opens the reader at it with the extras the reader reads in onCreate.
 */
public enum ChaptersDialog {
    INSTANCE;

    private AlertDialog dialog;

    public void show(final Context context, final int bookId, final int chapterCount, final String bookName) {
        dismiss();

        // The labels are 1-based: a chapterCount of 3 gives {"1","2","3"}, and a count of 0 gives
        // an empty grid.
        String[] chapters = new String[chapterCount];
        for (int i = 0; i < chapterCount; i++) {
            chapters[i] = String.valueOf(i + 1);
        }

        GridView grid = new GridView(context);
        grid.setNumColumns(5);
        // 8 dp converted to pixels; at a density of 2.0 this is 16 px on each side.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        grid.setPadding(padding, padding, padding, padding);
        grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, chapters) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The cast holds because simple_list_item_1 is a single TextView; only its text is
                // centred.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions start at 0, so position 0 is chapter 1.
                int chapter = position + 1;
                AppUtils.INSTANCE.getPreferences(context).edit()
                        .putString("last" + bookName, String.valueOf(chapter)).apply();
                Intent intent = new Intent(context, VersesActivity.class);
                intent.putExtra("Book", bookId);
                intent.putExtra("Chap", chapter);
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("BookName", bookName);
                // Closing before the reader starts also clears the reference, so the next show
                // starts clean.
                dismiss();
                context.startActivity(intent);
            }
        });

        // The null cancel listener lets the button just close the dialog; the stored reference
        // stays until the next show or dismiss.
        dialog = new AlertDialog.Builder(context)
                .setTitle(bookName)
                .setView(grid)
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
