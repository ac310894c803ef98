/*
 * Runs the picture-mixing screen around one static engine shared by every instance of this
 * activity. Touch strokes become point lists in 0..1 picture coordinates, which are handed to the
 * engine together with the slider position. Work and results travel as local broadcasts: "Command"
 * carries user actions such as swap, remove, export and template choice, and the "EUp", "EIm",
 * "Preview" and "Export" receivers refresh the thumbnails, request a new preview or show or save
 * the prepared bitmap. Commands are sent with sendBroadcastSync, so each is handled before the
 * sending call returns.
 */
package com.selrovik.instashake;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import uy.pjg.odp;

public class MainActivity extends Activity implements SeekBar.OnSeekBarChangeListener 
{
	private ImageView Image;
	private ImageButton Img1Btn;
	private ImageButton Img2Btn;
	/**
	 * The seven template buttons; Btns[i] stands for template i+1, as the Cmd 5 handler shows.
	 */
	private ImageButton[] Btns; 
	private SeekBar Slider;
	private RelativeLayout mLayout;
	/**
	 * True while the view shows no engine picture; GetViewImage then returns null instead of
	 * casting the drawable.
	 */
	private Boolean mDefImage;
	
	/**
	 * Set by commands 3 and 4 before an export is requested, and read when the "Export" broadcast
	 * arrives to choose where the bitmap goes: 3 goes to MediaStore, 4 to a JPEG file.
	 */
	private int mExportCommand;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	
    	
        super.onCreate(savedInstanceState);      
        setContentView(R.layout.activity_main2);
        
        // Stays 1 for the first activity, so template 1 is applied at the end of onCreate. If an
        // earlier instance exists, it becomes -1, and the engine keeps the template it already
        // has.
        int TemplateUpdate = 1;
        // Receivers are registered per object, so an earlier instance's receivers would keep
        // firing into that old activity unless they are removed here.
        if (instance!=null)
        {
        	LocalBroadcastManager.getInstance(this).unregisterReceiver(instance . OnUpdateNotification_BroadcastReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(instance .OnUpdateImageNotification_BroadcastReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(instance .OnPreviewPrepearedNotification_BroadcastReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(instance .OnExportPrepearedNotification_BroadcastReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(instance .OnCommand_BroadcastReceiver);
            TemplateUpdate = -1;
        }
        // The receivers use this static reference for toasts and broadcasts.
        instance = this;
        
        Image = (ImageView) findViewById(R.id.imageView1);
        Img1Btn = (ImageButton) findViewById(R.id.imageButton1);
        Img2Btn = (ImageButton) findViewById(R.id.imageButton2);
        
        Btns = new ImageButton[7];
        Btns[0] = (ImageButton) findViewById(R.id.imageButton3);
        Btns[1] = (ImageButton) findViewById(R.id.imageButton4);
        Btns[2] = (ImageButton) findViewById(R.id.imageButton5);
        Btns[3] = (ImageButton) findViewById(R.id.imageButton6);
        Btns[4] = (ImageButton) findViewById(R.id.imageButton7);
        Btns[5] = (ImageButton) findViewById(R.id.imageButton8);
        Btns[6] = (ImageButton) findViewById(R.id.imageButton9);
        
        Slider = (SeekBar) findViewById(R.id.seekBar1);
        Slider.setOnSeekBarChangeListener(this);
        mLayout = (RelativeLayout) findViewById(R.id.button4);
        
        mDefImage = true;
        // The engine is static and outlives this activity, so it is pointed at the newest one on
        // every creation.
        mEngine.mActivity = this;
    	
        // Registration comes before the engine calls below, so any broadcast those calls cause can
        // reach these receivers.
        LocalBroadcastManager.getInstance(this).registerReceiver(OnUpdateNotification_BroadcastReceiver, new IntentFilter("EUp")); 
    	LocalBroadcastManager.getInstance(this).registerReceiver(OnUpdateImageNotification_BroadcastReceiver, new IntentFilter("EIm")); 
    	LocalBroadcastManager.getInstance(this).registerReceiver(OnPreviewPrepearedNotification_BroadcastReceiver, new IntentFilter("Preview")); 
    	LocalBroadcastManager.getInstance(this).registerReceiver(OnExportPrepearedNotification_BroadcastReceiver, new IntentFilter("Export")); 
    	LocalBroadcastManager.getInstance(this).registerReceiver(OnCommand_BroadcastReceiver, new IntentFilter("Command")); 
    	mEngine.SendImageChangedMessage();
    	
    	// Sends Cmd 5 synchronously to the receiver just registered, which selects template 1 and
    	// darkens the first button.
    	if (TemplateUpdate >= 0)
    		OnTemplateUpdate(TemplateUpdate);  
    	
    	odp.tfjzs(this);    	
    }
    
    //////////////////////////Progress Dialog/////////////////////////
    public ProgressDialog mProgressDialog;
    
    //////////////////////////Recorder engine/////////////////////////
    public static MainActivity instance;
    
    /**
     * Created once per process in the static block, so the images and records survive activity
     * recreation.
     */
    public static EEngine mEngine;
    
    /**
     * Maximum heap in MiB; the size limits below are picked from it. Example: 268435456 bytes
     * gives 256.
     */
    public static float MaxHeapSize;
    
    /**
     * Points of the stroke in progress, relative to the picture side (0..1 inside). It is emptied
     * when the finger lifts.
     */
    private List<PointF> mMagicPoints = new ArrayList<PointF>();
    
    static
    {	
        MaxHeapSize = Runtime.getRuntime().maxMemory()/1024/1024;
        
    	mEngine = new EEngine();
        mEngine.mStopUpdateEvents = true;
        mEngine.SetPreviewSize(new SizeF(1000,1000));
        mEngine.mStopUpdateEvents = false;
    }
    
    ////////////Touch///////////////////
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {     
    	// Raw screen coordinates minus the view's screen position give a position inside the
    	// ImageView, whatever view received the event.
    	PointF TouchOnScreen = new PointF(event.getRawX(),event.getRawY());
    	int[] ImageViewScreenCoords = new int[2];
    	Image.getLocationOnScreen(ImageViewScreenCoords);
    	PointF TouchOnImageView = new PointF
    		(
    			TouchOnScreen.x-ImageViewScreenCoords[0],
    			TouchOnScreen.y-ImageViewScreenCoords[1]
			);
    	// The picture is treated as a square of the smaller view side, centred in the view.
    	// Example: a 1080x1400 view has side 1080 and a vertical margin of 160, so view y 700
    	// becomes 540, or 0.5 relative.
    	float PictureResizedSide = Math.min(Image.getWidth(),Image.getHeight());
        PointF TouchInPicture = new PointF
    		(
    			TouchOnImageView.x-0.5f*(Image.getWidth()-PictureResizedSide),
    			TouchOnImageView.y-0.5f*(Image.getHeight()-PictureResizedSide)
			);
    	
    	PointF TouchInPictureRel = new PointF(TouchInPicture.x/PictureResizedSide,TouchInPicture.y/PictureResizedSide);
    	
    	// Masking removes the pointer index, so a second finger going down matches
    	// ACTION_POINTER_DOWN.
    	switch (event.getAction() & MotionEvent.ACTION_MASK)     
    	{
            case MotionEvent.ACTION_DOWN: 
            	mMagicPoints.add(TouchInPictureRel);            	
            break;
            
            case MotionEvent.ACTION_POINTER_DOWN:
            	mMagicPoints.add(TouchInPictureRel);
            break;
            
            case MotionEvent.ACTION_MOVE: 
            	mMagicPoints.add(TouchInPictureRel);
            break;
            
            // Lifting the finger ends the stroke: gaps are filled, points off the picture are
            // dropped, and the rest becomes one engine record.
            case MotionEvent.ACTION_UP:
            	//Filter
            	if (mMagicPoints.size()>1)
            	{
            		// The radius grows with the slider position. Example: position 0.5 gives
            		// 1.4142*0.2*0.55 ≈ 0.156, so the maximum step is about 0.047.
            		float RelativeRadius = (float)(Math.sqrt(2)*0.2*(mEngine.GetPos()+0.05f));
            		List<PointF> ProcessedMagicPoints = new ArrayList<PointF>();
            		// Each consecutive pair of recorded points is checked for a gap wider than the
            		// maximum step.
            		for (int i=1;i<mMagicPoints.size();i++)
            		{
            			PointF P1 = mMagicPoints.get(i-1);
            			PointF P2 = mMagicPoints.get(i);
            			float dX = P2.x-P1.x;
            			float dY = P2.y-P1.y;
            			float RangeP1P2 = (float)Math.sqrt(dX*dX+dY*dY);
            			float MaxStepRange = 0.3f*RelativeRadius;
            			if (RangeP1P2>MaxStepRange)
            			{
            				// Count is at least 1 here, so u never divides by zero. Example: a gap
            				// of 0.2 with step 0.047 gives 4, u 0.25, and points at 0.25, 0.5 and
            				// 0.75 of the gap. A count of 1 adds none.
            				int AdditionalPointsCount = (int)(RangeP1P2/MaxStepRange);
            				float u = 1f/AdditionalPointsCount;
            				for (int j=1;j<AdditionalPointsCount;j++)
            				{            					
            					PointF NewPoint = new PointF(P1.x+dX*u*j,P1.y+dY*u*j);
	    						ProcessedMagicPoints.add(NewPoint);
            				}
            			}
            		}
            		// Filler points are appended after all recorded points, not placed between the
            		// pairs they fill.
            		if (ProcessedMagicPoints.size()>0)           			
            			mMagicPoints.addAll(ProcessedMagicPoints);
            	}
            	//Filter
            	
            	//Remove points outside the picture if any
            	for (int i=mMagicPoints.size()-1;i>=0;i--)
            	{
            		PointF P = mMagicPoints.get(i);
            		// The edges 0 and 1 count as inside the picture.
            		if (P.x<0 || P.x>1 || P.y<0 || P.y>1)
            		{
            			mMagicPoints.remove(i);
            		}
            	}
            	
            	// If every point was dropped, the list is already empty and the stroke adds no
            	// record.
            	if (mMagicPoints.size()>0)
            	{            	
            		PointF[] PArr = new PointF[mMagicPoints.size()];
            		for (int i=0;i<mMagicPoints.size();i++)            			
            			PArr[i] = mMagicPoints.get(i);
            		mMagicPoints.clear();
            		// The record stores the engine position at release time, not the position when
            		// the stroke began.
            		mEngine.AddRec(new ImageMixerRec(PArr,mEngine.GetPos()));            		
            	}
            break;
    	}
        
    	// Returning true for every action keeps the rest of the gesture coming to this method.
    	return true;
    }
    
    /**
     * INVISIBLE keeps the button's layout space, so other views do not shift when undo appears.
     */
    public void SetUndoButtonVisibility()
    {
    	Button UndoBtn = (Button) findViewById(R.id.button5);
    	if (mEngine.NeedToShowBackBtn())
    	{
    		UndoBtn.setVisibility(View.VISIBLE);    		
    	}
    	else
    	{
    		UndoBtn.setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * Has the View-parameter signature that layout onClick attributes require.
     */
    public void OnUndoButton(View view)
    {
    	mEngine.RemoveLastRec();
    	SetUndoButtonVisibility();
    }
    
    /**
     * "EUp" only asks for a fresh preview.
     */
    public BroadcastReceiver OnUpdateNotification_BroadcastReceiver = new BroadcastReceiver() 
    {
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    { 
	    	DoInBackground(1);
	    }
    };
    
    /**
     * "EIm" refreshes both thumbnails, then asks for a preview and updates the undo button.
     */
    public BroadcastReceiver OnUpdateImageNotification_BroadcastReceiver = new BroadcastReceiver() 
    {
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	    	UpdateMiniImages();
	    	DoInBackground(1);
	    	SetUndoButtonVisibility();	    	
	    }
    };
    
    /**
     * Takes the engine's prepared bitmap, empties that slot and shows the bitmap. A null bitmap
     * clears the view (see SetViewImage).
     */
    public BroadcastReceiver OnPreviewPrepearedNotification_BroadcastReceiver = new BroadcastReceiver() 
    {
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	    	Bitmap PreviewImage = mEngine.GetPreparedImage();
	    	mEngine.SetPreparedImage(null);
	    	SetViewImage(PreviewImage);
	    	SetUndoButtonVisibility();
	    }
    };
       
    /**
     * Uses the same prepared-image slot as the preview receiver. What happens to the bitmap
     * depends on mExportCommand.
     */
    public BroadcastReceiver OnExportPrepearedNotification_BroadcastReceiver = new BroadcastReceiver() 
    {
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	    	Bitmap ExportImage = mEngine.GetPreparedImage();
	    	mEngine.SetPreparedImage(null);
	    	// A missing bitmap ends the handler with no toast.
	    	if (ExportImage ==null)
	    	{
	    		//Error
	    		return;
	    	}	    	
	    	//Save
	    	switch (mExportCommand)
	    	{
		    	case 3:
		    	{
		    		String StoredImagUri = null;
		    		try
		    		{
		    			// insertImage gives back a URI string, or null on failure. A thrown
		    			// exception leaves the value null, so both failures show the error toast.
		    			StoredImagUri = MediaStore.Images.Media.insertImage(getContentResolver(),ExportImage,"AAAInstashake" , "Instashake");
		    		}
		    		catch (Exception ex)
		    		{
		    		}
		    		if (StoredImagUri!=null)
		    		{
		    			Toast.makeText(instance, "Picture saved", Toast.LENGTH_SHORT).show();
		    		}
		    		else
		    		{
		    			Toast.makeText(instance, "Picture saving error", Toast.LENGTH_SHORT).show();
		    		}
		    		   	
		    	break;
		    	}
		    	
		    	case 4:
		    	{
		    		try
		    		{
		    			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			    		// JPEG at quality 90 is fully encoded in memory before any file is
			    		// created.
			    		ExportImage.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
			    		
			    		// Get the directory for the user's public pictures directory and try to create Album.
			    		String AlbumName = "instashake";
		                // Resolves to the Pictures/instashake folder under external storage.
		                String AlbumDirectory = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + AlbumName;
	
		                File dir = new File(AlbumDirectory);
		                // The mkdirs result is not checked; if the folder is missing, the file
		                // calls below throw and the catch shows the error toast.
		                if ((!dir.exists()) || (!dir.isDirectory()))
		                {
		                	dir.mkdirs();
		                }
		                
			    		// A random UUID name keeps each save from overwriting an earlier one.
			    		String FileName = AlbumDirectory + File.separator +  "instashake_" + UUID.randomUUID().toString() + ".jpg";
			    		
			    		File f = new File(FileName);
			    		f.createNewFile();
			    		FileOutputStream fo = new FileOutputStream(f);
			    		try
			    		{
			    			fo.write(bytes.toByteArray());
			    		}
			    		finally
			    		{
			    			// Closing in finally releases the file even when the write throws.
			    			fo.close();
			    		}
			    		
			    		// The media-scanner broadcast makes the new file visible to gallery apps.
			    		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			    		Uri contentUri = Uri.fromFile(f);
			    		mediaScanIntent.setData(contentUri);
			    		MainActivity.this.sendBroadcast(mediaScanIntent);
			    		
			    		Toast.makeText(instance, "Picture saved", Toast.LENGTH_SHORT).show();
		    		}
		    		catch (Exception ex)
		    		{
		    			Toast.makeText(instance, "Picture saving error", Toast.LENGTH_SHORT).show();
		    		}
		    	
		    	break;
		    	}
	    	}
	    	
	    	// The exported bitmap may still be held by the engine, so it is left to the collector.
    		System.gc();
	    }
    };
    
    /**
     * The limit falls with the heap size. Example: 192 MiB gives 1750x1750, and any heap under 64
     * MiB gives 1000x1000.
     */
    static public SizeF GetImportImageMaximumSize()
    {
    	return		   		
    		MaxHeapSize>=256 ?
	    		new SizeF(2000,2000)
	    	:
	    	MaxHeapSize>=128?
	    		new SizeF(1750,1750)
	    	:
    		MaxHeapSize>=64?
	    		new SizeF(1500,1500)
    		:
        	MaxHeapSize>=48?
    			new SizeF(1000,1000)	    	
	    	:
	    		new SizeF(1000,1000);
    }
    
    
    
/**
 * The preview is capped lower than the import size: 750 from 64 MiB, 600 from 48, else 500.
 */
static public SizeF GetPrevievMaximumSize()
    {
    	return		   		
    		MaxHeapSize>=64?
	    		new SizeF(750,750)
	    	:
        	MaxHeapSize>=48?
    			new SizeF(600,600)	    	
	    	:
	    		new SizeF(500,500);
    }
    
    /**
     * Example: a 100 MiB heap gives 1500x1500; a heap under 48 MiB gives 600x600.
     */
    static public SizeF GetExportMaximumSize()
    {
    	return		   		
    		MaxHeapSize>=256?
	    		new SizeF(2000,2000)
	    	:
    		MaxHeapSize>=128?
	    		new SizeF(1800,1800)
	    	:
	    	MaxHeapSize>=64?
	    		new SizeF(1500,1500)
	    	:
        	MaxHeapSize>=48?
    			new SizeF(1000,1000)	    	
	    	:
	    		new SizeF(600,600);
    }
    		
    public BroadcastReceiver OnCommand_BroadcastReceiver = new BroadcastReceiver() 
    {
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	    	// A missing "Cmd" extra gives -1, which matches no case and is ignored.
	    	int Cmd = intent.getIntExtra("Cmd", -1);
	    	switch (Cmd)
	    	{
	    		case 0:
	    		{
	    			Bitmap NewImage = (Bitmap)intent.getParcelableExtra("PreviewImage");
	    			
	    			int ImageIndex = intent.getIntExtra("Index", -1);
	    			RectF R = SizeF.DoubleArrayToRect(intent.getDoubleArrayExtra("Rect"));
	    			// Index 0 selects the first image; any other value, including a missing extra
	    			// (-1), selects the second.
	    			if (ImageIndex==0)
	    			{
	    				mEngine.setImage1WithSourceRect(NewImage,R);    				
	    			}
	    			else
	    			{
	    				mEngine.setImage2WithSourceRect(NewImage,R);
	    			}		    					    			
	    		break;
	    		}
	    		case 1:
	    			//Swap
	    			mEngine.SwapImages();
	    			SetUndoButtonVisibility();
	    		break;
	    		case 2:
	    			//Remove image
	    			int ImageIndex2 = intent.getIntExtra("Index", -1);
	    			// Same index rule as Cmd 0: only 0 means the first image.
	    			if (ImageIndex2==0)
	    			{
	    				mEngine.setImage1(null);
	    			}
	    			else
	    				mEngine.setImage2(null);
	    			SetUndoButtonVisibility();
	    		break;
	    		case 3:
	    		//Export
	    			mExportCommand = 3;
	    			mEngine.PrepareExportImage();
	    		break;
	    		
	    		case 4:
	    			//Save to album
	    			mExportCommand = 4;
	    			mEngine.PrepareExportImage();
	    		break;
	    		
	    		case 5:
	    			
	    			int TemplateIndex = intent.getIntExtra("Index", -1);
	    			// All buttons are reset to light, then the chosen one is darkened; an index
	    			// outside 1..7 leaves all of them light.
	    			mEngine.SetMixType(TemplateIndex);
	    			
	    			//Update buttons images		    	
		    		Btns[0].setImageResource(R.drawable.template_1);
		    		Btns[1].setImageResource(R.drawable.template_2);
		    		Btns[2].setImageResource(R.drawable.template_3);
		    		Btns[3].setImageResource(R.drawable.template_4);
		    		Btns[4].setImageResource(R.drawable.template_5);
		    		Btns[5].setImageResource(R.drawable.template_6);
		    		Btns[6].setImageResource(R.drawable.template_7);
		    		
		    		switch (TemplateIndex)
			    	{
			    		case 1:
			    			Btns[0].setImageResource(R.drawable.template_1_dark);    			
			    		break;
			    		
			    		case 2:
			    			Btns[1].setImageResource(R.drawable.template_2_dark);
			    		break;
			    		
			    		case 3:
			    			Btns[2].setImageResource(R.drawable.template_3_dark);
			    		break;
			    		
			    		case 4:
			    			Btns[3].setImageResource(R.drawable.template_4_dark);
			    		break;
			    		
			    		case 5:
			    			Btns[4].setImageResource(R.drawable.template_5_dark);
			    		break;
			    		
			    		case 6:
			    			Btns[5].setImageResource(R.drawable.template_6_dark);
			    		break;
			    		
			    		case 7:
			    			Btns[6].setImageResource(R.drawable.template_7_dark);
			    		break;		    		
			    	}			    	
			    	
			    	//Notify about the template change
			    	Intent intent2 = new Intent("TemplateChanged");
			        // Reports the engine's mix type after SetMixType, not the raw requested index.
			        intent2.putExtra("Index", mEngine.GetMixType());
			        LocalBroadcastManager.getInstance(instance).sendBroadcastSync(intent2);		        

			        SetUndoButtonVisibility();
	    		break;
	    		
	    		case 6:
	    			mExportCommand = 5;	   
	    			DoInBackground(2);
	    			mEngine.PrepareExportImage();
	    		break;
	    		
	    		case 7:
	    			mExportCommand = 6;
	    			DoInBackground(2);
	    			mEngine.PrepareExportImage();
	    		break;	    		
	    	}
	    }
    };
    
    /**
     * Runs on the calling thread; DoInBackground calls it directly.
     */
    public void Run_1_PreparePreviewImage()
    {
    	mEngine.PreparePreviewImage();
    }
    
    public void Run_2_PrepareExportImage()
    {
    	mEngine.PrepareExportImage();
    }
    
    /**
     * The same square side that onTouchEvent uses, so it is 0 before the view is laid out.
     */
    public SizeF GetImageScreenSize()
    {
    	float Size = Math.min(Image.getWidth(),Image.getHeight());
    	return new SizeF(Size,Size);    	
    }
    
    //////////////////////////Menu/////////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{	
	    // Inflates nothing; returning true still lets the menu show.
	    return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
        int id = item.getItemId();
        // item1 opens the save-destination dialog.
        if (id==R.id.item1)
        	OnSaveBtn(null);
        return true;
    }
	
	///////////////////////////////////////////////////////////
	//OnTemplateButtonClick
	//OnTemplateUpdate
	//Run_1_PreparePreviewImage
	//Run_2_PrepareExportImage
	//GetImageScreenSize
	//OnMinButtonClick
	//OnMaxButtonClick
	//OnSwap
	//OnSaveButtonClick
	//SetViewImage
	//GetViewImage	
	///////////////////////////////////////////////////////////
	
	//OnTemplatButtonClick
	public void OnTemplateButtonClick(View view)
	{		    		
    	// The tag must be a string integer (1..7 for the template buttons); any other tag makes
    	// parseInt throw NumberFormatException.
    	OnTemplateUpdate(Integer.parseInt((String)view.getTag()));
	}
	
	public void OnTemplateUpdate(int Tag)
	{
		
		Intent intent = new Intent("Command");
		intent.putExtra("Cmd", 5);     
        intent.putExtra("Index", Tag);     
        // Synchronous, so the template and button images are updated before this returns.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
	}
	
	//OnMinButtonClick
	public void OnMinButtonClick(View view)
	{		    		
		Intent intent1 = new Intent(this,ImageSelectActivity.class);
		// 0 means the first image slot, the same convention as the Command "Index" extra.
		intent1.putExtra("ImageIndex", 0);
    	startActivity(intent1);
	}
	public void OnMaxButtonClick(View view)
	{		    		
		Intent intent1 = new Intent(this,ImageSelectActivity.class);
		intent1.putExtra("ImageIndex", 1);
    	startActivity(intent1);
	}
	public void OnSwap()
	{
		Intent intent = new Intent("Command");    
        intent.putExtra("Cmd", 1);     
        // The receiver already updates the undo button; the call after it repeats that once the
        // broadcast has been handled.
        LocalBroadcastManager.getInstance(instance).sendBroadcastSync(intent);
        SetUndoButtonVisibility();
	}
	
	public void OnSaveButtonClick()
    {
    	
    }
	
	public void SetViewImage(Bitmap NewViewImage)
	{
		// A null bitmap clears the picture and marks it as default, so GetViewImage returns null.
		Image.setImageBitmap(NewViewImage);
		if (NewViewImage!=null)
		{
			mDefImage = false;
		}
		else
			mDefImage = true;
		// Asks for collection after the old bitmap has been replaced.
		System.gc();
	}
	
	public Bitmap GetViewImage()
	{
		if (mDefImage)
			return null;
		// mDefImage is false only after a non-null bitmap went through setImageBitmap, so the
		// drawable is a BitmapDrawable.
		return ((BitmapDrawable)Image.getDrawable()).getBitmap();
	}

	
	public void DoInBackground(int RunCode)
	{
		// 1 prepares a preview and 2 an export; other codes do nothing.
		switch (RunCode)
		{
			case 1:
				Run_1_PreparePreviewImage();
			break;
			
			case 2:
				Run_2_PrepareExportImage();
			break;
		}
	}    
    
    public void setMaxImage(Bitmap NewMaxImage)
    {
    	Bitmap Img = NewMaxImage;
    	// A null image shows the default button picture, decoded again on every call.
    	if (Img==null)
    		Img = BitmapFactory.decodeResource(getResources(), R.drawable.imgbtn2);
    	Img2Btn.setImageBitmap(Img);
    }
    
    public void setMinImage(Bitmap NewMinImage)
    {
    	Bitmap Img = NewMinImage;
    	if (Img==null)
    		Img = BitmapFactory.decodeResource(getResources(), R.drawable.imgbtn1);
    	Img1Btn.setImageBitmap(Img);
    }
    
    public void UpdateMiniImages()
    {
    	// Thumbnails are 240x240 with a 1-pixel border; the first image fills Img1Btn, the second
    	// fills Img2Btn.
    	SizeF Size = new SizeF(240,240);
    	   	
    	setMinImage(GetResizedImageWithBorder(mEngine.getImage1(),Size,1));
    	setMaxImage(GetResizedImageWithBorder(mEngine.getImage2(),Size,1));
    }
    
    /**
     * Stretches the whole source into NewSize without keeping its aspect ratio. RGB_565 drops
     * alpha. A null source gives null, which the setters replace with default art.
     */
    public static Bitmap GetResizedImageWithBorder(Bitmap Source,SizeF NewSize,int BorderWidth)
    {    
    	Bitmap result = null;
    	
    	if (Source==null)
    		result = null;
    	else
    	{
    		result = Bitmap.createBitmap((int)NewSize.width, (int)NewSize.height, Bitmap.Config.RGB_565);
    		Canvas C = new Canvas(result);
    		C.drawBitmap(Source, new Rect(0,0,Source.getWidth(),Source.getHeight()),  new RectF(0,0,NewSize.width,NewSize.height), new Paint());
    		if (BorderWidth>0)
    		{
    			Paint P = new Paint();
    			P.setColor(Color.BLUE);
    			P.setStrokeWidth(2);
    			P.setStyle(Style.STROKE);
    			// The outline is inset by half of BorderWidth, while the stroke stays 2 pixels.
    			// Example: width 1 on 240 gives 0.5..239.5.
    			RectF R = new RectF
    			(
    				(float)(BorderWidth*0.5),
    				(float)(BorderWidth*0.5),
    				(float)(NewSize.width-BorderWidth*0.5),
    				(float)(NewSize.height-BorderWidth*0.5)
    			);    			
    			C.drawRect(R,P);
    		}    		
    	}
    	
    	return result;
    	
    }
    ///////////////////////////////
    @Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
    {	
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) 
	{		
		
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{		
		// With a SeekBar max of 100 this maps to 0..1. Example: progress 35 gives 0.35.
		OnSliderValueChange(seekBar.getProgress()/100.0f);
	}
	
	public void OnSliderValueChange(float Value)
	{
		System.out.println("OnSliderValueChange "+String.valueOf(Value));
		mEngine.SetPos(Value);
	}
	
	public void OnSaveBtn(View view)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Save to");
	    CharSequence[] Items = new CharSequence[] {"Camera roll","Instashake album"};
	    builder.setItems(Items, new DialogInterface.OnClickListener()
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	Intent intent = new Intent("Command");
	        	// "Camera roll" (which 0) sends Cmd 3 for MediaStore; "Instashake album" (which 1)
	        	// sends Cmd 4 for the album file.
	        	switch (which)
	        	{
	        		case 0:
	        		//Save to camera roll
	        			intent.putExtra("Cmd", 3);     
	    	    	break;
	    	    	
	        		case 1:
	        		//Save to common folder
	        			intent.putExtra("Cmd", 4);     
	        		break;
	        		
	        		default:
	        			intent.putExtra("Cmd", 3);     
	        		break;
	    	    }
	        	
	        	LocalBroadcastManager.getInstance(instance).sendBroadcastSync(intent);	
	        }
	    });	    
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}
    
}
