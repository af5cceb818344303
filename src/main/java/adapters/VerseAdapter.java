package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import the.catholic.bible.offline.R;

/**
 * Cursor adapter for verse rows (reader, favourites, highlighted and notes lists). It binds the
 * columns given in "from" to the views in "to" and keeps one VerseHolder per row as the row tag.
 */
public class VerseAdapter extends SimpleCursorAdapter {

    private final String[] from;
    private final int[] to;

    // The views of one row; fields are null when the row layout lacks the view
    public static class VerseHolder {
        public TextView verseText;
        public TextView numberText;
        public TextView chapterText;
        public TextView bookNameText;
        public TextView commentaryText;
        public TextView noteText;
        public TextView headingText;
        public ImageView menuIcon;
        public ImageView shareIcon;
    }

    public VerseAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        this(context, layout, c, from, to, flags, 0);
    }

    public VerseAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int listType) {
        super(context, layout, c, from, to, flags);
        this.from = from;
        this.to = to;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = super.newView(context, cursor, parent);
        VerseHolder holder = new VerseHolder();
        // These three are found through the column binding, so they follow whatever ids the caller
        // passed. The rest use fixed ids and stay null in layouts without them.
        holder.verseText = boundView(row, "texto");
        holder.numberText = boundView(row, "numero");
        holder.chapterText = boundView(row, "capitulo");
        holder.bookNameText = row.findViewById(R.id.verse_book);
        holder.commentaryText = row.findViewById(R.id.verse_comment);
        holder.noteText = row.findViewById(R.id.verse_note);
        holder.headingText = row.findViewById(R.id.verse_heading);
        holder.menuIcon = row.findViewById(R.id.verse_menu);
        holder.shareIcon = row.findViewById(R.id.verse_share);
        // getView overrides read the holder back from the tag with a cast.
        row.setTag(holder);
        return row;
    }

    // The view the caller bound to the given column, or null when the column is not bound
    private TextView boundView(View row, String column) {
        // Only pairs present in both arrays are checked, so a shorter "to" is never indexed past
        // its end. On a duplicate column the first match wins.
        for (int i = 0; i < from.length && i < to.length; i++) {
            if (column.equals(from[i])) {
                return row.findViewById(to[i]);
            }
        }
        return null;
    }
}
