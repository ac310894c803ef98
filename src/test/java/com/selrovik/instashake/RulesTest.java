/*
 * Tests the rules below the screens directly: the row and column blending of ImageMixer, the
 * multithreaded mixers against a single pass, the luminance weights, the centred default square,
 * the two fit-to-size rules, the handling of strokes and the stroke cache and undo of
 * FreeImageMixer. It extends the base class for the fresh engine and its colour and bitmap
 * helpers. The stroke test also builds the main screen through JobsTest's helpers.
 */
package com.selrovik.instashake;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The rules that the jobs rest on: mixers, weights, the centred square, fitting, strokes. */
public class RulesTest extends AppTestBase {
    static ARGBBytesCompressedArray pixels(int width, int height, int color) {
        return new ARGBBytesCompressedArray(solid(width, height, color));
    }

    /**
     * Gives every pixel the same weight, so neither image is favoured.
     */
    static short[] weights(int count, int weight) {
        short[] result = new short[count];
        java.util.Arrays.fill(result, (short) weight);
        return result;
    }

    @Test
    public void bandsBlendOnlyInsideTheirBandAndEndsCopyOneImage() {
        ARGBBytesCompressedArray black = pixels(10, 1, BLACK), white = pixels(10, 1, WHITE);
        int[] row = new int[10];
        // Position 0.3 puts the band on columns 0.5 to 0.9 of the width.
        ImageMixer.voidInterpolateLeftToRight(black, white, weights(10, 1), weights(10, 1), 0.3f, 1, 10, row);
        // Column 4 lies before the band, so it is still image 1. Column 7 is near the middle of
        // the band, so it blends about half and half.
        assertColor(BLACK, row[4]);
        assertColor(0xFF7F7F7F, row[7]);
        // Null weights are passed at both end positions. Position 1 gives all image 2 and position
        // 0 gives all image 1.
        ImageMixer.voidInterpolateLeftToRight(black, white, null, null, 1, 1, 10, row);
        assertColor(WHITE, row[0]);
        ImageMixer.voidInterpolateLeftToRight(black, white, null, null, 0, 1, 10, row);
        assertColor(BLACK, row[9]);

        ARGBBytesCompressedArray top = pixels(1, 11, BLACK), bottom = pixels(1, 11, WHITE);
        int[] column = new int[11];
        ImageMixer.voidInterpolateTopToBottom(top, bottom, weights(11, 1), weights(11, 1), 0.5f, 11, 1, 0, 10, column);
        assertColor(BLACK, column[2]);
        assertColor(0xFF7F7F7F, column[5]);
        assertColor(WHITE, column[8]);
    }

    @Test
    public void pixelWeightsSkewTheBlendTowardTheHeavierImage() {
        int[] mixed = new int[1];
        ImageMixer.voidInterpolateFullPicture(pixels(1, 1, BLACK), pixels(1, 1, WHITE), weights(1, 3), weights(1, 1), 0.5f, 1, 1, mixed);
        // Weight 3 on black against 1 on white at position 0.5 gives about a quarter white: 255 /
        // 4 is about 0x3F.
        assertColor(0xFF3F3F3F, mixed[0]);
    }

    @Test
    public void multithreadedMixersFillEveryRowAsOnePassWould() {
        ARGBBytesCompressedArray black = pixels(6, 5, BLACK), white = pixels(6, 5, WHITE);
        int[] threaded = new int[30], whole = new int[30];
        // The threaded run must match a single call over all rows, 0 to 5, value for value.
        MultithreadedMixer.voidInterpolateTopLeftToBottomRightMultithreaded(black, white, 5, 6, 0.5f, threaded);
        MultithreadedMixer.voidInterpolateTopLeftToBottomRight(whole, black, white, 0.5f, 5, 6, 0, 5);
        assertArrayEquals(whole, threaded);
        // With 6 columns, index = row * 6 + column. Index 24 is row 4, column 0, and index 5 is
        // row 0, column 5. Index 2 * 6 + 3 is row 2, column 3.
        assertColor(WHITE, threaded[24]);
        assertColor(BLACK, threaded[5]);
        MultithreadedMixer.voidInterpolateCenterToEdgeMultithreaded(black, white, 5, 6, 0.5f, threaded);
        MultithreadedMixer.voidInterpolateCenterToEdge(whole, black, white, 0.5f, 5, 6, 0, 5);
        assertArrayEquals(whole, threaded);
        assertColor(WHITE, threaded[2 * 6 + 3]);
        assertColor(BLACK, threaded[0]);
    }

    static short[] weightsOfGreys(int... greys) {
        Bitmap bitmap = Bitmap.createBitmap(greys.length, 1, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < greys.length; i++)
            bitmap.setPixel(i, 0, Color.rgb(greys[i], greys[i], greys[i]));
        return ARGBBytes.GetWeightFromPixels(new ARGBBytesCompressedArray(bitmap));
    }

    @Test
    public void luminanceWeightsFollowTheirMethod() {
        // One grey: no spread, every weight is the minimum.
        assertArrayEquals(new short[] {75, 75}, weightsOfGreys(90, 90));
        // Even spread on both sides: the distance from the average, scaled to the farthest.
        assertArrayEquals(new short[] {230, 223, 223, 230}, weightsOfGreys(20, 30, 170, 180));
        // Uneven spread: the fuller half gets the low weight, the other the high one, and the
        // greys between the two half averages are graded.
        assertArrayEquals(new short[] {75, 75, 75, 134, 214, 230, 230}, weightsOfGreys(0, 0, 0, 100, 200, 220, 240));
        // Nine million bright pixels sum past the int range; they are still one grey.
        short[] bright = new WImage(solid(3000, 3000, WHITE)).getWeightData();
        assertEquals(75, bright[bright.length - 1]);
    }

    @Test
    public void weightImageGoesWithItsPicture() {
        WImageControl control = new WImageControl();
        control.setImage(solid(1, 1, WHITE));
        assertEquals(1, control.getWImage().getWeightData().length);
        // Passing null drops the weight image, and it stays null on a second call.
        control.setImage(null);
        assertNull(control.getWImage());
        assertNull(control.getWImage());
    }

    @Test
    public void defaultSourceRectIsTheCentredSquare() {
        // A 400x300 image gives a 300 square offset by (400 - 300) / 2 = 50 on x. The tall 300x400
        // case is offset the same way on y.
        assertEquals(new RectF(50, 0, 350, 300), EEngine.GetDefaultSourceRectForImageSize(new RectF(0, 0, 400, 300)));
        assertEquals(new RectF(0, 50, 300, 350), EEngine.GetDefaultSourceRectForImageSize(new RectF(0, 0, 300, 400)));
    }

    static void assertSize(float width, float height, SizeF size) {
        assertEquals(width, size.width, 0.001f);
        assertEquals(height, size.height, 0.001f);
    }

    @Test
    public void fitRulesOnlyShrink() {
        // 400x200 into 100x100 halves to 100x50. 50x20 already fits and keeps its size. A zero
        // target side gives 0x0.
        assertSize(100, 50, SizeF.AspectFitToSize(new SizeF(400, 200), new SizeF(100, 100)));
        assertSize(50, 20, SizeF.AspectFitToSize(new SizeF(50, 20), new SizeF(100, 100)));
        assertSize(0, 0, SizeF.AspectFitToSize(new SizeF(50, 20), new SizeF(0, 100)));
        assertSize(100, 50, WImage.AspectFitToSize(new SizeF(400, 200), new SizeF(100, 100)));
        // 100x50 into 50x100 is limited by the width, giving 50x25.
        assertSize(50, 25, WImage.AspectFitToSize(new SizeF(100, 50), new SizeF(50, 100)));
        assertSize(0, 0, WImage.AspectFitToSize(new SizeF(50, 20), new SizeF(100, 0)));
    }

    @Test
    public void strokeGapsAreFilledAndStrokesOutsideThePictureAreDropped() {
        MainActivity main = JobsTest.blackAndWhite();
        main.findViewById(R.id.imageButton9).performClick();
        View picture = main.findViewById(R.id.imageView1);
        // The gap between the view's side and the centred picture square, as a fraction of the
        // square's side. Going by the view's shape, this gap is on the left and right.
        float margin = (picture.getWidth() - picture.getHeight()) / 2f / picture.getHeight();
        // The stroke runs down the middle of the left gap, outside the picture, so it is dropped
        // and undo stays hidden.
        JobsTest.stroke(main, -margin / 2, 0.5f, -margin / 2, 0.9f);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.button5).getVisibility());
        // Only the two ends are touched; the filter adds points between them.
        JobsTest.stroke(main, 0.1f, 0.5f, 0.9f, 0.5f);
        assertColor(WHITE, pixel(main.GetViewImage(), 0.5, 0.5));
        assertColor(WHITE, pixel(main.GetViewImage(), 0.3, 0.5));
        // A point away from the stroke's row stays black, so the filling stays along the stroke.
        assertColor(BLACK, pixel(main.GetViewImage(), 0.5, 0.1));
    }

    static ImageMixerRec dot(float x, float y) {
        // One touch point with a second value of 0.5.
        return new ImageMixerRec(new PointF[] {new PointF(x, y)}, 0.5f);
    }

    @Test
    public void freeMixerAddsStrokesOnItsCacheAndUndoRebuildsWithoutTheLast() {
        FreeImageMixer mixer = new FreeImageMixer();
        Bitmap black = solid(100, 100, BLACK);
        mixer.SetImages(black, solid(100, 100, WHITE));
        // With no strokes the mixer returns image 1 itself, the same instance.
        assertSame(black, mixer.GetMixedImage());
        mixer.AddRec(dot(0.2f, 0.2f));
        Bitmap first = mixer.GetMixedImage();
        assertColor(WHITE, first.getPixel(20, 20));
        // Between the inner and outer radius the weight falls with the squared distance.
        assertColor(0xFF9B9B9B, first.getPixel(30, 20));
        mixer.AddRec(dot(0.8f, 0.8f));
        Bitmap both = mixer.GetMixedImage();
        assertColor(WHITE, both.getPixel(20, 20));
        assertColor(WHITE, both.getPixel(80, 80));
        // Undo rebuilds the mix from the remaining strokes, so the first dot stays and the second
        // is gone.
        mixer.RemoveLastRec();
        Bitmap undone = mixer.GetMixedImage();
        assertColor(WHITE, undone.getPixel(20, 20));
        assertColor(BLACK, undone.getPixel(80, 80));
        // A stroke added straight after an undo is mixed on a rebuilt cache that keeps the others.
        mixer.AddRec(dot(0.8f, 0.8f));
        mixer.RemoveLastRec();
        mixer.AddRec(dot(0.8f, 0.2f));
        assertColor(WHITE, mixer.GetMixedImage().getPixel(20, 20));
        mixer.RemoveLastRec();
        mixer.RemoveLastRec();
        // Once every stroke is removed, the mix is image 1's instance again.
        assertSame(black, mixer.GetMixedImage());
    }
}
