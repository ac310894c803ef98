/*
 * Converts bitmap pixels between packed ARGB ints and per-channel objects, and turns an image's
 * luminance into per-pixel weights between MIN_PIXEL_WEIGHT and MAX_PIXEL_WEIGHT.
 * GetWeightFromPixels takes luma values from ARGBBytesCompressedArray.GetYArr and builds a 256-bin
 * histogram. It splits the pixels at the mean into a dark and a bright group, then picks one of
 * two mappings depending on how unevenly spread the two groups are. The pixel-object helpers go
 * through Bitmap.getPixels and Bitmap.createBitmap in row-major order.
 */
package com.selrovik.instashake;

import android.graphics.Bitmap;

import java.util.Arrays;

//ARGB Pixel interface
public class ARGBBytes {
    public short A,R,G,B;

    /**
     * Input alpha is dropped, so every result has A = 255; R, G and B are the unsigned bytes at
     * bits 16, 8 and 0.
     */
    static public ARGBBytes IntToARGBBytes(int pixel){
        ARGBBytes result = new ARGBBytes();
        result.A = 255;
        result.R = (short)((pixel >> 16) & 0xFF);
        result.G = (short)((pixel >> 8) & 0xFF);
        result.B = (short)(pixel & 0xFF);
        return result;
    }

    /**
     * Channels are added rather than ORed, so each must stay within 0..255. With A = 255 the
     * result has the sign bit set, as opaque ARGB_8888 ints do.
     */
    static public int ARGBBytesToInt(ARGBBytes pixel){
        return (pixel.A << 24) + (pixel.R << 16) + (pixel.G << 8) +  pixel.B;
    }

    static public ARGBBytes[] GetImagePixels(Bitmap Img){
        int Pixels[] = new int[Img.getWidth()*Img.getHeight()];
        Img.getPixels(Pixels, 0, Img.getWidth(), 0, 0, Img.getWidth(), Img.getHeight());
        ARGBBytes[] result = new ARGBBytes[Img.getWidth()*Img.getHeight()];
        for(int i = 0; i< Pixels.length; i++){
            result[i] = IntToARGBBytes(Pixels[i]);
        }
        return result;
    }

    static public Bitmap GetImageFromPixels(ARGBBytes[] pixels, int Width, int Height) {
        int iPixels[] = new int[Width * Height];
        for(int i = 0; i< Width*Height; i++){
            iPixels[i] = ARGBBytesToInt(pixels[i]);
        }
        return Bitmap.createBitmap(iPixels, Width, Height, Bitmap.Config.ARGB_8888);
    }

    static public final int MAX_PIXEL_WEIGHT = 230; //Max is 255
    static public final int MIN_PIXEL_WEIGHT = 75;  //Min is 0

    /**
     * Overwrites the luma array from GetYArr in place. The histogram index relies on GetYArr
     * clamping each Y to 0..255.
     */
    static public short[] GetWeightFromPixels(ARGBBytesCompressedArray Pixels){
        int L = Pixels.mData.length;
        short result[] = Pixels.GetYArr();
        long m[] = new long[256];
        Arrays.fill(m, 0);
        int i = 0;
        for(i = 0; i<L; i++){
            m[result[i]]++;
        }
        //Minimum Y
        short YMin = 0;
        short YMax = 0;
        for(i = 0; i<256; i++){
            if(m[i]>0){
                YMin = (short)i;
                break;
            }
        }
        //Maximum Y
        for(i = 256-1; i>=0; i--){
            if(m[i]>0){
                YMax = (short)i;
                break;
            }
        }
        //Summ of Y
        long YSumm = 0;
        for(i = YMin; i<=YMax; i++){
            YSumm += m[i]*i;
        }
        //Average Y
        short YAver = (short)(YSumm/L);
        //Average Top Y, Average Bottom Y
        int TopYCount = 0;
        int BottomYCount = 0;
        long TopYSumm = 0;
        long BottomYSumm = 0;
        // The bottom group is strictly below the truncated mean; the top group includes the mean
        // itself.
        for(i = YMin; i<YAver; i++){
            BottomYCount += m[i];
            BottomYSumm += m[i]*i;
        }
        for(i = YAver; i<=YMax; i++){
            TopYCount += m[i];
            TopYSumm += m[i]*i;
        }
        short AvTop = (short)(TopYCount > 0 ? TopYSumm / TopYCount : 0);
        short AvBottom = (short)(BottomYCount > 0 ? BottomYSumm / BottomYCount : 0);
        //Summ of Top Delta and Bottom Delta
        long TopAvDeltaSumm = 0;
        long BottomAvDeltaSumm = 0;
        for(i = YMin; i<YAver; i++){
            BottomAvDeltaSumm += ((AvBottom > i) ? (AvBottom - i) : (i - AvBottom)) * m[i];
        }
        for(i = YAver; i<=YMax; i++){
            TopAvDeltaSumm += ((AvTop > i) ? (AvTop - i) : (i - AvTop)) * m[i];
        }
        //Average Top Delta and Average Bottom Delta
        double TopAvDelta = TopYCount > 0 ? (double)TopAvDeltaSumm/TopYCount : 0;
        double BottomAvDelta = BottomYCount > 0 ? (double)BottomAvDeltaSumm/BottomYCount : 0;
        //Determine method
        boolean IsUseWhiteMethod = ((TopYCount > 0) && (BottomYCount > 0)) && ((TopAvDelta > 0) || (BottomAvDelta > 0)) &&
                ((TopAvDelta == 0) && (BottomAvDelta > 0) || ((TopAvDelta > 0) && (BottomAvDelta == 0)) ||
                        (Math.max(TopAvDelta, BottomAvDelta) / Math.min(TopAvDelta, BottomAvDelta) >= 2));
        short MaxAvYDif;
        if(IsUseWhiteMethod){
            short TopW = MIN_PIXEL_WEIGHT;
            short BottomW = MAX_PIXEL_WEIGHT;
            // The more populous group gets MIN_PIXEL_WEIGHT and the other gets MAX_PIXEL_WEIGHT;
            // on a tie the top group gets the minimum.
            if(BottomYCount > TopYCount) { BottomW = MIN_PIXEL_WEIGHT; TopW = MAX_PIXEL_WEIGHT;}
            for(i = 0; i<L; i++){
                if(result[i] >= AvTop){
                    result[i] = TopW;
                }
                else if(result[i] <= AvBottom){
                    result[i] = BottomW;
                }
                else{
                    // Reached only when AvBottom < Y < AvTop, so the divisor is at least 2. In the
                    // example above, Y = 200 gives (190 * -155) / 195 + 230 = -151 + 230 = 79,
                    // while Y = 10 gives 230 and Y = 210 gives 75.
                    result[i] = (short)((result[i] - AvBottom) * (TopW - BottomW) / (AvTop - AvBottom) + BottomW);
                }
            }
        }else{
            //Average Delta
            MaxAvYDif = (short)Math.max(Math.abs(YAver - YMin), Math.abs(YAver - YMax));
            if(MaxAvYDif > 0){
                for(i = 0; i<L; i++){
                    result[i] = (short)(((result[i] > YAver) ? (result[i] - YAver) : (YAver - result[i])) * 255 / MaxAvYDif);
                    if(result[i] > MAX_PIXEL_WEIGHT){ result[i] = MAX_PIXEL_WEIGHT; }
                    else if(result[i] < MIN_PIXEL_WEIGHT){ result[i] = MIN_PIXEL_WEIGHT; }
                }
            }
            else{
                for(i = 0; i<L; i++){
                    result[i] = MIN_PIXEL_WEIGHT;
                }
            }
        }
        return result;
    }
}
