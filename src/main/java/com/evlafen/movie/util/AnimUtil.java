/*
 * Builds 500 ms view animations. animRotate rotates a view about a pivot given as fractions of its
 * size. The other two methods return mirrored sets: one shrinks a view to 30% width while moving
 * and tilting it, and the other restores it. Playing getFollowHorizontalAnim and then
 * getFollowingHorizontalAnim returns the view to where it started.
 */
package com.evlafen.movie.util;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
* 动画工具类
*/
public class AnimUtil {
	
	// 旋转动画
	public static  Animation  animRotate(float fromDegree, float toDegrees, float pivotXValue,
			float pivotYValue) {

		// Pivot values are relative to the view's own size, so 0.5f, 0.5f rotates about its
		// centre.
		final Animation animationRotate = new RotateAnimation(fromDegree, toDegrees,
				Animation.RELATIVE_TO_SELF, pivotXValue,
				Animation.RELATIVE_TO_SELF, pivotYValue);
		animationRotate.setDuration(500);
		animationRotate.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				 // Fill-after is switched on only when this rotation ends, so it takes effect
				 // after the first run.
				 animationRotate.setFillAfter(true);
			}
		});
		return animationRotate;
	}
		
	public static Animation getFollowHorizontalAnim(int width,float percent){
		// Passing true makes all child animations share the set's interpolator.
		AnimationSet as = new AnimationSet(true);
		
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.3f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(500);
		scaleAnim.setFillAfter(true);
		as.addAnimation(scaleAnim);
		
		// width/5 is integer division. With width 500 and percent 0.2, the view moves 100 px left
		// and 100 px down.
		TranslateAnimation translateAnim = new TranslateAnimation(0, -width/5, 0, width*percent);
		translateAnim.setDuration(500);
		translateAnim.setFillAfter(true);
		
		as.addAnimation(translateAnim);
		
		as.addAnimation(animRotate(0.0f, 45.0f, 0.5f, 0.5f));
		as.setFillAfter(true);
		return as;
	}
	
	public static Animation getFollowingHorizontalAnim(int width,float percent){
		AnimationSet as = new AnimationSet(true);
		
		ScaleAnimation scaleAnim = new ScaleAnimation(0.3f,1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(500);
		scaleAnim.setFillAfter(true);
		as.addAnimation(scaleAnim);
		
		// Starts from the end position of getFollowHorizontalAnim and moves back to zero offset.
		TranslateAnimation translateAnim = new TranslateAnimation(-width/5, 0, width*percent,0);
		translateAnim.setDuration(500);
		translateAnim.setFillAfter(true);
		as.addAnimation(translateAnim);
		
		as.addAnimation(animRotate(45.0f, 0.0f, 0.5f, 0.5f));
		as.setFillAfter(true);
		return as;
	}
}
