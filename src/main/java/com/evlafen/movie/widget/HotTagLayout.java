/*
 * Shows hot search tags as white-text colored labels scattered over the view. setTagArray clears
 * the old labels, builds one TextView per JSON object from its "tagName" and replays a
 * random-order entry animation; onLayout then puts child i at i sevenths of the height and at a
 * fixed share of the spare width chosen by getChildLeft. A click on a label passes the layout, the
 * label and its index to the registered listener, if there is one. Every constructor runs init
 * because the layout animation is set up there.
 */
package com.evlafen.movie.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.util.FunctionUtil;

import org.json.JSONArray;

/**
 * 热门搜索标签展示
 */
public class HotTagLayout extends ViewGroup {

	private Context context;
	private OnItemClickListener onItemClickListener;
	private JSONArray tagArray;
	/**
	 * Seven colors indexed directly by tag position, so every tag index must be below seven.
	 */
	private int[] tagColorArray = {Color.parseColor("#f95a54"), Color.parseColor("#79cdac"), Color.parseColor("#3f8f8f"), Color.parseColor("#65174c"), Color.parseColor("#3f8f8f"), Color.parseColor("#f95a54"), Color.parseColor("#3f8f8f")};
	
	public interface OnItemClickListener{
		public void onItemClick(ViewGroup parent, View v, int position);
	}
	public HotTagLayout(Context context) {
		super(context);
		init(context);
	}
	
	public HotTagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public HotTagLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	
	public JSONArray getTagArray() {
		return tagArray;
	}

	public void setTagArray(JSONArray tagArray) {
		this.tagArray = tagArray;
		removeAllViews();
		// When FunctionUtil.judgeJsonArray returns true the layout stays empty, because the old
		// labels were already removed above.
		if(FunctionUtil.judgeJsonArray(tagArray)){
			return;
		}
		for(int inx=0; inx<tagArray.length(); inx++){
			addView(getTagTV(inx));
		}
		// Replays the layout animation so each new set of labels animates in.
		startLayoutAnimation();
	}





	private void init(Context context) {
		this.context = context;
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.hot_tag_anim);
		LayoutAnimationController lac = new LayoutAnimationController(animation);
        lac.setOrder(LayoutAnimationController.ORDER_RANDOM);  
        // The delay is a fraction of the animation's duration between successive labels, and
        // ORDER_RANDOM starts them in random order.
        lac.setDelay(0.5f); //每个item延迟播放
        setLayoutAnimation(lac);
    }
	private TextView getTagTV(final int pos){
		final TextView textView = new TextView(this.context);
		// optString gives an empty string when the object has no tagName key.
		textView.setText(tagArray.optJSONObject(pos).optString("tagName"));
		textView.setPadding(10, 5, 10, 5);
		textView.setTextSize(16);
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundColor(tagColorArray[pos]);
		textView.setVisibility(View.VISIBLE);
		textView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onItemClickListener!=null){
					// pos is the index captured when the label was built, matching its place in
					// tagArray.
					onItemClickListener.onItemClick(HotTagLayout.this, textView, pos);
				}
			}
		});
		return textView;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		int width = r - l;
		int height = b - t;
		// Rows are height/7 apart whatever the child count; with height 350 each step is 50, so
		// child 3 starts at y 150.
		int itemDis = height/7;							//item的竖直间距
		for(int i=0; i<getChildCount(); i++){		//遍历子控件
			View v = getChildAt(i);
			if(v.getVisibility() != GONE){
				v.measure(width, height);
				int ww = v.getMeasuredWidth();		//子控件的宽度
				int mh = v.getMeasuredHeight();		//子控件的高度
				
				int left = getChildLeft(i, width, ww);
				v.layout(left, i*itemDis, left+ww, i*itemDis+mh);
			}
		}
	}
	
	/**
	 * 获取子控件的left坐标
	 * @param pos
	 * @param width				控件的宽度
	 * @param ww				子控件的宽度
	 */
	private int getChildLeft(int pos, int width, int ww) {
		int left = 0;
		if(width <= ww){
			return left;
		}else{
			int dis = width - ww;
			// The spare width is cut into sixths and each position takes a fixed multiple; for
			// width 600 and child width 120, spare 480 gives steps of 80, so position 1 sits at
			// 320, position 4 at 40 and position 6 at 480, flush with the right edge. Positions
			// above 6 keep left 0.
			int itemDis = dis/6;
			switch(pos){
				case 0:
					left = 0;
					break;
				case 1:
					left = 4 * itemDis;
					break;
				case 2:
					left = 1 * itemDis;
					break;
				case 3:
					left = 5 * itemDis;
					break;
				case 4:
					left = (int) (0.5 * itemDis);
					break;
				case 5:
					left = 3 * itemDis;
					break;
				case 6:
					left = 6 * itemDis;
					break;
			}
		}
		return left;
	}



	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
