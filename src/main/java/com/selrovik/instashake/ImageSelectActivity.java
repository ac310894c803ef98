/*
 * Screen for choosing one of the two source images from the gallery or the camera and showing it.
 * The image index from the launching intent decides which engine slot is shown and written: 0
 * selects the first slot and any other value the second. The view is refreshed through a local
 * "EIm" broadcast, which this screen also sends itself on creation. Picked pictures are scaled to
 * the import limit, given a default source rectangle and handed to the shared engine.
 */
package com.selrovik.instashake;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class ImageSelectActivity extends Activity {



    /**
     * 0 selects the first image and any other value the second; defaults to 1 when the intent has
     * no extra.
     */
    private int ImageIndex;

    /**
     * Shared engine taken from MainActivity's static field rather than created here.
     */
    public EEngine Engine;
    private Button CameraBtn;
    private Button PhotoBtn;
    private Button SwapBtn;
    private Button CloseBtn;
    private Button PasteBtn;
    /**
     * True while a placeholder drawable is shown; editing is refused in that state.
     */
    private Boolean DefImage;

    private static final int SELECT_PICTURE_ACTIVITY_RESULT_CODE = 0;
    private static final int CAMERA_REQUEST = 1888;

    private ImageView imageView;

    /**
     * Refreshes the view from the engine whenever an "EIm" broadcast arrives; a null image falls
     * back to the placeholder in SetImage.
     */
    private BroadcastReceiver OnUpdateImageNotification_BroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) { if (ImageIndex == 0) SetImage(Engine.GetImageWithRect(1)); else SetImage(Engine.GetImageWithRect(2)); }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageselectv2);
        DefImage = true;

        Engine = MainActivity.mEngine;
        CameraBtn = (Button) findViewById(R.id.button4);
        PhotoBtn = (Button) findViewById(R.id.button3);
        SwapBtn = (Button) findViewById(R.id.button2);
        CloseBtn = (Button) findViewById(R.id.button1);


        imageView = (ImageView) findViewById(R.id.imageView1);
        ImageIndex = getIntent().getIntExtra("ImageIndex", 1);
        // The receiver must be registered before the synchronous broadcast below so that the
        // current image is shown during onCreate. LocalBroadcastManager keeps one instance per
        // application, so sending through MainActivity.instance reaches this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(OnUpdateImageNotification_BroadcastReceiver, new IntentFilter("EIm"));
        LocalBroadcastManager.getInstance(MainActivity.instance).sendBroadcastSync(new Intent("EIm"));
    }

    @Override
    protected void onDestroy() {
        // Unregisters so that later "EIm" broadcasts no longer reach this destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(OnUpdateImageNotification_BroadcastReceiver);
        super.onDestroy();
    }



    public void OnCancelBtn(View v) {
        super.onBackPressed();
    }

    /**
     * Shows the engine's image or, for null, the placeholder matching the slot, and records which
     * case applies in DefImage.
     */
    public void SetImage(Bitmap img) {
        if (img == null) {
            if (ImageIndex == 0) {
                imageView.setImageResource(R.drawable.imgplace3);
            } else {
                imageView.setImageResource(R.drawable.imgplace3b);
            }
            DefImage = true;
        }
        else {
            imageView.setImageBitmap(img);
            DefImage = false;
        }
        System.gc();
    }

    /**
     * Broadcasts command 1 under the "Command" action synchronously, so every matching registered
     * receiver has run before this returns.
     */
    public void OnSwapButtonClick(View V)  {
        Intent intent = new Intent("Command");
        intent.putExtra("Cmd", 1);
        LocalBroadcastManager.getInstance(MainActivity.instance).sendBroadcastSync(intent);
    }

    public void OnEditImageClick(View V) {
      if (!DefImage) {
          Intent intent = new Intent(this, ImageEditActivity2.class);
          intent.putExtra("ImageIndex", ImageIndex);
          startActivity(intent);
      }
    }

    public void OnPasteButtonClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed pickers change nothing.
        if (resultCode == Activity.RESULT_OK) {
            Bitmap img;

            switch (requestCode) {
                case SELECT_PICTURE_ACTIVITY_RESULT_CODE: {
                    Uri imageUri = data.getData();
                    System.gc();
                    Bitmap sizedimg;
                    try {
                        // Loads the full picture, aspect-fits it to the maximum import size and
                        // recycles the original after resizing; a null result or any exception
                        // drops the selection silently.
                        img = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                        SizeF ImgSize = new SizeF(img.getWidth(),img.getHeight());
                        SizeF NewSize = SizeF.AspectFitToSize(ImgSize, MainActivity.GetImportImageMaximumSize());
                        sizedimg = MainActivity.GetResizedImageWithBorder(img, NewSize, 0);
                        img.recycle();
                        System.gc();
                        if (sizedimg == null)
                            break;
                    } catch (Exception e) {
                        break;
                    }
                    // The default source rectangle is derived from the resized image's bounds
                    // rather than the original's.
                    RectF R = EEngine.GetDefaultSourceRectForImageSize(new RectF(0, 0, sizedimg.getWidth(), sizedimg.getHeight()));
                    if (ImageIndex == 0)
                        Engine.setImage1WithSourceRect(sizedimg, R);
                    else
                        Engine.setImage2WithSourceRect(sizedimg, R);
                    break;
                }
                case CAMERA_REQUEST: {
                    try {
                        // The capture intent carries no output location, so the camera returns its
                        // picture as a bitmap in the "data" extra.
                        img = (Bitmap) data.getExtras().get("data");
                        SizeF ImgSize = new SizeF(img.getWidth(),img.getHeight());
                        SizeF NewSize = SizeF.AspectFitToSize(ImgSize, MainActivity.GetImportImageMaximumSize());
                        img = MainActivity.GetResizedImageWithBorder(img, NewSize, 0);
                        if (img == null)
                            break;
                    } catch (Exception e) {
                        break;
                    }
                    RectF R = EEngine.GetDefaultSourceRectForImageSize(new RectF(0, 0, img.getWidth(), img.getHeight()));
                    if (ImageIndex == 0)
                        Engine.setImage1WithSourceRect(img, R);
                    else
                        Engine.setImage2WithSourceRect(img, R);
                    break;
                }
                default:
                    break;

            }
        }
    }

    /**
     * The chosen picture comes back through onActivityResult under
     * SELECT_PICTURE_ACTIVITY_RESULT_CODE.
     */
    public void OnPhotoButtonClick(View v) {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(photoPickerIntent, SELECT_PICTURE_ACTIVITY_RESULT_CODE);
    }

    public void OnCameraButtonClick(View v) {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(photoPickerIntent, CAMERA_REQUEST);
    }

}
