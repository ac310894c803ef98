/*
 * Holds a set of points in relative coordinates plus a position value, and derives pixel-space
 * data from them for a given image size. That data is the scaled points, a bounding rectangle
 * padded by an influence range, and squared outer and inner ranges. CalculateAbsoluteValues must
 * run before the absolute fields are read, and again whenever the size, the points or the position
 * change.
 */
package com.selrovik.instashake;

import android.graphics.PointF;
import android.graphics.RectF;

public class ImageMixerRec {
    public float Pos;
    public PointF[] mData;
    public PointF[] mAbsData;
    float mOuterRange;
    float mInnerRange;
    RectF mAbsRect;

    public ImageMixerRec()
    {
        Pos = 0;
        mData = null;
        mAbsData = null;
    }

    /**
     * Copies Pos and a new array holding the same PointF objects; the absolute data starts empty,
     * so the copy needs CalculateAbsoluteValues.
     */
    public ImageMixerRec(ImageMixerRec source)
    {
        Pos = source.Pos;
        mData = source.mData.clone();
    }


    public ImageMixerRec(PointF[] Points,float pPos)
    {
        Pos = pPos;
        mData = Points;
    }

    public void CalculateAbsoluteValues(int Width,int Height)
    {
        mAbsData = new PointF[mData.length];
        int i;
        for (i = 0;i<mData.length;i++)
        {
            PointF P = new PointF(mData[i].x,mData[i].y);
            P.x *= Width;
            P.y *= Height;
            mAbsData[i] = P;
        }

        // The outer range grows with Pos: a 300 by 400 image has a diagonal of 500, so Pos 0.45
        // gives 500*0.2*0.5 = 50 pixels and an inner range of 10.
        mOuterRange = (float) (Math.sqrt(Width*Width + Height*Height)*0.2*(Pos+0.05));
        mInnerRange = (float) (mOuterRange*0.2);
        // With no points, mAbsRect keeps whatever value it already had.
        if (mAbsData.length > 0) {
            mAbsRect = new RectF(mAbsData[0].x, mAbsData[0].y, mAbsData[0].x, mAbsData[0].y);
            for (i = 0; i < mAbsData.length; i++) {
                PointF p = mAbsData[i];
                if (mAbsRect.left > p.x)
                    mAbsRect.left = p.x;
                if (mAbsRect.right < p.x)
                    mAbsRect.right = p.x;
                if (mAbsRect.top > p.y)
                    mAbsRect.top = p.y;
                if (mAbsRect.bottom < p.y)
                    mAbsRect.bottom = p.y;
            }
            mAbsRect.left -= mOuterRange;
            mAbsRect.right += mOuterRange;
            mAbsRect.top -= mOuterRange;
            mAbsRect.bottom += mOuterRange;
        }

        // Ranges are kept squared for distance comparisons
        mOuterRange*=mOuterRange;
        mInnerRange*=mInnerRange;
    }

}
