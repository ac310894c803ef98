/*
 * Shows a modal, indeterminate "Loading" dialog before the background step. When the task
 * finishes, it dismisses the dialog and passes resultimage to MainActivity.mEngine as an export
 * (RunCode 2) or a preview (RunCode 1).
 */
package com.selrovik.instashake;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import javax.xml.transform.Result;

public class ProgressAsyncTask extends AsyncTask<Intent,Void,Result>{
	private ProgressDialog progressDialog;
	private MainActivity activity;
	private int RunCode;
	private Bitmap resultimage;

	public ProgressAsyncTask(MainActivity mainActivity) {
		this.activity=mainActivity;
	
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog= ProgressDialog.show(activity,"Loading","Loading",true);
	}
	
	@Override
	protected void onPostExecute(Result result) {
		progressDialog.dismiss();
		// Any other RunCode value sends nothing.
		switch(RunCode)
		{
			case 2:
			{
				MainActivity.mEngine.SendExportImageMesssage(resultimage);
				break;
			}
			case 1:
			{
				MainActivity.mEngine.SendPreviewImageMessage(resultimage);
				break;
			}
		}
	}
	
	@Override
	protected Result doInBackground(Intent... params) 
	{		
		return null;
	}

}
