/*
 * A Dialog that animates its content view in when shown and out when closed. On close it can also
 * finish the Activity that hosts it. The content is set through setDialogView, and both animations
 * run on the view held in v.
 */
package com.auto.fabestexpress.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public class MyDialog extends Dialog {
	public int viewPager_select = 0;

	/**
	 * The target of both animations. Only setDialogView(View) assigns it, and the layout overload
	 * leaves it null, so use the View overload when show or cancelAndFinish will run.
	 */
	View v;
	private Context context;

	public MyDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public void setDialogView(int layout){
		initView(layout);
	}

	public void setDialogView(View v){
		this.v = v;
		initView(v);
	}

	private void initView(View v) {
		this.setContentView(v);
	}
	private void initView(int layout) {
		this.setContentView(layout);
	}

	@SuppressLint("NewApi")
	@Override
	public void show() {
		// Over 500 ms the view tilts from 90 degrees on the X axis down to flat, slides up from
		// 300 px below and fades in. The animation starts before super.show, so it plays as the
		// dialog appears.
		PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofFloat("RotationX", 90,0);
		PropertyValuesHolder pvhtranslationy = PropertyValuesHolder.ofFloat("translationY", 300,0);
		PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0F,1F);
		ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(v, pvhRotation,pvhtranslationy,pvhAlpha);
		animation.setDuration(500);// 设置动画时间
		animation.start();
		super.show();
	}

	@SuppressLint("NewApi")
	public void cancelAndFinish(final boolean isFinish) {
		// This is the reverse of show: the view tilts to -90 degrees, rises 300 px and fades out.
		// It takes 300 ms and speeds up as it goes.
		PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofFloat("RotationX", 0,-90);
		PropertyValuesHolder pvhtranslationy = PropertyValuesHolder.ofFloat("translationY", 0,-300);
		PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1F,0F);
		ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(v, pvhRotation,pvhtranslationy,pvhAlpha);
		animation.setDuration(300);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.start();
		// Added after start, the listener still gets the end event, because the animation runs on
		// later frames.
		animation.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				// The dialog is dismissed only when the exit animation ends, so the exit is
				// visible before the dialog closes.
				MyDialog.super.cancel();
				// When isFinish is true, the context passed to the constructor must be an
				// Activity, or this cast throws.
				if(isFinish) {
					((Activity) context).finish();
				}
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});

	}
}
