/*
 * Holds the state of a two-image blend: each image's original bitmap, its crop region, a
 * WImageControl holding the cropped copy, the blend algorithm number and a position. Most setters
 * update this state and announce the change through synchronous local broadcasts, "EIm" for image
 * changes and "EUp" for settings. The Prepare methods scale both cropped images to one common size
 * and blend them. Algorithm 7 uses FreeImageMixer and any other number uses ImageMixer; the result
 * is stored and "Preview" or "Export" is broadcast. Every broadcast uses mActivity as its context,
 * and none is sent while mStopUpdateEvents is true.
 */
package com.selrovik.instashake;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.LocalBroadcastManager;

public class EEngine {
    //Elementary engine
    private WImageControl mImageControl1;
    private WImageControl mImageControl2;
    private Bitmap mSourceImage1;
    private Bitmap mSourceImage2;
    public Activity mActivity;
    private SizeF mPreviewScreenSize;
    /**
     * The blend position is handed to ImageMixer.GetMixedImage; the free mix (algorithm 7) does
     * not read it.
     */
    private float mPos;
    private int mMergeAlgorithm;
    private RectF mSourceRegion1;
    private RectF mSourceRegion2;//Size of source region inside the image
    /**
     * Last result handed to receivers. The Preview and Export broadcasts carry no data, so
     * receivers read the result back through GetPreparedImage.
     */
    private Bitmap mPreparedImage;
    /**
     * Record list read only by algorithm 7; it stays null after SetMixType switches between two
     * other algorithms.
     */
    private FreeImageMixer mFreeImageMixer;
    private boolean mLastAddFirstImage;
    /**
     * When true, every Send method returns without broadcasting, and the Preview and Export
     * senders also leave mPreparedImage unchanged.
     */
    public boolean mStopUpdateEvents;
    private boolean mMultithread;

    /**
     * Starts with no images, empty crop regions (so images pass through uncropped), position 0.5
     * and algorithm 1. No broadcast is sent here, so mActivity can be assigned afterwards.
     */
    public EEngine(){
        mFreeImageMixer = new FreeImageMixer();
        mImageControl1 = new WImageControl();
        mImageControl2 = new WImageControl();
        mPreviewScreenSize = new SizeF(0,0);
        mPos = 0.5f;
        mMergeAlgorithm = 1;
        mLastAddFirstImage = false;
        mStopUpdateEvents = false;
        mMultithread = true;
        setSourceImage1(null);
        setSourceImage2(null);
        mSourceRegion1 = new RectF(0,0,0,0);//Size of source region inside the image
        mSourceRegion2 = new RectF(0,0,0,0);
        mPreparedImage = null;
    }

    /**
     * When mFreeImageMixer is null the record is dropped, yet the update is still broadcast.
     */
    public void AddRec(ImageMixerRec Rec){
        if(mFreeImageMixer != null) {
            mFreeImageMixer.AddRec(Rec);
        }
        SendUpdateMessage();
    }

    public void RemoveLastRec(){
        if(mFreeImageMixer != null) {
            mFreeImageMixer.RemoveLastRec();
        }
        SendUpdateMessage();
    }

    public void RemoveAllRecs(){
        if(mFreeImageMixer != null) {
            mFreeImageMixer.RemoveAllRecs();
        }
        SendUpdateMessage();
    }

    public void SetPreparedImage(Bitmap Img){
        mPreparedImage = Img;
    }

    public Bitmap GetPreparedImage(){
        return mPreparedImage;
    }

    public Bitmap getSourceImage1() {
        return mSourceImage1;
    }

    /**
     * Passing the same reference does nothing. Otherwise the old reference is cleared and a
     * garbage collection is requested before the new bitmap is stored.
     */
    public void setSourceImage1(Bitmap pSourceImage1) {
        if(pSourceImage1 != mSourceImage1){
            if(mSourceImage1 != null){
                this.mSourceImage1 = null;
                System.gc();
            }
            this.mSourceImage1 = pSourceImage1;
        }
    }

    public Bitmap getSourceImage2() {
        return mSourceImage2;
    }

    public void setSourceImage2(Bitmap pSourceImage2) {
        if(pSourceImage2 != mSourceImage2){
            if(mSourceImage2 != null){
                this.mSourceImage2 = null;
                System.gc();
            }
            this.mSourceImage2 = pSourceImage2;
        }
    }

    public void SendImageChangedMessage(){
        if(!mStopUpdateEvents) {//If prepare to close
            Intent intent = new Intent("EIm");
            // sendBroadcastSync runs the matching receivers on this thread before returning, so
            // they see the new state immediately.
            LocalBroadcastManager.getInstance(mActivity).sendBroadcastSync(intent);
        }
    }

    public void SendUpdateMessage(){
        if(!mStopUpdateEvents) {//If prepare to close
            Intent intent = new Intent("EUp");
            LocalBroadcastManager.getInstance(mActivity).sendBroadcastSync(intent);
        }
    }

    /**
     * Exchanges every per-image piece together so each image keeps its own crop and control. A
     * fresh FreeImageMixer is then created, which discards any free-mix records.
     */
    public void SwapImages(){
        WImageControl Buff = mImageControl1;
        Bitmap SourceImage = mSourceImage1;
        RectF SourceRect = mSourceRegion1;
        mImageControl1 = mImageControl2;
        mSourceImage1 = mSourceImage2;
        mSourceRegion1 = mSourceRegion2;
        mImageControl2 = Buff;
        mSourceImage2 = SourceImage;
        mSourceRegion2 = SourceRect;
        mFreeImageMixer = new FreeImageMixer();
        SendImageChangedMessage();
    }

    public void setImage1(Bitmap pImage1){
        setSourceImage1(pImage1);
        // The region is copied. When it is non-empty it must lie inside the bitmap, or
        // createBitmap throws. An empty region, or a null image that empties the slot, passes the
        // image through.
        RectF R = new RectF(mSourceRegion1);
        Bitmap c;
        if(pImage1 != null && !R.isEmpty()){
            c = Bitmap.createBitmap(pImage1, (int)R.left, (int)R.top, (int)(R.right-R.left), (int)(R.bottom-R.top));
        }
        else{
            c = pImage1;
        }
        mLastAddFirstImage = true;
        mImageControl1.setImage(c);
        SendImageChangedMessage();
    }

    public Bitmap getImage1(){
        return mImageControl1.getImage();
    }

    public void setImage2(Bitmap pImage2){
        setSourceImage2(pImage2);
        RectF R = new RectF(mSourceRegion2);
        Bitmap c;
        if(pImage2 != null && !R.isEmpty()){
            c = Bitmap.createBitmap(pImage2, (int)R.left, (int)R.top, (int)(R.right-R.left), (int)(R.bottom-R.top));
        }
        else{
            c = pImage2;
        }
        mLastAddFirstImage = true;
        mImageControl2.setImage(c);
        SendImageChangedMessage();
    }

    public Bitmap getImage2(){
        return mImageControl2.getImage();
    }

    public int GetMixType(){
        return mMergeAlgorithm;
    }

    /**
     * Returns the largest centred square inside a rectangle of the given size, in coordinates
     * starting at 0. Example: 400x300 gives (50, 0, 350, 300), 300x400 gives (0, 50, 300, 350),
     * and a square gives itself.
     */
    static public RectF GetDefaultSourceRectForImageSize(RectF ImgSize){
        if(ImgSize.right - ImgSize.left > ImgSize.bottom - ImgSize.top){
            return new RectF((ImgSize.right - ImgSize.left - (ImgSize.bottom - ImgSize.top)) / 2.0f,
                        0,
                        (ImgSize.right - ImgSize.left - (ImgSize.bottom - ImgSize.top)) / 2.0f + (ImgSize.bottom - ImgSize.top),
                        0 + (ImgSize.bottom - ImgSize.top));
        }
        else{
            return new RectF(0,
                        (ImgSize.bottom - ImgSize.top - (ImgSize.right - ImgSize.left)) / 2.0f,
                        0 + (ImgSize.right - ImgSize.left),
                        (ImgSize.bottom - ImgSize.top - (ImgSize.right - ImgSize.left)) / 2.0f + (ImgSize.right - ImgSize.left));
        }
    }

    /**
     * The region is stored before setImage1 runs because setImage1 crops with it. The caller's
     * RectF object itself is kept, not a copy.
     */
    public void setImage1WithSourceRect(Bitmap Img,RectF SRect){
        mSourceRegion1 = SRect;
        setImage1(Img);
    }

    public void setImage2WithSourceRect(Bitmap Img,RectF SRect){
        mSourceRegion2 = SRect;
        setImage2(Img);
    }

    /**
     * Builds a framed view of an original image, scaled to fit 560x384, with everything outside
     * its crop region darkened and the region outlined in red. Any index other than 1 selects
     * image 2, and a missing image gives null.
     */
    public Bitmap GetImageWithRect(int Index1or2){
        SizeF PreviewRegionSize = new SizeF(560,384);//Normal size is 560, 384
        Bitmap SourceImage;
        RectF SourceRect;
        if(Index1or2 == 1){
            SourceImage = getSourceImage1();
            SourceRect = mSourceRegion1;
        }
        else{
            SourceImage = getSourceImage2();
            SourceRect = mSourceRegion2;
        }
        if(SourceImage == null){
            return null;
        }
        //Image setup
        SizeF ImagePreviewSize = SizeF.AspectFitToSize(SizeF.GetBitmapSize(SourceImage), PreviewRegionSize);
        if(SizeF.GetBitmapSize(SourceImage).width<=0) {return null;}
        // Mult divides by the source width, hence the zero-width check above. Example: a 1120x768
        // source fits 560x384 exactly, giving Mult 0.5.
        float Mult = ImagePreviewSize.width / SizeF.GetBitmapSize(SourceImage).width;
        Bitmap result = Bitmap.createBitmap((int)ImagePreviewSize.width, (int)ImagePreviewSize.height, Bitmap.Config.RGB_565);
        Canvas C = new Canvas(result);
        C.drawBitmap(SourceImage, new Rect(0,0,SourceImage.getWidth(),SourceImage.getHeight()), new RectF(0,0,ImagePreviewSize.width,ImagePreviewSize.height),null);
        //Darken surround
        PointF[] P = new PointF[8*2];//8 square * 2 vertex
        //1
        P[0] = new PointF(0,0);
        P[1] = new PointF(SourceRect.left,SourceRect.top);
        //2
        P[2] = new PointF(0,SourceRect.top);
        P[3] = new PointF(SourceRect.left,SourceRect.bottom);
        //3
        P[4] = new PointF(0,SourceRect.bottom);
        P[5] = new PointF(SourceRect.left,SizeF.GetBitmapSize(SourceImage).height);
        //4
        P[6] = P[3];
        P[7] = new PointF(SourceRect.right,SizeF.GetBitmapSize(SourceImage).height);
        //5
        P[8] = new PointF(SourceRect.right,SourceRect.bottom);
        P[9] = new PointF(SizeF.GetBitmapSize(SourceImage).width,SizeF.GetBitmapSize(SourceImage).height);
        //6
        P[10] = new PointF(SourceRect.right,SourceRect.top);
        P[11] = new PointF(SizeF.GetBitmapSize(SourceImage).width,SourceRect.bottom);
        //7
        P[12] = new PointF(SourceRect.right,0);
        P[13] = new PointF(SizeF.GetBitmapSize(SourceImage).width,SourceRect.top);
        //8
        P[14] = new PointF(SourceRect.left,0);
        P[15] = P[10];

        // After this scale, drawing uses source-image coordinates, so the crop rectangle and the
        // overlay line up with the scaled picture; the 2-unit border stroke is scaled too.
        C.scale(Mult,Mult);
        Paint paint = new Paint();
        paint.setARGB(114,0,0,0);
        for(int i = 0; i< 8; i++){
            float W = Math.abs(P[i*2+1].x-P[i*2].x);
            float H = Math.abs(P[i*2+1].y-P[i*2].y);
            // Width and height are absolute differences, and the rectangle extends right and down
            // from the first point, so each pair's first point must be its top-left corner. Empty
            // pieces are skipped, such as the left corner and band when the region touches the
            // left edge.
            RectF R = new RectF(P[i*2].x, P[i*2].y,P[i*2].x+W,P[i*2].y+H);
            if(!R.isEmpty()){
                C.drawRect(R,paint);
            }
        }
        //Border
        float SelWidth = 2;
        paint = new Paint();
        paint.setARGB(255,255,0,0);
        paint.setStrokeWidth(SelWidth);
        paint.setStyle(Paint.Style.STROKE);
        C.drawRect(SourceRect,paint);
        return result;
    }

    /**
     * The image is stored before the broadcast because receivers fetch it with GetPreparedImage
     * while sendBroadcastSync is running.
     */
    public void SendPreviewImageMessage(Bitmap pImage){
        if(!mStopUpdateEvents) {//If prepare to close
            Intent intent = new Intent("Preview");
            SetPreparedImage(pImage);
            LocalBroadcastManager.getInstance(mActivity).sendBroadcastSync(intent);
        }
    }

    public void SendExportImageMesssage(Bitmap pImage){
        if(!mStopUpdateEvents) {//If prepare to close
            Intent intent = new Intent("Export");
            SetPreparedImage(pImage);
            LocalBroadcastManager.getInstance(mActivity).sendBroadcastSync(intent);
        }
    }

    /**
     * True only in free-mix mode with at least one record that RemoveLastRec could remove.
     */
    public Boolean NeedToShowBackBtn(){
        if ((mMergeAlgorithm == 7) && (mFreeImageMixer != null) && (mFreeImageMixer.GetRecsCount() > 0)){
            return true;
        }
        return false;
    }

    /**
     * Entering or leaving algorithm 7 creates a fresh FreeImageMixer, clearing its records, while
     * moving between other algorithms leaves it null. An update is broadcast on any change, and
     * also when 7 is chosen again, since that clears its records.
     */
    public void SetMixType(int NewMixType){
        mFreeImageMixer = null;
        if((NewMixType == 7) || (mMergeAlgorithm == 7)) { mFreeImageMixer = new FreeImageMixer(); }
        if((mMergeAlgorithm != NewMixType) || (mMergeAlgorithm == 7) || (NewMixType == 7)){
            mMergeAlgorithm = NewMixType;
            SendUpdateMessage();
        }
    }

    /**
     * The size is copied, and an update is broadcast only when the width or height actually
     * changes.
     */
    public void SetPreviewSize(SizeF pSize){
        if((mPreviewScreenSize.width != pSize.width) || (mPreviewScreenSize.height != pSize.height)) {
            mPreviewScreenSize = new SizeF(pSize);
            SendUpdateMessage();
        }
    }

    public RectF GetImageRect1(){
        return mSourceRegion1;
    }

    public RectF GetImageRect2(){
        return mSourceRegion2;
    }

    public SizeF GetPreviewSize(){
        return new SizeF(mPreviewScreenSize);
    }

    public void PrepareExportImage(){
            PrepareExportImageInBackground();
    }

    /**
     * Nothing is built unless the stored preview size is positive. With only one image set, that
     * control's bitmap is returned unmixed, and with none the Export broadcast still goes out with
     * null.
     */
    public void PrepareExportImageInBackground(){
        Bitmap result = null;
        if((mPreviewScreenSize.width > 0) && (mPreviewScreenSize.height > 0)) {
            if((mImageControl1.getImage() != null) && (mImageControl2.getImage() != null)) {
                //Normalize sizes
                SizeF ImgSize = new SizeF(Math.max(SizeF.GetBitmapSize(mImageControl1.getImage()).width,SizeF.GetBitmapSize(mImageControl2.getImage()).width),Math.max(SizeF.GetBitmapSize(mImageControl1.getImage()).height,SizeF.GetBitmapSize(mImageControl2.getImage()).height));

                // This replaces the stored preview size, so later SetPreviewSize calls compare
                // against the export limit.
                mPreviewScreenSize = MainActivity.GetExportMaximumSize();

                ImgSize = WImage.AspectFitToSize(ImgSize,mPreviewScreenSize);
                //Image 1
                mImageControl1.setSize(ImgSize);
                //Image 2
                mImageControl2.setSize(ImgSize);
                //Mixing
                if(mMergeAlgorithm == 7){
                    if(mFreeImageMixer == null) { mFreeImageMixer = new FreeImageMixer(); }
                    // The free mix works on each WImage's source bitmap, while the other
                    // algorithms receive the WImage objects themselves.
                    mFreeImageMixer.SetImages(mImageControl1.getWImage().getSourceImage(),mImageControl2.getWImage().getSourceImage());
                    result = mFreeImageMixer.GetMixedImage();
                }
                else{
                    ImageMixer Mixer = new ImageMixer();
                    //Mixer setup
                    Mixer.setImage1(mImageControl1.getWImage());
                    Mixer.setImage2(mImageControl2.getWImage());
                    result = Mixer.GetMixedImage(mPos,mMergeAlgorithm);
                }
            }
            else if(mImageControl1.getImage() != null){
                result = mImageControl1.getImage();
            }
            else if(mImageControl2.getImage() != null){
                result = mImageControl2.getImage();
            }
            else{
                result = null;
            }
        }
        //Sending
        SendExportImageMesssage(result);
    }

    public void PreparePreviewImage(){
        PreparePreviewImageInBackground();
    }

    /**
     * Same steps as the export version, but fitted to the preview limit and sent as Preview. It is
     * synchronized so two preview builds on one engine do not interleave.
     */
    synchronized public void PreparePreviewImageInBackground(){
        Bitmap result = null;
        if((mPreviewScreenSize.width > 0) && (mPreviewScreenSize.height > 0)) {
            if((mImageControl1.getImage() != null) && (mImageControl2.getImage() != null)) {
                //Normalize sizes
                SizeF ImgSize = new SizeF(Math.max(SizeF.GetBitmapSize(mImageControl1.getImage()).width,SizeF.GetBitmapSize(mImageControl2.getImage()).width),Math.max(SizeF.GetBitmapSize(mImageControl1.getImage()).height,SizeF.GetBitmapSize(mImageControl2.getImage()).height));
                //Two images
                mPreviewScreenSize = MainActivity.GetPrevievMaximumSize();

                ImgSize = WImage.AspectFitToSize(ImgSize,mPreviewScreenSize);
                //Image 1
                mImageControl1.setSize(ImgSize);
                //Image 2
                mImageControl2.setSize(ImgSize);
                //Mixing
                if(mMergeAlgorithm == 7){
                    if(mFreeImageMixer == null) { mFreeImageMixer = new FreeImageMixer(); }
                    mFreeImageMixer.SetImages(mImageControl1.getWImage().getSourceImage(),mImageControl2.getWImage().getSourceImage());
                    result = mFreeImageMixer.GetMixedImage();
                }
                else{
                    ImageMixer Mixer = new ImageMixer();
                    //Mixer setup
                    Mixer.setImage1(mImageControl1.getWImage());
                    Mixer.setImage2(mImageControl2.getWImage());
                    result = Mixer.GetMixedImage(mPos,mMergeAlgorithm);
                }
            }
            else if(mImageControl1.getImage() != null){
                result = mImageControl1.getImage();
            }
            else if(mImageControl2.getImage() != null){
                result = mImageControl2.getImage();
            }
            else{
                result = null;
            }
        }
        //Sending
        SendPreviewImageMessage(result);
    }

    /**
     * Only a real change broadcasts, and never in algorithm 7, whose mix does not use the
     * position.
     */
    public void SetPos(float NewPos){
        if(NewPos != mPos) {
            mPos = NewPos;
            if(mMergeAlgorithm != 7) {
                SendUpdateMessage();
            }
        }
    }

    public float GetPos(){
        return mPos;
    }
}
