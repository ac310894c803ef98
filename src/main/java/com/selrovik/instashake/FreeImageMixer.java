/*
 * Blends two equally sized bitmaps pixel by pixel. The result shows the second image through soft
 * round spots around the points of each stored ImageMixerRec, and the first image everywhere else.
 * Records are changed through AddRec, RemoveLastRec and RemoveAllRecs, and GetMixedImage renders
 * them into a cached PixelImage whose depth buffer keeps the strongest blend weight seen at each
 * pixel. After AddRec, only the newest record is drawn over the cache inside its own bounds.
 * Removals and SetImages drop the cache, so the next call rebuilds it from Image1 with every
 * record, splitting the affected rows between a helper thread and the calling thread.
 */
package com.selrovik.instashake;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FreeImageMixer {

  Bitmap Image1;
  Bitmap Image2;
  PixelImage mPixelImage1;
  PixelImage mPixelImage2;
  /**
   * Output being built up: its Data holds blended pixels and its DepthBuffer the weight already
   * applied per pixel, and both persist between GetMixedImage calls until something sets this to
   * null.
   */
  PixelImage mCache;

  /**
   * Taken from Image1, or from Image2 when Image1 is null, and used as the row stride when
   * indexing the flat pixel arrays.
   */
  int W;
  int H;

  RectF mWorkdRect = new RectF();
  RectF mWorkRectT1 = new RectF();
  RectF mWorkRectT2 = new RectF();

  /**
   * When true, GetMixedImage limits the work rectangle to the last record's bounds, while
   * mFullUpdate decides whether all records or only the last one contribute points.
   */
  Boolean mWorkRectOnlyLast;
  Boolean mFullUpdate;

  /**
   * Flattened points of the records being drawn; OuterR and InerR hold squared radii, because
   * PerformMix compares them against squared distances.
   */
  PointF[] Points;
  float[] OuterR;
  float[] InerR;

  /**
   * Subsets of Points that can reach the top band (T1) or bottom band (T2), set to null when no
   * point qualifies.
   */
  PointF[] PointsT1;
  float[] OuterRT1;
  float[] InerRT1;

  PointF[] PointsT2;
  float[] OuterRT2;
  float[] InerRT2;

  private List<ImageMixerRec> mData = new ArrayList<ImageMixerRec>();

  public FreeImageMixer() {

  }

  /**
   * The record is copied, so later changes to the caller's object do not reach the mix, and
   * clearing mFullUpdate makes the next render draw only this record over the cache.
   */
  public void AddRec(ImageMixerRec Rec) {
    mWorkRectOnlyLast = true;

    mData.add(new ImageMixerRec(Rec));
    mFullUpdate = false;
  }

  public int GetRecsCount() {
    return mData.size();
  }

  public void RemoveLastRec() {
    mWorkRectOnlyLast = false;
    mFullUpdate = true;
    mCache = null;

    if (mData.size() > 0) {
      mData.remove(mData.size() - 1);
    }
  }

  public void RemoveAllRecs() {
    mWorkRectOnlyLast = false;
    mFullUpdate = true;
    mCache = null;

    mData.clear();
  }

  public void SetImages(Bitmap Img1, Bitmap Img2) {
    // Passing the same references changes nothing, so the cache survives repeated calls with the
    // same bitmaps.
    if (Img1 == Image1 && Img2 == Image2) {
      return;
    }

    mFullUpdate = true;
    mWorkRectOnlyLast = false;
    mCache = null;

    Image1 = Img1;
    Image2 = Img2;

    if (Img1 != null) {
      W = Img1.getWidth();
      H = Img1.getHeight();
    } else if (Img2 != null) {
      W = Img2.getWidth();
      H = Img2.getHeight();
    } else {
      W = 0;
      H = 0;
    }

  }

  /**
   * Writes into mCache for rows top..bottom-1 and columns left..right-1 of R. Each pixel's weight
   * is the largest over all points: 1 inside the inner radius, falling linearly in squared
   * distance to 0 at the outer radius. Example: inner 100, outer 400 and squared distance 250 give
   * 1 - 150/300 = 0.5.
   */
  public void PerformMix(Rect R, PointF[] pPoints, float[] pOutR, float[] pInerR) {

    int[] result = mCache.Data;

    int[] Im1Bytes = mPixelImage1.Data;
    int[] Im2Bytes = mPixelImage2.Data;

    short[] DepthBuff = mCache.DepthBuffer;

    int Num = pPoints.length;
    float MaxcPos;
    float cPos;
    int n;

    int R1, G1, B1, R2, G2, B2, R3, G3, B3;

    int p;


    final int FromX = R.left;
    final int ToX = R.right;

    final int FromY = R.top;
    final int ToY = R.bottom;

    for (int i = FromY; i < ToY; i++) {
      p = W * i + FromX;

      for (int j = FromX; j < ToX; j++) {

        MaxcPos = 0;
        for (n = 0; n < Num; n++) {

          int Range = (int) ((pPoints[n].x - j) * (pPoints[n].x - j) + (pPoints[n].y - i) * (pPoints[n].y - i));

          if (Range < pOutR[n]) {

            if (Range > pInerR[n]) {
              cPos = 1.0F - (Range - pInerR[n]) / (pOutR[n] - pInerR[n]);
              if (cPos > MaxcPos) {
                MaxcPos = cPos;
              }
            } else {
              // Full weight cannot be beaten, so the remaining points are skipped.
              MaxcPos = 1.0F;
              break;
            }

          }//end if

        }//end num points

        // The weight is scaled to 0..32767, and a pixel is rewritten only when the new weight is
        // higher, so overlapping or later records never weaken an earlier blend.
        short bMaxcPos = (short) (MaxcPos * 32767.0F);

        if (bMaxcPos > DepthBuff[p]) {
          DepthBuff[p] = bMaxcPos;

          R1 = (Im1Bytes[p] >> 16) & 0xFF;
          G1 = (Im1Bytes[p] >> 8) & 0xFF;
          B1 = (Im1Bytes[p]) & 0xFF;

          R2 = (Im2Bytes[p] >> 16) & 0xFF;
          G2 = (Im2Bytes[p] >> 8) & 0xFF;
          B2 = (Im2Bytes[p]) & 0xFF;

          // Linear interpolation from Image1 toward Image2: with R1 200, R2 100 and weight 0.5, R3
          // is 150; alpha is forced opaque below.
          R3 = (int) ((R2 - R1) * MaxcPos + R1);
          G3 = (int) ((G2 - G1) * MaxcPos + G1);
          B3 = (int) ((B2 - B1) * MaxcPos + B1);

          result[p] = 0xFF000000 + (R3 << 16) + (G3 << 8) + (B3);

        }//end depth check

        p++;
      }//end for Xs
    }//end for Ys

  }


  /**
   * Keeps only the points whose outer radius can reach mWorkRectT1, by growing the rectangle by
   * sqrt(OuterR) on every side and testing the point against it. Needs Points, OuterR and InerR
   * filled, which GetMixedImage does first.
   */
  public void GenerateT1Points() {
    RectF R = new RectF(mWorkRectT1);
    List<PointF> tPoints = new ArrayList<PointF>();
    List<Float> tOutR = new ArrayList<Float>();
    List<Float> tInerR = new ArrayList<Float>();
    RectF TmpRect;

    for (int i = 0; i < Points.length; i++) {

      float Out = (float) Math.sqrt(OuterR[i]);

      TmpRect = new RectF(R.left - Out, R.top - Out, R.right + Out, R.bottom + Out);
      if (TmpRect.contains(Points[i].x, Points[i].y)) {
        tPoints.add(Points[i]);
        tOutR.add(OuterR[i]);
        tInerR.add(InerR[i]);
      }
    }//end for i

    if (tPoints.size() > 0) {
      PointsT1 = new PointF[tPoints.size()];
      OuterRT1 = new float[tOutR.size()];
      InerRT1 = new float[tInerR.size()];

      for (int i = 0; i < tPoints.size(); i++) {
        PointsT1[i] = tPoints.get(i);
        OuterRT1[i] = tOutR.get(i);
        InerRT1[i] = tInerR.get(i);
      }
    } else {
      PointsT1 = null;
      OuterRT1 = null;
      InerRT1 = null;
    }
  }

  /**
   * Same filtering as GenerateT1Points, applied to the bottom band mWorkRectT2.
   */
  public void GenerateT2Points() {
    RectF R = new RectF(mWorkRectT2);
    List<PointF> tPoints = new ArrayList<PointF>();
    List<Float> tOutR = new ArrayList<Float>();
    List<Float> tInerR = new ArrayList<Float>();
    RectF TmpRect;

    for (int i = 0; i < Points.length; i++) {

      float Out = (float) Math.sqrt(OuterR[i]);

      TmpRect = new RectF(R.left - Out, R.top - Out, R.right + Out, R.bottom + Out);
      if (TmpRect.contains(Points[i].x, Points[i].y)) {
        tPoints.add(Points[i]);
        tOutR.add(OuterR[i]);
        tInerR.add(InerR[i]);
      }
    }//end for i

    if (tPoints.size() > 0) {
      PointsT2 = new PointF[tPoints.size()];
      OuterRT2 = new float[tOutR.size()];
      InerRT2 = new float[tInerR.size()];

      for (int i = 0; i < tPoints.size(); i++) {
        PointsT2[i] = tPoints.get(i);
        OuterRT2[i] = tOutR.get(i);
        InerRT2[i] = tInerR.get(i);
      }
    } else {
      PointsT2 = null;
      OuterRT2 = null;
      InerRT2 = null;
    }
  }

  /**
   * The band's float edges are truncated; GetMixedImage has already made them whole numbers.
   */
  public void PerformMixT1() {
    PerformMix(new Rect((int) mWorkRectT1.left, (int) mWorkRectT1.top, (int) mWorkRectT1.right, (int) mWorkRectT1.bottom), PointsT1, OuterRT1, InerRT1);
  }

  public void PerformMixT2() {
    PerformMix(new Rect((int) mWorkRectT2.left, (int) mWorkRectT2.top, (int) mWorkRectT2.right, (int) mWorkRectT2.bottom), PointsT2, OuterRT2, InerRT2);
  }

  /**
   * Returns whichever image exists when one is missing, and Image1 unchanged when there are no
   * records; otherwise renders into the cache and returns its image.
   */
  public Bitmap GetMixedImage() {

    if (Image1 == null || Image2 == null) {
      if (Image1 != null) {
        return Image1;
      } else if (Image2 != null) {
        return Image2;
      } else {
        return null;
      }
    }

    if (mData.size() == 0) {
      return Image1;
    }

    for (int i = 0; i < mData.size(); i++) {
      // Each record derives its mAbsRect and mAbsData from W and H before they are read below.
      mData.get(i).CalculateAbsoluteValues(W, H);
    }

    // A missing cache forces a full redraw; a new cache is built from Image1 and has its depth
    // buffer opened.
    if (mFullUpdate || mCache == null) {
      mFullUpdate = true;
      mWorkRectOnlyLast = false;

      if (mCache == null) {
        mCache = new PixelImage(Image1);
        mCache.OpenDepthBuffer();
      }
    }

    if(mData.size() > 0) {
      // Incremental updates touch only the newest record's bounds, while full updates cover the
      // union of all records.
      if (mWorkRectOnlyLast) {
        mWorkdRect = mData.get(mData.size() - 1).mAbsRect;
      } else {
        mWorkdRect = mData.get(0).mAbsRect;
        for (int i = 0; i < mData.size(); i++) {
          mWorkdRect.union(mData.get(i).mAbsRect);
        }
      }

      // Edges are truncated to whole pixels and then clipped to the image, and a rectangle lying
      // outside the image becomes empty.
      mWorkdRect.left = (int) mWorkdRect.left;
      mWorkdRect.right = (int) mWorkdRect.right;
      mWorkdRect.top = (int) mWorkdRect.top;
      mWorkdRect.bottom = (int) mWorkdRect.bottom;

      if (!mWorkdRect.intersect(new RectF(0f, 0f, W, H))) {
        mWorkdRect = new RectF();
      }
    }
    else{
      mWorkdRect = new RectF();
    }

    // Nothing to redraw, so the cached image is returned as is.
    if(mWorkdRect.isEmpty() || mData.size() <= 0) {
      return mCache.GetImage();
    }

    mPixelImage1 = new PixelImage(Image1);
    mPixelImage2 = new PixelImage(Image2);


    List<PointF> PointsList = new ArrayList<PointF>();
    List<Float> OutRList = new ArrayList<Float>();
    List<Float> InerRList = new ArrayList<Float>();

    // Full updates gather points from every record and incremental ones from the last record only,
    // with each point carrying its record's outer and inner range.
    for (int i = (mFullUpdate ? 0 : mData.size() - 1); i < mData.size(); i++) {
      for (int j = 0; j < mData.get(i).mData.length; j++) {
        PointsList.add(mData.get(i).mAbsData[j]);
        OutRList.add(mData.get(i).mOuterRange);
        InerRList.add(mData.get(i).mInnerRange);
      }
    }

    Points = new PointF[PointsList.size()];
    OuterR = new float[PointsList.size()];
    InerR = new float[PointsList.size()];

    for (int i = 0; i < Points.length; i++) {
      Points[i] = PointsList.get(i);
      OuterR[i] = OutRList.get(i);
      InerR[i] = InerRList.get(i);
    }


    int FromY = (int) (mWorkdRect.top);
    int ToY = (int) (mWorkdRect.bottom);

    Log.w("MyApp", "Rects = " + mWorkdRect.toString() + " " + mWorkRectT1.toString() + " " + mWorkRectT2.toString());

    // Split the work area into two horizontal halves, one per thread
    mWorkRectT1 = new RectF(mWorkdRect.left, FromY, mWorkdRect.right, (int) (FromY + (ToY - FromY) * 0.5));
    // The bottom band starts at the top band's exclusive bottom, so the two bands share no row and
    // their writes to mCache never overlap. For example, rows 10 to 30 (bottom 31) split into
    // 10..19 and 20..30.
    mWorkRectT2 = new RectF(mWorkdRect.left, mWorkRectT1.bottom, mWorkdRect.right, ToY);

    GenerateT1Points();
    GenerateT2Points();

    // The top band runs on a new thread while this thread draws the bottom band, and join makes
    // sure both are finished before the cache is read.
    Thread thread1 = new Thread() {
      @Override
      public void run() {
        PerformMixT1();
      }
    };
    thread1.start();

    PerformMixT2();

    try {
      thread1.join();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    // Per-call point arrays and pixel copies are released; only mCache is kept.
    Points = null;

    OuterR = null;
    InerR = null;

    mPixelImage1 = null;
    mPixelImage2 = null;

    return mCache.GetImage();

  }
}
