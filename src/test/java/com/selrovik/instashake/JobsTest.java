/*
 * Drives the app screen by screen, the way a user would. Tests click slot buttons, follow the
 * started intents into ImageSelectActivity and ImageEditActivity2, deliver gallery and camera
 * results, dispatch touches and send Command broadcasts. They then check the engine's images and
 * rects and the bitmaps the views show. Each test starts from main() or blackAndWhite() on the
 * fresh engine that the base class builds. Later steps in a test often read intents, such as the
 * next started activity, that an earlier click queued.
 */
package com.selrovik.instashake;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test a job of JOBS.md, each started where the user starts it. */
public class JobsTest extends AppTestBase {
    /**
     * These are the colours the tests expect at the top-left corner of the slot 1 and slot 2
     * placeholders and of the first two template buttons.
     */
    static final int SLOT1 = 0xFF96C8FF, SLOT2 = 0xFFFFC88C, DARK1 = 0xFF6E0000, LIGHT2 = 0xFFFFCB96;

    static ImageView view(Activity activity, int id) {
        return (ImageView) activity.findViewById(id);
    }

    static ImageSelectActivity openSlot(MainActivity main, int buttonId) {
        // getNextStartedActivity consumes the queued intent, so each openSlot call picks up the
        // screen opened by its own click.
        main.findViewById(buttonId).performClick();
        return start(ImageSelectActivity.class, shadowOf(main).getNextStartedActivity());
    }

    static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first match. With no match, get(0) throws.
        found.get(0).performClick();
    }

    static void save(MainActivity main, int item) {
        clickText(main, "Save");
        // Judging by the tests below, item 0 saves to the media store and item 1 writes a file
        // under Pictures/instashake.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Two slots of black and white, so every mixed pixel tells how much of image 2 it holds. */
    static MainActivity blackAndWhite() {
        MainActivity main = main();
        // Black in slot 1 and white in slot 2 mean a pixel's grey level equals image 2's share: 0
        // gives black, 0.5 gives about 0x7F, 1 gives white.
        setImage(0, solid(100, 100, BLACK), 0, 0, 100, 100);
        setImage(1, solid(100, 100, WHITE), 0, 0, 100, 100);
        return main;
    }

    @Test
    public void startShowsTheMainScreen() {
        MainActivity main = main();
        // With no image loaded there is no mixed picture yet. The slot and template buttons show
        // their placeholders, the slider starts at 50 and undo is hidden.
        assertNull(main.GetViewImage());
        assertColor(SLOT1, pixel(shown(view(main, R.id.imageButton1)), 0, 0));
        assertColor(SLOT2, pixel(shown(view(main, R.id.imageButton2)), 0, 0));
        assertColor(DARK1, pixel(shown(view(main, R.id.imageButton3)), 0, 0));
        assertColor(LIGHT2, pixel(shown(view(main, R.id.imageButton4)), 0, 0));
        assertEquals(50, ((SeekBar) main.findViewById(R.id.seekBar1)).getProgress());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.button5).getVisibility());
        assertFalse(ShadowLog.getLogsForTag("odp").isEmpty());
    }

    @Test
    public void slotButtonsOpenTheSelectScreenWithThatSlotsPlaceholder() {
        MainActivity main = main();
        assertColor(SLOT1, pixel(shown(view(openSlot(main, R.id.imageButton1), R.id.imageView1)), 0, 0));
        assertColor(SLOT2, pixel(shown(view(openSlot(main, R.id.imageButton2), R.id.imageView1)), 0, 0));
    }

    @Test
    public void galleryPickIsShrunkCutToItsCentredSquareAndShown() throws Exception {
        MainActivity main = main();
        ImageSelectActivity select = openSlot(main, R.id.imageButton1);
        // Thirds of red, white and blue, wider than the import limit of 2000.
        Bitmap picked = solid(3000, 1500, WHITE);
        Canvas canvas = new Canvas(picked);
        Paint paint = new Paint();
        paint.setColor(RED);
        canvas.drawRect(0, 0, 1000, 1500, paint);
        paint.setColor(BLUE);
        canvas.drawRect(2000, 0, 3000, 1500, paint);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://gallery/picked");
        // The shadow getBitmap in the base class reads these PNG bytes back when the screen loads
        // the Uri.
        shadowOf(select.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));

        select.findViewById(R.id.button3).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Delivers the pick to the select screen's activity-result handling, as the gallery would.
        shadowOf(select).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        EEngine engine = MainActivity.mEngine;
        assertEquals(2000, engine.getSourceImage1().getWidth());
        assertEquals(new RectF(500, 0, 1500, 1000), engine.GetImageRect1());
        Bitmap square = engine.getImage1();
        assertEquals(1000, square.getHeight());
        assertColor(RED, pixel(square, 0, 0.5));
        assertColor(WHITE, pixel(square, 0.5, 0.5));
        assertColor(BLUE, pixel(square, 1, 0.5));
        Bitmap thumbnail = shown(view(main, R.id.imageButton1));
        assertEquals(240, thumbnail.getWidth());
        assertColor(BLUE, thumbnail.getPixel(0, 120));
        // The preview is 1000x1000, so (500, 500) is its centre, which falls in the white third.
        assertColor(WHITE, main.GetViewImage().getPixel(500, 500));
        // The select screen: the square framed in red, its surround darkened.
        Bitmap selection = shown(view(select, R.id.imageView1));
        assertEquals(560, selection.getWidth());
        // Scale 560/2000 = 0.28 puts the square's left edge at 500 * 0.28 = 140. Column 10 lies
        // outside it and is darkened red, column 140 is the red edge, and column 280 falls in the
        // white third.
        assertColor(0xFF8D0000, selection.getPixel(10, 140));
        assertColor(RED, selection.getPixel(140, 140));
        assertColor(WHITE, selection.getPixel(280, 140));
    }

    @Test
    public void cameraPhotoIsCutToItsCentredSquare() {
        MainActivity main = main();
        ImageSelectActivity select = openSlot(main, R.id.imageButton2);
        select.findViewById(R.id.button4).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Bitmap photo = solid(200, 100, RED);
        // The photo ends up blue, and the default Paint then draws black over its left 100x100
        // half.
        photo.eraseColor(BLUE);
        new Canvas(photo).drawRect(0, 0, 100, 100, new Paint());
        // The photo arrives in the "data" extra of the capture result.
        shadowOf(select).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        assertEquals(new RectF(50, 0, 150, 100), MainActivity.mEngine.GetImageRect2());
        Bitmap square = MainActivity.mEngine.getImage2();
        assertEquals(100, square.getWidth());
        // The square spans photo x 50..150, so its column 0 is photo x 50 (black) and its last
        // column is photo x 149 (blue).
        assertColor(BLACK, pixel(square, 0, 0));
        assertColor(BLUE, pixel(square, 1, 1));
        assertColor(BLUE, pixel(shown(view(main, R.id.imageButton2)), 0.9, 0.5));
        assertColor(BLUE, pixel(main.GetViewImage(), 0.9, 0.5));
    }

    @Test
    public void swapTradesSlotsRegionsAndThumbnails() {
        MainActivity main = main();
        setImage(0, solid(100, 100, RED), 0, 0, 100, 100);
        setImage(1, solid(80, 80, BLUE), 10, 10, 60, 60);
        // button2 on slot 1's select screen swaps the two slots. Each image keeps its own rect, as
        // the next two assertions check.
        openSlot(main, R.id.imageButton1).findViewById(R.id.button2).performClick();

        EEngine engine = MainActivity.mEngine;
        assertColor(BLUE, engine.getImage1().getPixel(0, 0));
        assertEquals(new RectF(10, 10, 60, 60), engine.GetImageRect1());
        assertEquals(new RectF(0, 0, 100, 100), engine.GetImageRect2());
        assertColor(RED, engine.getImage2().getPixel(0, 0));
        assertColor(BLUE, pixel(shown(view(main, R.id.imageButton1)), 0.5, 0.5));
        assertColor(RED, pixel(shown(view(main, R.id.imageButton2)), 0.5, 0.5));
        // The slider starts at 50, so the centre is an even blend of blue and red.
        assertColor(0xFF7F007F, pixel(main.GetViewImage(), 0.5, 0.5));
    }

    @Test
    public void editScreenMovesTheSquareInsideTheImageAndAcceptWritesIt() {
        MainActivity main = main();
        // Twice the screen's width of 320, so the image is shown at half size.
        setImage(0, solid(640, 640, RED), 200, 200, 400, 400);
        ImageSelectActivity select = openSlot(main, R.id.imageButton1);
        select.findViewById(R.id.imageView1).performClick();
        ImageEditActivity2 edit = start(ImageEditActivity2.class, shadowOf(select).getNextStartedActivity());
        // The edit screen is told which slot it edits: index 0 for slot 1.
        assertEquals(0, edit.getIntent().getIntExtra("ImageIndex", -1));

        edit.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        edit.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 400, 50));
        edit.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 400, 50));
        assertEquals(new RectF(440, 100, 640, 300), edit.ImageRect);
        pinch(edit, 100, 200, 300);
        // The spreading pinch grows the square from 200 to 300 and keeps it inside the 640 image,
        // with its right edge at 640 and its top at 0.
        assertEquals(new RectF(340, 0, 640, 300), edit.ImageRect);
        pinch(edit, 400, 300, 200);
        // Closing the pinch shrinks it back to 200 about the same centre (490, 150).
        assertEquals(new RectF(390, 50, 590, 250), edit.ImageRect);

        edit.findViewById(R.id.button1).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(edit.ImageRect, MainActivity.mEngine.GetImageRect1());
        // Accept writes the rect back, and the slot image is cut again at the rect's side of 200.
        assertEquals(200, MainActivity.mEngine.getImage1().getWidth());
    }

    /** Two fingers apart by the first span, then the second, then the third. */
    static void pinch(Activity activity, float first, float second, float third) {
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 100 + first, 100));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100 + second, 100));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100 + third, 100));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 100 + third, 100));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
    }

    @Test
    public void editCancelLeavesTheSquare() {
        MainActivity main = main();
        setImage(1, solid(300, 300, RED), 100, 100, 200, 200);
        ImageSelectActivity select = openSlot(main, R.id.imageButton2);
        select.findViewById(R.id.imageView1).performClick();
        ImageEditActivity2 edit = start(ImageEditActivity2.class, shadowOf(select).getNextStartedActivity());
        edit.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        edit.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 150));
        // No ACTION_UP is sent. Cancel is pressed mid-drag, and the engine's rect must still be
        // the one set before editing.
        edit.findViewById(R.id.button2).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(new RectF(100, 100, 200, 200), MainActivity.mEngine.GetImageRect2());
    }

    @Test
    public void closeLeavesTheSelectScreen() {
        MainActivity main = main();
        main.findViewById(R.id.imageButton1).performClick();
        ActivityController<ImageSelectActivity> screen =
                Robolectric.buildActivity(ImageSelectActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ImageSelectActivity select = screen.get();
        select.findViewById(R.id.button1).performClick();
        assertTrue(select.isFinishing());
        // Once destroyed, the screen no longer follows the engine's images.
        screen.destroy();
        setImage(0, solid(10, 10, RED), 0, 0, 10, 10);
        // The destroyed screen still shows the slot 1 placeholder after slot 1 changes.
        assertColor(SLOT1, pixel(shown(view(select, R.id.imageView1)), 0, 0));
    }

    @Test
    public void templatesDarkenTheirButtonAndMixTheirWay() {
        MainActivity main = blackAndWhite();
        int[] buttons = {R.id.imageButton3, R.id.imageButton4, R.id.imageButton5, R.id.imageButton6,
                R.id.imageButton7, R.id.imageButton8, R.id.imageButton9};
        // Template, x, y, and the share of image 2 (white) over image 1 (black) there.
        double[][] mixes = {{1, 0.5, 0.5, 0.5}, {2, 0.5, 1, 1}, {2, 0.5, 0, 0}, {3, 1, 0.5, 1}, {3, 0, 0.5, 0},
                {4, 1, 1, 1}, {4, 0, 0, 0}, {5, 0, 1, 1}, {5, 1, 0, 0}, {6, 1, 1, 1}, {6, 0.5, 0.5, 0}, {7, 1, 1, 0}};
        for (int template = 1; template <= 7; template++) {
            main.findViewById(buttons[template - 1]).performClick();
            assertEquals(template, MainActivity.mEngine.GetMixType());
            // The clicked button is compared with another button that is not selected: button 2
            // for template 1, button 1 for every other template.
            int other = buttons[template == 1 ? 1 : 0];
            assertTrue(brightness(view(main, buttons[template - 1])) < brightness(view(main, other)));
            for (double[] mix : mixes) {
                if (mix[0] == template) {
                    // Example: a share of 0.5 gives grey 127, which is within the 8-per-channel
                    // tolerance of 0x7F.
                    int grey = (int) (mix[3] * 255);
                    assertColor(Color.rgb(grey, grey, grey), pixel(main.GetViewImage(), mix[1], mix[2]));
                }
            }
        }
    }

    static int brightness(ImageView button) {
        // Sums the RGB channels of the top-left pixel, a value from 0 to 765.
        int colour = shown(button).getPixel(0, 0);
        return Color.red(colour) + Color.green(colour) + Color.blue(colour);
    }

    @Test
    public void sliderReleaseSetsTheMixPosition() {
        MainActivity main = blackAndWhite();
        SeekBar slider = (SeekBar) main.findViewById(R.id.seekBar1);
        slider.setProgress(20);
        // setProgress alone does not move the mix, so the release callback is called directly.
        // Progress 20 becomes position 0.2, and 0.2 * 255 = 51 = 0x33 grey.
        main.onStopTrackingTouch(slider);
        assertEquals(0.2f, MainActivity.mEngine.GetPos(), 0.0001f);
        assertColor(0xFF333333, pixel(main.GetViewImage(), 0.5, 0.5));
    }

    @Test
    public void freeMixingStrokesShowImage2AndUndoRemovesTheLast() {
        MainActivity main = blackAndWhite();
        // Button 9 selects template 7, under which only strokes show image 2. Undo stays hidden
        // until a stroke exists.
        main.findViewById(R.id.imageButton9).performClick();
        View undo = main.findViewById(R.id.button5);
        assertEquals(View.INVISIBLE, undo.getVisibility());
        stroke(main, 0.5f, 0.5f, 0.5f, 0.5f);
        assertColor(WHITE, pixel(main.GetViewImage(), 0.5, 0.5));
        assertColor(BLACK, pixel(main.GetViewImage(), 0, 0));
        stroke(main, 0.1f, 0.1f, 0.1f, 0.1f);
        assertColor(WHITE, pixel(main.GetViewImage(), 0.1, 0.1));
        assertEquals(View.VISIBLE, undo.getVisibility());

        // Each undo removes the newest stroke only. After the last one is removed, undo hides
        // again.
        undo.performClick();
        assertColor(BLACK, pixel(main.GetViewImage(), 0.1, 0.1));
        assertColor(WHITE, pixel(main.GetViewImage(), 0.5, 0.5));
        undo.performClick();
        assertColor(BLACK, pixel(main.GetViewImage(), 0.5, 0.5));
        assertEquals(View.INVISIBLE, undo.getVisibility());
    }

    /** A finger drawn over the main picture from one relative point to another. */
    static void stroke(MainActivity main, float fromX, float fromY, float toX, float toY) {
        View picture = main.findViewById(R.id.imageView1);
        int[] at = new int[2];
        picture.getLocationOnScreen(at);
        // The picture is taken as a square of the smaller view side, centred in the view. Example:
        // a 480x320 view gives side 320 and a left offset of 80, so x = 0.5 lands at 80 + 160 on
        // screen.
        float side = Math.min(picture.getWidth(), picture.getHeight());
        float left = at[0] + (picture.getWidth() - side) / 2, top = at[1] + (picture.getHeight() - side) / 2;
        main.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, left + fromX * side, top + fromY * side));
        main.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, left + toX * side, top + toY * side));
        main.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, left + toX * side, top + toY * side));
    }

    @Test
    public void saveToCameraRollInsertsTheMixIntoTheMediaStore() {
        MainActivity main = main();
        setImage(0, solid(100, 100, RED), 0, 0, 100, 100);
        setImage(1, solid(100, 100, BLUE), 0, 0, 100, 100);
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // Captures the JPEG that the save writes to the inserted media store row, so it can be
        // decoded below.
        shadowOf(main.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), stored);
        save(main, 0);
        assertEquals("Picture saved", ShadowToast.getTextOfLatestToast());
        byte[] jpeg = stored.toByteArray();
        // The default position of 0.5 mixes red and blue evenly.
        assertColor(0xFF7F007F, pixel(android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length), 0.5, 0.5));
    }

    @Test
    public void saveToCameraRollReportsARefusal() {
        MainActivity main = main();
        // Only slot 1 is filled, and no output stream is registered for the media store. The save
        // then shows an error toast.
        setImage(0, solid(100, 100, RED), 0, 0, 100, 100);
        save(main, 0);
        assertEquals("Picture saving error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveToAlbumWritesAJpegAndAsksForAScan() throws Exception {
        MainActivity main = main();
        setImage(0, solid(100, 100, RED), 0, 0, 100, 100);
        save(main, 1);
        assertEquals("Picture saved", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures/instashake").listFiles();
        assertEquals(1, saved.length);
        byte[] jpeg = java.nio.file.Files.readAllBytes(saved[0].toPath());
        // With only slot 1 filled, the saved picture is red.
        assertColor(RED, pixel(android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length), 0.5, 0.5));
        // After writing, the app broadcasts a media scanner request for that file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }

    @Test
    public void savingLeavesTheEngineImagesUsable() {
        MainActivity main = main();
        setImage(0, solid(100, 100, RED), 0, 0, 100, 100);
        // Saves are mixed with later slot and template changes. The final checks show that the
        // thumbnail and the mixed picture still draw from the slot images.
        save(main, 1);
        save(main, 0);
        setImage(1, solid(100, 100, BLUE), 0, 0, 100, 100);
        main.findViewById(R.id.imageButton9).performClick();
        save(main, 1);
        setImage(1, solid(100, 100, WHITE), 0, 0, 100, 100);
        assertColor(RED, pixel(shown(view(main, R.id.imageButton1)), 0.5, 0.5));
        // Under template 7 with no strokes the mix is image 1, so the white slot 2 does not show.
        assertColor(RED, pixel(main.GetViewImage(), 0.5, 0.5));
    }

    @Test
    public void commandSetsTheSlotCutToTheRect() {
        MainActivity main = main();
        Bitmap image = solid(100, 100, RED);
        // Black fills the bottom-right quarter, 50..100, of a red image.
        new Canvas(image).drawRect(50, 50, 100, 100, new Paint());
        setImage(0, image, 40, 40, 90, 90);
        Bitmap slot = MainActivity.mEngine.getImage1();
        assertEquals(50, slot.getWidth());
        assertColor(RED, slot.getPixel(5, 5));
        // The cut starts at (40, 40), so slot pixel (5, 5) is source (45, 45), which is red, and
        // (20, 20) is source (60, 60), which is black.
        assertColor(BLACK, slot.getPixel(20, 20));
        assertColor(BLACK, pixel(shown(view(main, R.id.imageButton1)), 0.5, 0.5));
        assertColor(RED, pixel(main.GetViewImage(), 0.1, 0.1));
    }

    @Test
    public void commandRemovesAnImageAndItsPlaceholderReturns() {
        MainActivity main = main();
        setImage(0, solid(100, 100, RED), 10, 10, 60, 60);
        setImage(1, solid(100, 100, BLUE), 10, 10, 60, 60);
        // Cmd 2 empties the slot named by Index.
        send(new Intent("Command").putExtra("Cmd", 2).putExtra("Index", 0));
        assertNull(MainActivity.mEngine.getImage1());
        assertColor(SLOT1, pixel(shown(view(main, R.id.imageButton1)), 0, 0));
        // With only slot 2 left, the mixed picture is its blue image.
        assertColor(BLUE, pixel(main.GetViewImage(), 0.5, 0.5));
        send(new Intent("Command").putExtra("Cmd", 2).putExtra("Index", 1));
        assertColor(SLOT2, pixel(shown(view(main, R.id.imageButton2)), 0, 0));
        // With both slots empty there is no mixed picture, and the main view has no bitmap
        // drawable.
        assertNull(main.GetViewImage());
        assertNull(shown(view(main, R.id.imageView1)));
    }
}
