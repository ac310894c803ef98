/*
 * Lets the user move and resize a selection rectangle over one of the engine's two source images,
 * chosen by the ImageIndex extra (0 for the first, anything else for the second). The image is
 * redrawn scaled to fit the screen with the selection painted over it. ImageRect keeps the
 * selection in source-image pixels, and mScaleX and mScaleY convert screen distances into that
 * space. One-finger drags move the rectangle within the image, pinches resize it, and accepting
 * writes ImageRect back to the engine before leaving.
 */
package com.selrovik.instashake;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class ImageEditActivity2 extends Activity {

  public ImageView mImage;
  public RectF ImageRect;

  public Button mAcceptBtn;
  public Button mCloseBtn;

  /**
   * Set while a pinch is in progress so that drag moves are ignored, and cleared when the last
   * finger lifts.
   */
  public Boolean Scaling;

  /**
   * Touch position and selection captured at ACTION_DOWN; moves are measured from these, not from
   * the previous event.
   */
  public float StartX;
  public float StartY;
  public RectF StartRect;
  /**
   * Screen pixels per source pixel in the displayed bitmap.
   */
  public float mScaleX;
  public float mScaleY;

  public int mImageIndex;

  ScaleGestureDetector mScaleGestureDetector;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_imageedit);

    Scaling = false;

    mScaleGestureDetector = new ScaleGestureDetector(this, new simpleOnScaleGestureListener());

    mImageIndex = getIntent().getIntExtra("ImageIndex", 0);

    mImage = (ImageView) findViewById(R.id.imageView1);

    mAcceptBtn = (Button) findViewById(R.id.button1);
    mCloseBtn = (Button) findViewById(R.id.button2);

    Bitmap img;
    RectF R;
    if (mImageIndex == 0) {
      img = MainActivity.mEngine.getSourceImage1();
      R = MainActivity.mEngine.GetImageRect1();
    } else {
      img = MainActivity.mEngine.getSourceImage2();
      R = MainActivity.mEngine.GetImageRect2();

    }

    SetImage(img, R);

  }

  /**
   * Stores a copy of R as the selection and builds a new displayed bitmap on every call. Mult is
   * the fitted width over the source width: a 2000-pixel-wide image fitted to 1000 gives 0.5, and
   * the rectangle is scaled by the same factor before drawing.
   */
  public void SetImage(Bitmap Img, RectF R) {

    SizeF ImageSize = new SizeF(Img.getWidth(), Img.getHeight());

    // Skipping zero-width images also avoids dividing by zero when Mult is computed.
    if (ImageSize.width <= 0) {
      return;
    }

    ImageRect = new RectF(R);

    System.gc();

    Display display = getWindowManager().getDefaultDisplay();
    SizeF ScreenSize = new SizeF(display.getWidth(), display.getHeight());

    SizeF NewImageSize = SizeF.AspectFitToSize(ImageSize, ScreenSize);

    float Mult = NewImageSize.width / ImageSize.width;
    mScaleX = Mult;
    mScaleY = Mult;

    RectF NewRect = new RectF(R.left * Mult, R.top * Mult, R.right * Mult, R.bottom * Mult);

    Bitmap ViewBitmap = Bitmap.createBitmap((int) NewImageSize.width, (int) NewImageSize.height, Bitmap.Config.ARGB_8888);
    Canvas C = new Canvas(ViewBitmap);
    C.drawBitmap(Img, new Rect(0, 0, (int) ImageSize.width, (int) ImageSize.height), new Rect(0, 0, (int) NewImageSize.width, (int) NewImageSize.height), null);

    // Semi-transparent overlay marking the selected area
    Paint P = new Paint();
    P.setColor(0x800000FF);
    C.drawRect(NewRect, P);

    mImage.setImageBitmap(ViewBitmap);

    System.gc();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    // The detector runs first so that onScaleBegin can set Scaling before the move below is
    // handled.
    mScaleGestureDetector.onTouchEvent(event);

    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        StartX = event.getX();
        StartY = event.getY();
        StartRect = new RectF(ImageRect);
        break;
      case MotionEvent.ACTION_MOVE:

        // Screen offsets turned into source-image pixels.
        float dy = (event.getY() - StartY) / mScaleY;
        float dx = (event.getX() - StartX) / mScaleX;

        // Each edge is clamped so the rectangle keeps its size and stays inside the image: with
        // width 1000, left 50, right 450 and dx -80, dx becomes -50, giving 0..400.
        if (!Scaling) {
          RectF R = new RectF(StartRect);
          Bitmap img;

          if (mImageIndex == 0) {
            img = MainActivity.mEngine.getSourceImage1();
          } else {
            img = MainActivity.mEngine.getSourceImage2();
          }

          if (R.left + dx < 0) {
            dx = -R.left;
          }

          if (R.right + dx > img.getWidth()) {
            dx = img.getWidth() - R.right;
          }

          if (R.top + dy < 0) {
            dy = -R.top;
          }

          if (R.bottom + dy > img.getHeight()) {
            dy = img.getHeight() - R.bottom;
          }

          R.left += dx;
          R.right += dx;
          R.top += dy;
          R.bottom += dy;

          // Redrawing only on change avoids building a new bitmap for moves that the clamps
          // cancel.
          if (!R.equals(ImageRect)) {
            SetImage(img, R);
          }

        }

        break;
      // A second finger marks scaling at once, even before the detector reports a scale.
      case MotionEvent.ACTION_POINTER_DOWN:
        Scaling = true;
        break;

      case MotionEvent.ACTION_UP:
        Scaling = false;
        break;

    }
    return true;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return true;
  }

  /**
   * Hands the selection, in source pixels, to the engine together with the matching source image,
   * then leaves the screen.
   */
  public void OnAcceptBtn(View view) {

    if (mImageIndex == 0) {
      MainActivity.mEngine.setImage1WithSourceRect(MainActivity.mEngine.getSourceImage1(), ImageRect);
    } else {
      MainActivity.mEngine.setImage2WithSourceRect(MainActivity.mEngine.getSourceImage2(), ImageRect);

    }

    this.onBackPressed();
  }

  public void OnCancelBtn(View view) {
    this.onBackPressed();
  }

  /**
   * item1 acts like the accept button.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.item1) {
      OnAcceptBtn(null);
    }
    return true;
  }

  public class simpleOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
      Scaling = true;
      return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      // f is the change since the last scale event, so each call resizes the current ImageRect;
      // only the width is scaled, and the height changes by the same amount.
      float f = detector.getScaleFactor();

      RectF R = new RectF(ImageRect);
      Bitmap img;

      if (mImageIndex == 0) {
        img = MainActivity.mEngine.getSourceImage1();
      } else {
        img = MainActivity.mEngine.getSourceImage2();
      }

      float NewSide = (R.right - R.left) * f;

      // Growth dx is split evenly between the top-left (k1) and bottom-right (k2) corners. Each
      // share is capped by the smaller margin on its side, and a capped side passes the rest to
      // the other. Example: dx 40 and LeftBuff 5 give k1 5 and k2 35, or RightBuff if that is
      // smaller.
      if (f > 1) {

        float LeftBuff = Math.min(R.left, R.top);
        float RightBuff = Math.min(img.getWidth() - R.right, img.getHeight() - R.bottom);

        float dx = NewSide - (R.right - R.left);

        float k1 = (float) (dx * 0.5);
        float k2 = (float) (dx * 0.5);

        if (k1 > LeftBuff) {

          k1 = LeftBuff;
          k2 = dx - LeftBuff;

          if (k2 > RightBuff) {
            k2 = RightBuff;
          }

        } else {
          if (k2 > RightBuff) {
            k2 = RightBuff;
            k1 = dx - RightBuff;

            if (k1 > LeftBuff) {
              k1 = LeftBuff;
            }
          }

        }

        R.left -= k1;
        R.top -= k1;
        R.right += k2;
        R.bottom += k2;

      } else {
        // Shrinking moves every edge inward by half the change, so the rectangle stays inside the
        // image and needs no caps.
        float dx = NewSide - (R.right - R.left);

        R.left = (float) (R.left - dx * 0.5);
        R.top = (float) (R.top - dx * 0.5);
        R.right = (float) (R.right + dx * 0.5);
        R.bottom = (float) (R.bottom + dx * 0.5);

      }

      if (!R.equals(ImageRect)) {
        SetImage(img, R);
      }

      return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
  }

}
