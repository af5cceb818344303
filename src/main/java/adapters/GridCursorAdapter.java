package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Cursor adapter for the one-column grids (books on home, chapters of a book). Each cell keeps a
 * ViewHolder tag whose text is the view bound to the first "from" column.
 */
public class GridCursorAdapter extends SimpleCursorAdapter {

    private final int[] viewIds;

    public GridCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        // The target ids are kept so newView can find the view bound to the first "from" column.
        this.viewIds = to;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        // Takes the first id in "to"; an empty array throws here as soon as the first cell is
        // made.
        holder.text = view.findViewById(viewIds[0]);
        view.setTag(holder);
        return view;
    }

    /**
     * The cell's bound text view.
     */
    public static class ViewHolder {
        public TextView text;
    }
}
