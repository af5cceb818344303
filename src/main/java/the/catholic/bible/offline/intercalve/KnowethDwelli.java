/*
 * An AppCompatTextView subclass whose draw override lays per-line background boxes under the
 * normal text rendering.
 */
package the.catholic.bible.offline.intercalve;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class KnowethDwelli extends AppCompatTextView {

    public KnowethDwelli(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Paints a translucent black box behind every text line
    @Override
    public void draw(Canvas canvas) {
        Layout layout = getLayout();

        // Before the first layout pass getLayout() returns null, so only the text is drawn.
        if(layout != null) {
            int lineCount = layout.getLineCount();
            Rect r = new Rect();

            Paint paint = new Paint();

            paint.setColor(Color.BLACK);
            // An alpha of 200 out of 255 leaves the boxes about 78 percent opaque.
            paint.setAlpha(200);

            for (int i = 0; i < lineCount; i++) {
                r.top = getLayout().getLineTop(i);
                // Each box extends 10 pixels past its line on both sides.
                r.left = (int) (getLayout().getLineLeft(i) - 10);
                r.right = (int) getLayout().getLineRight(i) + 10;
                // The extra line spacing is trimmed from every line except the last, which leaves
                // a gap of that size between boxes.
                r.bottom = (int) (getLayout().getLineBottom(i) - (i + 1 == lineCount ? 0 : getLayout().getSpacingAdd()));
                canvas.drawRect(r, paint);
            }
        }
        // Called after the boxes are drawn so that the text paints over them.
        super.draw(canvas);
    }
}
