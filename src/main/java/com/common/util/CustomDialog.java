/*
 * Shows a modal loading dialog whose image runs a looping frame animation while it is visible. One
 * shared instance is kept per Context. onStart shows the dialog and the show callback starts the
 * animation, while onStop or a Back press stops the animation and dismisses. The isAnimating flag
 * keeps repeated start or stop calls from showing or dismissing twice.
 */
package com.common.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetia.letisgoagent.R;

public class CustomDialog implements DialogInterface.OnKeyListener, DialogInterface.OnShowListener{
    
	// 加载动画：背景资源为帧动画，对话框显示时启动
	private ImageView mImageView;
	private AnimationDrawable animationDrawable;
	private Dialog dialog;
	private static CustomDialog instance = null;
	private Context mContext;
	private TextView mHint;
	
	private boolean isAnimating = false;
	
    public CustomDialog(Context context) {
    	this.mContext = context;
    	
    	View view = View.inflate(context, R.layout.dialog, null);
    	mImageView = (ImageView)view.findViewById(R.id.dialog_imageView);
    	mHint = (TextView)view.findViewById(R.id.hint);
    	dialog = new Dialog(context, R.style.dialog);
    	dialog.setContentView(view);
    	dialog.setCanceledOnTouchOutside(false);
		animationDrawable = new AnimationDrawable();
		animationDrawable.setOneShot(false);
	    mImageView.setBackgroundResource(R.drawable.qb_tenpay_loading);   
	    // start and stop act on the animation the background resource produces, read back from the
	    // image view.
	    animationDrawable = (AnimationDrawable) mImageView.getBackground();  
    	
    	dialog.setOnKeyListener(this);
	}

    public static CustomDialog getInstance(Context context) {
    	// Contexts are compared by identity, so a different Context, even for the same kind of
    	// screen, builds a new dialog and replaces the stored instance.
    	if (instance == null || instance.mContext != context) {
    		instance = new CustomDialog(context);
		}
    	return instance;
	}

	public void setHint(String hint)
	{
		if(mHint!=null){
			mHint.setText(hint);
			}
	}
	    
    public Boolean isAnimating() {
    	return isAnimating;
    }
    
    public void onStart() {
    	if (isAnimating==false) {
    		isAnimating = true;
			dialog.setOnShowListener(this);
			dialog.show();
		}
    }
    
    public void onStop() {
    	if (isAnimating) {
    		animationDrawable.stop();
    		isAnimating = false;
    		dialog.dismiss();
		}
    }

	@Override
	public void onShow(DialogInterface dialog) {
		animationDrawable.start();
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && this.dialog!=null) { 
			onStop();
        }
		
		// Returning false lets the Back key go on to the dialog's normal handling after onStop has
		// run.
		return false;
	} 
}
