/*
 * Blends two equally sized images pixel by pixel into one opaque bitmap, with a transition that
 * sweeps across the picture as a position in 0..1 moves. Each static routine maps every pixel to a
 * coordinate in 0..1, such as its column, its row, two corner distances or its distance from the
 * centre. It then copies the first image's pixel, copies the second's, or mixes them inside a band
 * of width DELTA centred at 1 - BasePos. Inside the band, per-pixel weight arrays bias the mix
 * toward the image with the larger weight. GetMixedImage unpacks both held images, picks a routine
 * by an algorithm number and wraps the packed result in a bitmap.
 */
package com.selrovik.instashake;

import android.graphics.Bitmap;
import android.util.Log;

public class ImageMixer {

    /**
     * First and second image of the blend; GetMixedImage needs both to be non-null and to have
     * equal width and height.
     */
    private WImage mImage1;
    private WImage mImage2;

    // Width of the blending band; half of it lies on each side of the transition line
    public static final float DELTA = 0.4f;

    /**
     * Leaves both images null, so GetMixedImage returns null until both setters have been called.
     */
    public ImageMixer()
    {
        mImage1 = null;
        mImage2 = null;
    }


    public ImageMixer(WImage pImage1,WImage pImage2)
    {
        mImage1 = pImage1;
        mImage2 = pImage2;
    }

    public WImage getImage1() {
        return mImage1;
    }

    public void setImage1(WImage mImage1) {
        this.mImage1 = mImage1;
    }

    public WImage getImage2() {
        return mImage2;
    }

    public void setImage2(WImage mImage2) {
        this.mImage2 = mImage2;
    }

    /**
     * Blends the whole picture uniformly: every pixel uses the same base position, adjusted only
     * by its two weights. Im1Bytes.mData, Im2Bytes.mData, both weight arrays and result must each
     * hold at least H*W entries in the same row-major order.
     */
    public static void voidInterpolateFullPicture(ARGBBytesCompressedArray Im1Bytes,ARGBBytesCompressedArray Im2Bytes,short[] Im1W,short[] Im2W,float BasePos,int H,int W,int[] result)
    {
        int L = H*W;
        int R1,G1,B1,R3,G3,B3;
        float cPos;
        // At 0 or below the output is an exact copy of the first image, and at 1 or above an exact
        // copy of the second; no weights are read in these cases.
        if ((BasePos <= 0) || (BasePos >= 1)) {
            if (BasePos <= 0) {
                for (int i = 0; i < L; i++)
                    result[i] = Im1Bytes.mData[i];
            } else {
                for (int i = 0; i < L; i++)
                    result[i] = Im2Bytes.mData[i];
            }
        } else {
            for (int i = 0; i < L; i++) {
                // Weighted blend factor w2*t / (w1*(1-t) + w2*t): equal weights give cPos = t,
                // while w1=1, w2=3, t=0.5 gives 1.5/(0.5+1.5) = 0.75, pulling the pixel toward the
                // second image.
                cPos = (float) (Im2W[i] * BasePos / (Im1W[i] * (1.0 - BasePos) + Im2W[i] * BasePos));
                // Channels are read from packed ARGB ints; the first image's alpha byte is not
                // used.
                R1 = (Im1Bytes.mData[i] >> 16) & 0xFF;
                G1 = (Im1Bytes.mData[i] >> 8) & 0xFF;
                B1 = (Im1Bytes.mData[i]) & 0xFF;
                // Linear mix per channel, truncated toward zero by the int cast; e.g. R1=100,
                // second red 200, cPos=0.75 gives 175. With non-negative weights cPos stays in
                // 0..1, so each channel stays in 0..255.
                R3 = (int)((((Im2Bytes.mData[i] >> 16) & 0xFF) - R1)  * cPos + R1);
                G3 = (int)((((Im2Bytes.mData[i] >> 8) & 0xFF) - G1) * cPos + G1);
                B3 = (int)(((Im2Bytes.mData[i] & 0xFF) - B1) * cPos + B1);
                // Alpha is forced to 0xFF; adding instead of OR-ing gives the same value because
                // each channel fits in its own 8 bits.
                result[i] = 0xFF000000 + (R3 << 16) + (G3 << 8) + B3;
            }
        }
    }

    /**
     * Sweeps the transition horizontally: each pixel's coordinate is its column divided by W, so
     * column 0 maps to 0 and the last column to (W-1)/W. Pixels left of the band keep the first
     * image, and pixels right of it take the second.
     */
    public static void voidInterpolateLeftToRight(ARGBBytesCompressedArray Im1Bytes,ARGBBytesCompressedArray Im2Bytes,short[] Im1W,short[] Im2W,float BasePos,int H,int W,int[] result)
    {
        int R1,G1,B1,R3,G3,B3,p;
        float cPos;
        if ((BasePos <= 0) || (BasePos >= 1)) {
            int L = H*W;
            if (BasePos <= 0) {
                for (int i = 0; i < L; i++)
                    result[i] = Im1Bytes.mData[i];
            } else {
                for (int i = 0; i < L; i++)
                    result[i] = Im2Bytes.mData[i];
            }
        } else {
            // Band edges: with BasePos = 0.5 the band is 0.3..0.7. As BasePos rises the band moves
            // toward 0, so the second image covers more of the picture. Near the extremes part of
            // the band falls outside 0..1; BasePos 0.1 gives 0.7..1.1, so no pixel is purely the
            // second image.
            float Min = 1.0f - BasePos - DELTA / 2;
            float Max = 1.0f  - BasePos + DELTA / 2;
            float Pos;
            // p is the linear pixel index; every branch advances it once per pixel, so it stays
            // equal to i*W + j.
            p = 0;
            for (int i = 0; i < H; i++) {
                for (int j = 0; j < W; j++)
                {
                    // Float division is needed, because integer j / W would be 0 for every column.
                    Pos = (float)j / W;
                    if (Pos < Min)
                    {
                        result[p] = Im1Bytes.mData[p];
                        p++;
                    }
                    else if (Pos > Max)
                    {
                        result[p] = Im2Bytes.mData[p];
                        p++;
                    }
                    else
                    {
                        // Rescales the position inside the band to 0..1, e.g. Pos 0.4 in band
                        // 0.3..0.7 gives 0.25, which then feeds the same weighted blend as the
                        // full-picture mix.
                        Pos = (Pos - Min) / DELTA;
                        cPos = (float) (Im2W[p] * Pos / (Im1W[p] * (1.0 - Pos) + Im2W[p] * Pos));
                        R1 = (Im1Bytes.mData[p] >> 16) & 0xFF;
                        G1 = (Im1Bytes.mData[p] >> 8) & 0xFF;
                        B1 = (Im1Bytes.mData[p]) & 0xFF;
                        R3 = (int)((((Im2Bytes.mData[p] >> 16) & 0xFF) - R1) * cPos + R1);
                        G3 = (int)((((Im2Bytes.mData[p] >> 8) & 0xFF) - G1) * cPos + G1);
                        B3 = (int)(((Im2Bytes.mData[p] & 0xFF) - B1) * cPos + B1);
                        result[p] = 0xFF000000 + (R3 << 16) + (G3 << 8) + B3;
                        p++;
                    }
                }
            }
        }
    }


    /**
     * Sweeps the transition vertically, choosing the branch once per row. StartHeight and
     * MaxHeight place these H rows within a taller frame: the row coordinate is (i + StartHeight)
     * / MaxHeight, so a strip can be processed with the same band as the full image. GetMixedImage
     * passes 0 and H-1, which maps the last row to exactly 1.
     */
    public static void voidInterpolateTopToBottom(ARGBBytesCompressedArray Im1Bytes,ARGBBytesCompressedArray Im2Bytes,short[] Im1W,short[] Im2W,float BasePos,int H,int W,int StartHeight,int MaxHeight,int[] result)
    {
        int R1,G1,B1,R3,G3,B3,p;
        int L;
        float cPos;
        if ((BasePos <= 0) || (BasePos >= 1)) {
            L = H*W;
            if (BasePos <= 0) {
                for (int i = 0; i < L; i++)
                    result[i] = Im1Bytes.mData[i];
            } else {
                for (int i = 0; i < L; i++)
                    result[i] = Im2Bytes.mData[i];
            }
        } else {
            float Min = 1.0f - BasePos - DELTA / 2;
            float Max = 1.0f  - BasePos + DELTA / 2;
            float Pos;
            p = 0;
            for (int i = 0; i < H; i++) {
                Pos = (float) (i + StartHeight) / MaxHeight;
                if (Pos < Min) {
                    for (int j = 0; j < W; j++) {
                        result[p] = Im1Bytes.mData[p];
                        p++;
                    }
                } else if (Pos > Max) {
                    for (int j = 0; j < W; j++) {
                        result[p] = Im2Bytes.mData[p];
                        p++;
                    }
                } else {
                    // The band position depends only on the row, so it is rescaled once and shared
                    // by every pixel of that row; only the weights vary along it.
                    Pos = (Pos - Min) / DELTA;
                    for (int j = 0; j < W; j++) {
                        cPos = (float) (Im2W[p] * Pos / (Im1W[p] * (1.0 - Pos) + Im2W[p] * Pos));
                        R1 = (Im1Bytes.mData[p] >> 16) & 0xFF;
                        G1 = (Im1Bytes.mData[p] >> 8) & 0xFF;
                        B1 = (Im1Bytes.mData[p]) & 0xFF;
                        R3 = (int)((((Im2Bytes.mData[p] >> 16) & 0xFF) - R1) * cPos + R1);
                        G3 = (int)((((Im2Bytes.mData[p] >> 8) & 0xFF) - G1) * cPos + G1);
                        B3 = (int)(((Im2Bytes.mData[p] & 0xFF) - B1) * cPos + B1);
                        result[p] = 0xFF000000 + (R3 << 16) + (G3 << 8) + B3;
                        p++;
                    }
                }
            }
        }
    }


    /**
     * Diagonal sweep based on two corner distances: D1 is measured from coordinate (0, 0) and D2
     * from (W, MaxHeight), using column j and row i + StartHeight. Pos = D1/(D1+D2) runs from 0 at
     * the first corner to 1 at the opposite one.
     */
    public static void voidInterpolateBottomLeftToTopRight(ARGBBytesCompressedArray Im1Bytes,ARGBBytesCompressedArray Im2Bytes,short[] Im1W,short[] Im2W,float BasePos,int H,int W,int StartHeight,int MaxHeight,int[] result)
    {
        int R1,G1,B1,R3,G3,B3,p;
        int L;
        float cPos;
        if ((BasePos <= 0) || (BasePos >= 1)) {
            L = H*W;
            if (BasePos <= 0) {
                for (int i = 0; i < L; i++)
                    result[i] = Im1Bytes.mData[i];
            } else {
                for (int i = 0; i < L; i++)
                    result[i] = Im2Bytes.mData[i];
            }
        } else {
            float Min = 1.0f - BasePos - DELTA / 2;
            float Max = 1.0f  - BasePos + DELTA / 2;
            float Pos;
            p = 0;
            float D1,D2;
            // Both loops count from 1, so the coordinates are shifted by one relative to the
            // zero-based index p.
            for (int i = 1; i <= H; i++) {
                for (int j = 1; j <= W; j++) {
                    D1 = j*j + (i + StartHeight)*(i + StartHeight);
                    D2 = (W-j)*(W-j) + (MaxHeight - (i + StartHeight))*(MaxHeight - (i + StartHeight));
            	    D1 = (float) Math.sqrt(D1);
                    D2 = (float) Math.sqrt(D2);
                    // E.g. W = MaxHeight = 100 at column 50, row 50: D1 = D2 ≈ 70.7, so Pos = 0.5.
                    // D1 + D2 cannot be 0 here, because j ≥ 1 keeps D1 positive.
                    Pos = D1/(D1+D2);
                    if (Pos < Min)
                    {
                        result[p] = Im1Bytes.mData[p];
                        p++;
                    }
                    else if (Pos > Max)
                    {
                        result[p] = Im2Bytes.mData[p];
                        p++;
                    }
                    else
                    {
                        Pos = (Pos - Min) / DELTA;
                        cPos = (float) (Im2W[p] * Pos / (Im1W[p] * (1.0 - Pos) + Im2W[p] * Pos));
                        R1 = (Im1Bytes.mData[p] >> 16) & 0xFF;
                        G1 = (Im1Bytes.mData[p] >> 8) & 0xFF;
                        B1 = (Im1Bytes.mData[p]) & 0xFF;
                        R3 = (int)((((Im2Bytes.mData[p] >> 16) & 0xFF) - R1) * cPos + R1);
                        G3 = (int)((((Im2Bytes.mData[p] >> 8) & 0xFF) - G1) * cPos + G1);
                        B3 = (int)(((Im2Bytes.mData[p] & 0xFF) - B1) * cPos + B1);
                        result[p] = 0xFF000000 + (R3 << 16) + (G3 << 8) + B3;
                        p++;
                    }
                }
            }
        }
    }

    /**
     * Diagonal sweep using the other pair of corners: D1 is the distance from (0, MaxHeight) and
     * D2 the distance from (W, 0), with zero-based column j and row i + StartHeight. Pos =
     * D1/(D1+D2) is therefore 0 at the first corner and 1 at the second.
     */
    public static void voidInterpolateTopLeftToBottomRight(ARGBBytesCompressedArray Im1Bytes,ARGBBytesCompressedArray Im2Bytes,short[] Im1W,short[] Im2W,float BasePos,int H,int W,int StartHeight,int MaxHeight,int[] result)
    {
        int R1,G1,B1,R3,G3,B3,p;
        int L;
        float cPos;
        if ((BasePos <= 0) || (BasePos >= 1)) {
            L = H*W;
            if (BasePos <= 0) {
                for (int i = 0; i < L; i++)
                    result[i] = Im1Bytes.mData[i];
            } else {
                for (int i = 0; i < L; i++)
                    result[i] = Im2Bytes.mData[i];
            }
        } else {
            float Min = 1.0f - BasePos - DELTA / 2;
            float Max = 1.0f  - BasePos + DELTA / 2;
            float Pos;
            p = 0;
            float D1,D2;
            for (int i = 0; i < H; i++) {
                for (int j = 0; j < W; j++) {
                    D1 = (MaxHeight - (i + StartHeight))*(MaxHeight - (i + StartHeight)) + j*j;
                    D2 = (W-j)*(W-j) + (i + StartHeight)*(i + StartHeight);
                    D1 = (float) Math.sqrt(D1);
                    D2 = (float) Math.sqrt(D2);
                    Pos = D1/(D1+D2);
                    if (Pos < Min)
                    {
                        result[p] = Im1Bytes.mData[p];
                        p++;
                    }
                    else if (Pos > Max)
                    {
                        result[p] = Im2Bytes.mData[p];
                        p++;
                    }
                    else
                    {
                        Pos = (Pos - Min) / DELTA;
                        cPos = (float) (Im2W[p] * Pos / (Im1W[p] * (1.0 - Pos) + Im2W[p] * Pos));
                        R1 = (Im1Bytes.mData[p] >> 16) & 0xFF;
                        G1 = (Im1Bytes.mData[p] >> 8) & 0xFF;
                        B1 = (Im1Bytes.mData[p]) & 0xFF;
                        R3 = (int)((((Im2Bytes.mData[p] >> 16) & 0xFF) - R1) * cPos + R1);
                        G3 = (int)((((Im2Bytes.mData[p] >> 8) & 0xFF) - G1) * cPos + G1);
                        B3 = (int)(((Im2Bytes.mData[p] & 0xFF) - B1) * cPos + B1);
                        result[p] = 0xFF000000 + (R3 << 16) + (G3 << 8) + B3;
                        p++;
                    }
                }
            }
        }
    }


    /**
     * Radial sweep: Pos is a pixel's distance from the centre divided by the centre-to-corner
     * distance. The first image therefore holds the middle, and as BasePos rises the band moves
     * inward, so the second image spreads from the corners toward the centre.
     */
    public static void voidInterpolateCenterToEdge(ARGBBytesCompressedArray Im1Bytes,ARGBBytesCompressedArray Im2Bytes,short[] Im1W,short[] Im2W,float BasePos,int H,int W,int StartHeight,int MaxHeight,int[] result)
    {
        int R1,G1,B1,R3,G3,B3,p;
        int L;
        float cPos;
        if ((BasePos <= 0) || (BasePos >= 1)) {
            L = H*W;
            if (BasePos <= 0) {
                for (int i = 0; i < L; i++)
                    result[i] = Im1Bytes.mData[i];
            } else {
                for (int i = 0; i < L; i++)
                    result[i] = Im2Bytes.mData[i];
            }
        } else {
            float Min = 1.0f - BasePos - DELTA / 2;
            float Max = 1.0f  - BasePos + DELTA / 2;
            float Pos;
            p = 0;
            float D1,D2;
            // Integer halves; with W = MaxHeight = 100 the centre is (50, 50).
            int CenterX = W/2;
            int CenterY = MaxHeight/2;
            // Normaliser computed once: the distance from the centre to corner (W, MaxHeight),
            // about 70.7 for 100 by 100. A pixel at (0, 50) then gets Pos = 50/70.7 ≈ 0.71.
            // Because the centre is rounded down, Pos stays within 0..1 while rows stay within
            // 0..MaxHeight.
            D2 = (W-CenterX)*(W-CenterX) + (MaxHeight - CenterY)*(MaxHeight - CenterY);
            D2 = (float) Math.sqrt(D2);
            for (int i = 0; i < H; i++) {
                for (int j = 0; j < W; j++) {
                    D1 = (j-CenterX)*(j-CenterX) + (StartHeight + i - CenterY)*(StartHeight + i - CenterY);
            	    D1 = (float) Math.sqrt(D1);
                    Pos = D1/D2;
                    if (Pos < Min)
                    {
                        result[p] = Im1Bytes.mData[p];
                        p++;
                    }
                    else if (Pos > Max)
                    {
                        result[p] = Im2Bytes.mData[p];
                        p++;
                    }
                    else
                    {
                        Pos = (Pos - Min) / DELTA;
                        cPos = (float) (Im2W[p] * Pos / (Im1W[p] * (1.0 - Pos) + Im2W[p] * Pos));
                        R1 = (Im1Bytes.mData[p] >> 16) & 0xFF;
                        G1 = (Im1Bytes.mData[p] >> 8) & 0xFF;
                        B1 = (Im1Bytes.mData[p]) & 0xFF;
                        R3 = (int)((((Im2Bytes.mData[p] >> 16) & 0xFF) - R1) * cPos + R1);
                        G3 = (int)((((Im2Bytes.mData[p] >> 8) & 0xFF) - G1) * cPos + G1);
                        B3 = (int)(((Im2Bytes.mData[p] & 0xFF) - B1) * cPos + B1);
                        result[p] = 0xFF000000 + (R3 << 16) + (G3 << 8) + B3;
                        p++;
                    }
                }
            }
        }
    }


    /**
     * Builds the mixed bitmap for transition position Pos with the routine chosen by Alg. Returns
     * null when an image is missing, when the sizes differ or when Alg is 0. Any Alg outside 0..6
     * leaves Data zero-filled, and a bitmap is still built from it.
     */
    public Bitmap GetMixedImage(float Pos,int Alg)
    {
        if ((mImage1 == null) || (mImage2 == null) || (mImage1.getWidth() != mImage2.getWidth()) || (mImage1.getHeight() != mImage2.getHeight()))
            return null;
        int H = mImage1.getHeight();
        int W = mImage1.getWidth();
        ARGBBytesCompressedArray Im1Data;
        ARGBBytesCompressedArray Im2Data;
        int[] Data = new int[H*W];
        // Garbage-collection hints around the large allocations, since Data and two unpacked
        // copies of the images are alive at the same time.
        System.gc();
        // Unpacks each image's source bitmap into indexable packed pixels, which every routine
        // below reads.
        Im1Data = new ARGBBytesCompressedArray(mImage1.getSourceImage());
        Im2Data = new ARGBBytesCompressedArray(mImage2.getSourceImage());
        System.gc();
        switch (Alg)
        {
            case 0:
                return null;
            case 1:
                voidInterpolateFullPicture(Im1Data,Im2Data,mImage1.getWeightData(),mImage2.getWeightData(),Pos,H,W,Data);
                break;
            case 2:
                // StartHeight 0 and MaxHeight H-1 treat this call as the whole picture, so the row
                // coordinate spans exactly 0..1.
                voidInterpolateTopToBottom(Im1Data,Im2Data,mImage1.getWeightData(),mImage2.getWeightData(),Pos,H,W,0,H-1,Data);
                break;
            case 3:
                voidInterpolateLeftToRight(Im1Data,Im2Data,mImage1.getWeightData(),mImage2.getWeightData(),Pos,H,W,Data);
                break;
            case 4:
                voidInterpolateBottomLeftToTopRight(Im1Data,Im2Data,mImage1.getWeightData(),mImage2.getWeightData(),Pos,H,W,0,H-1,Data);
                break;
            case 5:
                // The multithreaded call here is given no weight arrays.
                MultithreadedMixer.voidInterpolateTopLeftToBottomRightMultithreaded(Im1Data,Im2Data,H,W,Pos,Data);
                break;
            case 6:
                // Runs the multithreaded and then the single-threaded centre-to-edge mix into the
                // same Data array and logs each duration in seconds. The single-threaded pass
                // writes every element, so its output is what the bitmap shows.
                long mstartTime = System.currentTimeMillis();
                MultithreadedMixer.voidInterpolateCenterToEdgeMultithreaded(Im1Data,Im2Data,H,W,Pos,Data);
                long melapsedTime = System.currentTimeMillis() - mstartTime;
                Log.w("myApp", String.format("mtime = %f", ((float) melapsedTime)/1000));
                long startTime = System.currentTimeMillis();
                voidInterpolateCenterToEdge(Im1Data,Im2Data,mImage1.getWeightData(),mImage2.getWeightData(),Pos,H,W,0,H-1,Data);
                long elapsedTime = System.currentTimeMillis() - startTime;
                Log.w("myApp", String.format("time = %f", ((float) elapsedTime)/1000));
        }
        System.gc();
        // RGB_565 keeps 5-6-5 bits of colour and drops the alpha byte set by the routines.
        return Bitmap.createBitmap(Data, W, H, Bitmap.Config.RGB_565);
    }
}
