package dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.bible.database.BibleDatabaseHelper;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.activities.VersesActivity;

/**
 * Note editor for one verse (a versiculos _id). It saves a new note, edits the existing one or
 * deletes it through BibleDatabaseHelper's note methods. Saving an empty text deletes an existing
 * note and is refused when there is none.
 * The source says who opened it: 0 the reader, 1 favourites, 3 highlighted, others the notes list.
 * The reader is told through the "From" extra (1 saved, 2 deleted), which its onNewIntent reads;
 * any other screen that opened it is recreated so its list shows the change.
 */
public enum NoteManager {
    INSTANCE;

    /**
     * Values sent in the "From" extra, which the reader reads in onNewIntent.
     */
    private static final int SAVED = 1;
    private static final int DELETED = 2;

    private AlertDialog dialog;

    public void show(final Context context, int verseRowId, final int source) {
        dismiss();

        final BibleDatabaseHelper db = BibleDatabaseHelper.getInstance(context.getApplicationContext());
        if (!db.isDatabaseOpen()) {
            // Opened on demand so the note queries below do not run on a closed database.
            db.openDatabase();
        }

        Cursor verse = db.getVerseById(verseRowId);
        // An unknown verse id shows nothing. An empty cursor is closed before returning.
        if (verse == null) {
            return;
        }
        if (!verse.moveToFirst()) {
            verse.close();
            return;
        }
        // The row is read once and closed. Only these three values are kept.
        final int verseNumber = verse.getInt(verse.getColumnIndexOrThrow("numero"));
        final int chapter = verse.getInt(verse.getColumnIndexOrThrow("capitulo"));
        final int bookId = verse.getInt(verse.getColumnIndexOrThrow("libro"));
        verse.close();

        // Notes are keyed by book number, chapter and verse, not by the verse row id, so the book
        // id is mapped to its number first.
        final int bookNumber = db.getBookNumber(bookId);
        final String bookName = db.getBookNameById(bookId);
        // getNote returns "text|date|id"; only the text is edited.
        String stored = db.getNote(bookNumber, chapter, verseNumber);
        // Null means there is no note yet. This decides whether Delete is offered and what an
        // empty save does.
        final boolean hasNote = stored != null;

        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setMinLines(3);
        input.setGravity(Gravity.TOP | Gravity.START);
        input.setHint(R.string.note_placeholder);
        if (hasNote) {
            // Only the part before the first '|' goes into the editor, which leaves out the date
            // and id.
            input.setText(stored.split("\\|")[0]);
            // The cursor is put at the end so typing continues the note.
            input.setSelection(input.getText().length());
        }
        FrameLayout container = new FrameLayout(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        // 16 dp at the sides, 8 dp at the top and none at the bottom: density 3.0 gives 48, 24, 48
        // and 0 px.
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(input);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(bookName + " " + chapter + ":" + verseNumber)
                .setView(container)
                .setPositiveButton(R.string.note_save, null)
                .setNegativeButton(android.R.string.cancel, null);
        if (hasNote) {
            builder.setNeutralButton(R.string.note_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // The note's row id is looked up from its verse key, then removed.
                    db.deleteNote(db.findNoteId(bookNumber, chapter, verseNumber));
                    finish(context, source, DELETED, bookId, chapter, bookName, db);
                }
            });
        }
        dialog = builder.create();
        dialog.show();

        // The save button is handled here so an empty note can be refused with the editor left open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text of only whitespace counts as empty.
                String text = input.getText().toString().trim();
                if (text.isEmpty()) {
                    if (hasNote) {
                        db.deleteNote(db.findNoteId(bookNumber, chapter, verseNumber));
                        finish(context, source, DELETED, bookId, chapter, bookName, db);
                    } else {
                        Toast.makeText(context, R.string.note_empty, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // The same call is used whether or not a note already exists.
                db.saveNote(bookNumber, chapter, verseNumber, text);
                finish(context, source, SAVED, bookId, chapter, bookName, db);
            }
        });
    }

    private void finish(Context context, int source, int result, int bookId, int chapter, String bookName,
                        BibleDatabaseHelper db) {
        // The editor is closed before any screen is reopened or recreated.
        dismiss();
        if (source == 0) {
            // The reader's place goes along, so the intent it keeps after onNewIntent still opens
            // this chapter if the reader is recreated.
            Intent intent = new Intent(context, VersesActivity.class);
            intent.putExtra("Book", bookId);
            intent.putExtra("Chap", chapter);
            // Read again, because the editor is given only the verse.
            intent.putExtra("ChapQuant", db.getChapterCount(bookId));
            intent.putExtra("BookName", bookName);
            intent.putExtra("From", result);
            // With the reader on top, SINGLE_TOP hands this intent to its onNewIntent instead of
            // starting a second reader.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, result == SAVED ? R.string.note_saved : R.string.note_deleted,
                    Toast.LENGTH_SHORT).show();
            // recreate reruns the screen's onCreate so its list reloads. It is skipped for a
            // context that is not an Activity or is already finishing.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                ((Activity) context).recreate();
            }
        }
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
