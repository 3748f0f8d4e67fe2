package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.DragEvent;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** What Android does around the app under Robolectric: starts activities, answers permissions, runs time on. */
public class Host {
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new WeakHashMap<>();

    /** Starts the activity an intent names, as the system would, and brings it to the resumed state. */
    public static Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches every activity started since the last call, each on top; returns the top one. */
    public static Activity follow(Activity top) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) top = launch(next);
        }
        return top;
    }

    /**
     * What Android does to a launched screen when the screen opened over it has finished: it comes
     * back, resumed after a translucent popup, restarted after an opaque screen (its pause, and
     * stop, when the other opened are made here too).
     */
    public static void back(Activity top, Activity below) {
        TypedArray theme = top.obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        boolean translucent = theme.getBoolean(0, false);
        theme.recycle();
        ActivityController<? extends Activity> controller = controllers.get(below).pause();
        if (!translucent) controller.stop().restart().start();
        controller.resume();
        run(100);
    }

    /**
     * What the system does with a drag started on a view (its local state) that the finger lets go
     * over another view: the window is told the drag started, then of the drop at that view's
     * centre, then that it ended.
     */
    public static void drop(View dragged, View onto) {
        View window = onto.getRootView();
        int[] at = new int[2];
        onto.getLocationInWindow(at);
        window.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, 0, 0, dragged));
        window.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, at[0] + onto.getWidth() / 2f, at[1] + onto.getHeight() / 2f, dragged));
        window.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENDED, 0, 0, dragged));
        run(100);
    }

    static DragEvent dragEvent(int action, float x, float y, Object localState) {
        return ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain",
                ClassParameter.from(int.class, action), ClassParameter.from(float.class, x), ClassParameter.from(float.class, y),
                ClassParameter.from(float.class, 0f), ClassParameter.from(float.class, 0f), ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, localState), ClassParameter.from(ClipDescription.class, null),
                ClassParameter.from(ClipData.class, null), ClassParameter.from(SurfaceControl.class, null),
                ClassParameter.from(ReflectionHelpers.loadClass(DragEvent.class.getClassLoader(), "com.android.internal.view.IDragAndDropPermissions"), null),
                ClassParameter.from(boolean.class, false));
    }

    /**
     * The display: draws the activity's window as the clock runs on for the given time (Robolectric
     * draws nothing by itself), so what moves as it is drawn, as a pager's scroll, moves.
     */
    public static void draw(Activity activity, long millis) {
        for (long t = 0; t < millis; t += 100) {
            activity.getWindow().getDecorView().draw(new Canvas());
            run(100);
        }
    }

    /** Answers each runtime permission request of the activity as a user who allows it. */
    public static void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest answered = null;
        ShadowActivity.PermissionsRequest request;
        while ((request = shadowOf(activity).getLastRequestedPermission()) != null && request != answered) {
            answered = request;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            // as Activity.dispatchRequestPermissionsResult does when the system's dialog returns
            ReflectionHelpers.setField(Activity.class, activity, "mHasCurrentPermissionsRequest", false);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    /** Lets the clock and the background work run on for the given time. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible texts of the activity, the showing dialog and the toasts shown so far. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("[screen] " + activity.getClass().getSimpleName() + "\n");
        texts(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("[dialog]\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (Toast toast : toasts) {
            out.append("[toast] ").append((String) ReflectionHelpers.getField(shadowOf(toast), "text")).append("\n");
        }
        return out.toString();
    }

    static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append("\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
