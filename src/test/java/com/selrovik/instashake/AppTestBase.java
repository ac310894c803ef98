/*
 * Sets up the Robolectric tests of the app and holds the helpers they share. Before each test it
 * clears the broadcast manager singleton, the newest MainActivity and the engine, so nothing
 * carries over from one test to the next. The PickedImage shadow makes MediaStore's getBitmap
 * decode the bytes registered for a Uri. The other helpers build activities, solid bitmaps, engine
 * "Command" broadcasts, colour checks within a tolerance and synthetic multi-pointer touches.
 * Build an activity with main() before send() or setImage(), because send() takes its broadcast
 * manager from MainActivity.instance.
 */
package com.selrovik.instashake;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.lang.reflect.Field;

import static org.junit.Assert.assertTrue;

/** Starts each test on a fresh engine, and holds what the tests share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.PickedImage.class)
public abstract class AppTestBase {
    static final int RED = Color.RED, BLUE = Color.BLUE, BLACK = Color.BLACK, WHITE = Color.WHITE;
    /**
     * Event time for touch(). It grows by 20 ms on each call and is static, so every event is
     * strictly later than the one before it, across tests as well.
     */
    private static long clock;

    /** The host's getBitmap gives a blank picture; this one decodes what the Uri holds. */
    @Implements(MediaStore.Images.Media.class)
    public static class PickedImage {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Reads the real content that a test registered on the resolver. An IOException from
            // opening the stream passes on to the caller.
            return BitmapFactory.decodeStream(resolver.openInputStream(uri));
        }
    }

    /**
     * Runs before every test. Clearing the LocalBroadcastManager singleton by reflection drops the
     * receivers that activities registered in earlier tests, so their stale screens never receive
     * this test's commands.
     */
    @Before
    public void freshEngine() throws Exception {
        // The engine, the newest MainActivity and the broadcast manager are static.
        Field manager = LocalBroadcastManager.class.getDeclaredField("mInstance");
        manager.setAccessible(true);
        manager.set(null, null);
        MainActivity.instance = null;
        MainActivity.mEngine = new EEngine();
        // The flag is set for the SetPreviewSize call only and cleared after it, so later engine
        // changes run with it off. The 1000x1000 preview is why tests read the mixed image at
        // (500, 500) as its centre.
        MainActivity.mEngine.mStopUpdateEvents = true;
        MainActivity.mEngine.SetPreviewSize(new SizeF(1000, 1000));
        MainActivity.mEngine.mStopUpdateEvents = false;
    }

    static MainActivity main() {
        // setup() takes the activity through create, start and resume, so its views and receivers
        // exist when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        // Checks that the intent targets the expected class before building it, so a click that
        // opens the wrong screen fails here rather than later.
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** "Command" 0: sets slot index to the bitmap cut to the rect. */
    static void setImage(int index, Bitmap bitmap, float left, float top, float right, float bottom) {
        // Example: setImage(1, bitmap, 10, 10, 60, 60) asks the engine to put the 50x50 region
        // from (10,10) to (60,60) into the second slot.
        send(new Intent("Command").putExtra("Cmd", 0).putExtra("Index", index).putExtra("PreviewImage", bitmap)
                .putExtra("Rect", new double[] {left, top, right, bottom}));
    }

    static void send(Intent intent) {
        // Delivery is synchronous, so the receivers have finished before this returns and the next
        // assertion sees the result.
        LocalBroadcastManager.getInstance(MainActivity.instance).sendBroadcastSync(intent);
    }

    static Bitmap shown(ImageView view) {
        // Returns null when the view has no drawable or shows one that is not a bitmap.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /** Pixel at relative coordinates 0..1. */
    static int pixel(Bitmap bitmap, double x, double y) {
        // Maps 0..1 onto 0..size-1 and truncates. On a 100-wide bitmap, x = 1 reads column 99 and
        // x = 0.5 reads column 49, because 0.5 * 99 = 49.5.
        return bitmap.getPixel((int) (x * (bitmap.getWidth() - 1)), (int) (y * (bitmap.getHeight() - 1)));
    }

    /** Colours agree within what RGB_565 and rounding lose. */
    static void assertColor(int expected, int actual) {
        // Alpha is ignored, and each RGB channel may differ by up to 8.
        boolean near = Math.abs(Color.red(expected) - Color.red(actual)) <= 8
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 8;
        assertTrue(String.format("expected %08x, was %08x", expected, actual), near);
    }

    /** A touch event with one pointer per x, y pair. */
    static MotionEvent touch(int action, float... xy) {
        // A trailing odd value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow pointer indices, so pointer index 1 in an action mask refers to
            // the second x, y pair.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        clock += 20;
        // Down time is 0 for every event, and pressure and size are 1.
        return MotionEvent.obtain(0, clock, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
