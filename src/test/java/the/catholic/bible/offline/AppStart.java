package the.catholic.bible.offline;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import the.catholic.bible.offline.intro.IntroActivity;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): does the host's part and no more. It launches the manifest's
 * MAIN/LAUNCHER activity under Robolectric as the system would, follows the activities it starts,
 * prints each screen's title and visible text and writes a PNG of it to target/screens/. On the first
 * start the intro waits for the user: as the user would, the run taps its button to the end, which
 * opens home.
 * Not part of the test run: {@code mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private int shot;

    @Test
    public void start() throws Exception {
        // Started before the first screen and stopped after the last.
        TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        new File("target/screens").mkdirs();
        // The same intent the system uses for the launcher icon. It is null when the manifest has
        // no launcher activity, and then nothing runs.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // At most 8 screens, so a chain of screens that keep starting each other still ends.
        for (int screens = 0; next != null && screens < 8; screens++) {
            // asSubclass throws if the target is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            TestSupport.settle();
            show(activity);
            next = nextInApp(app);
            // Used only inside the intro loop, so screens without this id never dereference it.
            View button = activity.findViewById(R.id.button);
            // Only the intro is tapped, only while it has started nothing, and at most 8 times.
            for (int taps = 0; next == null && activity instanceof IntroActivity && taps < 8; taps++) {
                System.out.println("   (the user taps " + ((TextView) button).getText() + ")");
                button.performClick();
                TestSupport.settle();
                next = nextInApp(app);
            }
        }
        TestSupport.stopServer();
    }

    /** The next activity the app started; what it hands to other apps is only printed. */
    private static Intent nextInApp(Application app) {
        // Drains started intents in order. Those without a component go to other apps and are
        // printed and skipped. Explicit intents after the first one stay queued.
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            if (intent.getComponent() != null) return intent;
            System.out.println("   (hands to the system: " + intent + ")");
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("-- " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        for (String text : texts) System.out.println("   " + text);
        // The decor view must be laid out by now, since createBitmap throws on a width or height
        // of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The third screen, if it is IntroActivity, gives "03-IntroActivity.png", so files sort in
        // visiting order.
        File png = new File("target/screens", String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   [" + png + "]");
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines are flattened so each text prints on one line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
