/*
 * Builds and shows progress spinners. Two methods configure a ProgressDialog, reusing the caller's
 * instance when one is given and creating one otherwise; they differ only in whether the user can
 * dismiss it. The third shows a SuperProgressDialog with a timeout callback. Each returns the
 * shown dialog so the caller can keep it and dismiss it later.
 */
package com.brilavel.smartplugcronus.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.brilavel.smartplugcronus.customview.SuperProgressDialog;

public class ShowDialogUtil {
	
	public static ProgressDialog showDialog(ProgressDialog myDialog,Context c,String title,String msg){
		if(myDialog==null){
			myDialog=new ProgressDialog(c);
		}
		// The empty cancel listener replaces any listener an earlier caller set on a reused
		// dialog.
		myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
		
		
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		myDialog.setTitle(title);
		myDialog.setMessage(msg);
		
		// In indeterminate mode the spinner shows no progress amount, so this max does not drive
		// the display.
		myDialog.setMax(100);
		
		myDialog.setIndeterminate(true);
		myDialog.setCancelable(false);
		myDialog.show();
		return myDialog;
	}
	public static ProgressDialog showCancelAbleDialog(ProgressDialog myDialog,Context c,String title,String msg){
		if(myDialog==null){
			myDialog=new ProgressDialog(c);
		}
		myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
		// The back key or a touch outside can close it.
		myDialog.setCanceledOnTouchOutside(true);
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myDialog.setTitle(title);
		myDialog.setMessage(msg);
		myDialog.setMax(100);
		myDialog.setIndeterminate(true);
		myDialog.setCancelable(true);
		myDialog.show();
		return myDialog;
	}
	public static SuperProgressDialog showSuperProgressDiaglog(Context c,String title,String msg,int timeOut,SuperProgressDialog.OnTimeOutListener timeoutListener){
		// The timeout length and listener are passed to createProgressDialog; what happens on
		// timeout is up to that listener.
		SuperProgressDialog mProgressDialog = SuperProgressDialog.createProgressDialog(c, timeOut, timeoutListener);
		mProgressDialog.setMessage(msg);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		return mProgressDialog;
	}
}
