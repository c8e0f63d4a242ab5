/*
 * Builds a horizontal row of image tabs from two parallel resource arrays, one of normal images
 * and one of focused images. On touch, each inner tab view reads and updates the outer view's
 * shared focus index, image arrays and tab array, moving the focused image from the old tab to the
 * new one. A registered listener is told the new index after each change of focus.
 */
package com.pelmezo.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class TabView extends LinearLayout {

	private OnTabItemListener mTabItemListener;
	
	private int focusIndex_ = 0;
	private TitleBarItem[] titles_;
	private int[] img_;
	private int[] focusImg_;
	
	public TabView(Context context,int [] img,int[] focusImg) {
		super(context);		
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		
		setImageRes(context,img,focusImg);
	}
	
	public void setImageRes(Context context,int [] img,int[] focusImg){
		// new images replace the old tabs, and the first tab is focused again
		removeAllViews();
		focusIndex_ = 0;
		img_ = img;
		focusImg_=focusImg;
		titles_ = new  TitleBarItem[img.length];
		for(int i=0;i<img.length;i++){
			titles_[i] = new TitleBarItem(context);
			titles_[i].setId_(i);
			titles_[i].setImageResource(img[i]);
			// A weight of 1.0 on every tab splits the row's width equally among them.
			titles_[i].setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1.0f));
			if(focusImg_!=null && focusImg_.length>0){
				// the first tab starts out focused
				if(i==0)
					titles_[i].setImageResource(focusImg[i]);
				// Here focusImg must hold at least img.length entries, or indexing throws.
				titles_[i].setFocusimage_(focusImg_[i]);
			}
			addView(titles_[i]);
		}
	}
	
	public void setTabItemListener(OnTabItemListener listener) {
		mTabItemListener = listener;
	}
	
	class TitleBarItem extends ImageView {
		private int id_;
		private int  focusimage_ = -1;
		public TitleBarItem(Context context) {
			super(context);
			setScaleType(ScaleType.CENTER);
		}

		// swaps the focused image to this tab and restores the previous tab's normal image
		public boolean onTouchEvent(MotionEvent event) {	
			
			// -1 means no focus image was set, so tabs built without focus images ignore touches.
			if(focusimage_!=-1){
				if(focusIndex_!=id_){
					setImageResource(focusimage_);	
					// The previous tab is reached through the shared titles_ array at the old
					// focusIndex_.
					titles_[focusIndex_].setImageResource(img_[focusIndex_]);
					focusIndex_ = id_;
					// The listener is optional and fires only when focus actually moves, not when
					// the focused tab is touched again.
					if(mTabItemListener!=null)
						mTabItemListener.changeTab(focusIndex_);
				}
			}
			// Returning true consumes every touch, even one that changes nothing.
			return true;
		}	
		
		public void setId_(int id_) {
			this.id_ = id_;
		}
		
		public void setFocusimage_(int focusimage_) {
			this.focusimage_ = focusimage_;
		}
	}
	
	public interface OnTabItemListener{
		public void changeTab(int index);
	}
}
