/*
 * Draws a 7-column by 5-row grid of movie days over an ImageView and lets the user move a
 * highlight across it by touch. setCalendarData stores the list, builds one MovieCalendarCell per
 * item in row-major order and selects the first one. onDraw then asks each cell to paint itself.
 * Touches are mapped to a cell index by getSelectedCell and moved through refrushSelectedCell,
 * which also leaves a short-lived trail image on the cell just left; a delayed HandleBeforeBg
 * clears it. The listener receives raw touch events, each selection change, and a click when an
 * already-selected cell is tapped again.
 */
package com.evlafen.movie.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evlafen.movie.R;
import com.evlafen.movie.util.DateUtil;
import com.evlafen.movie.vo.MovieVO;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 
 * 电影日历view
 *
 */
public class MovieCalendar extends ImageView{
	/**当前数据集合 */
	private ArrayList<MovieVO> movieList;
	/**列数 */
	private int colNum = 7;
	/**行数 */
	private int rowNum = 5;
	/**cell对象集合 */
	private MovieCalendarCell[] calendarCells;
	/**日期字体大小  */
	private int cellDaySize;
	/** 日期字体大小画笔 */
	private Paint cellDaySizePaint = new Paint();
	/**选中时日期字体大小 */
	private int cellDaySelectedSize;
	/** 选中时日期字体大小画笔 */
	private Paint cellDaySelectedSizePaint = new Paint();
	/**
	 * bitmapMonth holds per-month highlight images filled lazily by getMonthFocusBg; beforeBitmap
	 * is the trail image drawn on a cell the highlight just left, scaled to one cell in init.
	 */
	private Bitmap bitmapMonth[],beforeBitmap;
	/**
	 * Holds the scale computed in init from the trail image's size, and is reused for every month
	 * image, so a month image fits a cell exactly only if it has the same pixel size as the trail
	 * image.
	 */
	private Matrix m = new Matrix();
	/**单元格宽度 */
	private int cellWidth;
	/** 单元格高度*/
	private int cellHeight;
	/**上下文  */
	private Context context;
	/**当前选择的单元格索引 */
	private int currentSelectedCell = -1,beforeUpSelectedCell = -1;
	private OnEventListener onEventListener;
	public ArrayList<MovieVO> getMovieList() {
		return movieList;
	}
	public MovieCalendar(Context context) {
		super(context);
		init(context);
	}
	
	public MovieCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public MovieCalendar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	/**
	 * 初始化
	 * @param context
	 */
	private void init(Context context){
		this.context = context;
		/** 设置可点击 */
		this.setClickable(true);
		// Together with setClickable above, this makes ImageView's onTouchEvent consume the
		// gesture, so this view keeps receiving MOVE and UP after DOWN.
		this.setLongClickable(true);
		/** 根据row and col初始化单元格宽度和高度 */
		cellWidth = getScreenWidth()/colNum;
		// Width splits the screen into 7 columns and the height dimension into 5 rows, e.g. a
		// 720px screen and 300px height give 102x60 cells; integer division drops the remainder.
		cellHeight = (int) (context.getResources().getDimension(R.dimen.common_movie_calendar_height)/rowNum);
		/** 全部月份背景 */
		bitmapMonth = new Bitmap[13];
		/** 上次背景 */
		beforeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.movie_calendar);
		// Factors that stretch the trail image to exactly one cell, e.g. a 51x30 image into a
		// 102x60 cell gives 2.0 on each axis.
		float scaleWidth =  cellWidth*1f/beforeBitmap.getWidth();
		float scaleHeight = cellHeight*1f/beforeBitmap.getHeight(); 
		m.setScale(scaleWidth, scaleHeight);
		// The decoded bitmap is replaced by its scaled copy, so later drawing uses the cell-sized
		// image.
		beforeBitmap = Bitmap.createBitmap(beforeBitmap, 0, 0,beforeBitmap.getWidth(), beforeBitmap.getHeight(),m, true);
		/** 获取日期字体大小 */
		cellDaySize = (int) context.getResources().getDimension(R.dimen.common_movie_calendar_text_size_day);
		cellDaySelectedSize = (int) context.getResources().getDimension(R.dimen.common_movie_calendar_text_size_day_selected);
		/** 初始化画笔 */
		cellDaySizePaint.setTextSize(cellDaySize);
		cellDaySizePaint.setAntiAlias(true);
		cellDaySizePaint.setColor(Color.BLACK);
		// The selected paint is white because its text is drawn over the month image; unselected
		// text uses the black paint.
		cellDaySelectedSizePaint.setTextSize(cellDaySelectedSize);
		cellDaySelectedSizePaint.setAntiAlias(true);
		cellDaySelectedSizePaint.setColor(Color.WHITE);
		/** 单元格对象 */
		calendarCells = new MovieCalendarCell[colNum*rowNum];
	}
	/**
	 * On first request for a month, looks up a drawable named from the month number, decodes it
	 * and scales it with m, then caches it; the 13-slot array means month must be 0 to 12.
	 */
	private Bitmap getMonthFocusBg(int month){
		if(bitmapMonth[month]==null){
			int r = getResources().getIdentifier("movie_calendar_"+month,"drawable",context.getPackageName());
			bitmapMonth[month] =  BitmapFactory.decodeResource(getResources(), r);
			bitmapMonth[month] = Bitmap.createBitmap(bitmapMonth[month], 0, 0,bitmapMonth[month].getWidth(), bitmapMonth[month].getHeight(),m, true);
		}
		return bitmapMonth[month];
	}
	/**
	 * 设置日历过渡数据
	 */
	public void setCalendarData(ArrayList<MovieVO> movieList1){
		this.movieList = movieList1;
		// Selection is cleared before rebuilding; initCalendarCells sets it back to cell 0 when
		// the list has any item, and it stays -1 for an empty list.
		this.currentSelectedCell = -1;
		this.beforeUpSelectedCell = -1;
		initCalendarCells();
		invalidate();
	}
	/**
	 * 加载单元格
	 */
	private void initCalendarCells(){
		Rect rect = null;
		for(int i=0;i<rowNum;i++){
			for(int j=0;j<colNum;j++){
				// Cell bounds come from row and column, e.g. row 1, column 2 with 102x60 cells
				// gives (204,60,306,120).
				rect = new Rect(cellWidth*j,cellHeight*i, (j+1)*cellWidth, (i+1)*cellHeight);
				boolean selected = false;
				int currentPos = colNum*i+j;
				// Only positions below the list size get a cell, at most 35; e.g. 10 items fill
				// row 0 and the first three cells of row 1.
				if(currentPos<movieList.size()){
					if(currentPos==0){
						currentSelectedCell=0;
						beforeUpSelectedCell = 0;
						selected = true;
					}
					calendarCells[colNum*i+j] = new MovieCalendarCell(rect, movieList.get(currentPos), selected);
				}else{
					// This leaves only the column loop, but every later position is also past the
					// list end, so no further cells are created.
					break;
				}
			}
		}
	}
	
	/**
	 * 获取屏幕宽度
	 * @return int
	 */
	private int getScreenWidth(){
		WindowManager wm = (WindowManager) context
		.getSystemService(Context.WINDOW_SERVICE);
		// With no window manager the width is 0, which makes cellWidth 0.
		return  wm != null ? wm.getDefaultDisplay().getWidth() : 0;
	}
	private int downX = 0,downY = 0;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches do nothing here when there is no data, but the event still goes to super below.
		if(movieList!=null&&movieList.size()>0){
			int x = (int) event.getX();
			int y = (int) event.getY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:{
						if(onEventListener!=null)
							onEventListener.down(this, event);
						// The down point is kept so ACTION_UP can check that the gesture started
						// and ended on the same cell.
						downX = x;
						downY = y;
						refrushSelectedCell(x, y);
					}
					break;
				case MotionEvent.ACTION_UP:{
					if(onEventListener!=null)
						onEventListener.up(this, event);
					int downSelectedCell = getSelectedCell(downX, downY);
					int upSelectedCell = getSelectedCell(x, y); 
					// A click fires only when the tap begins and ends on the cell where the
					// previous gesture ended: after an up on cell 0, a tap on cell 3 only selects
					// it, and a second tap on cell 3 calls focusItemClick(3).
					if(beforeUpSelectedCell==upSelectedCell&&downSelectedCell==upSelectedCell&&onEventListener!=null&&movieList!=null&&movieList.size()>0&&upSelectedCell<movieList.size()){
						onEventListener.focusItemClick(currentSelectedCell);
					}
					// Recorded so the next gesture can tell whether it repeats a tap on the same
					// cell.
					beforeUpSelectedCell = upSelectedCell;
					break;
				}
				case MotionEvent.ACTION_MOVE:{
						refrushSelectedCell(x, y);
						if(onEventListener!=null)
							onEventListener.move(this, event);
					}
					break;
				default:
					break;
			}
		}
		return super.onTouchEvent(event);
	}
	/**
	 * 刷新选中的单元格
	 * @param x
	 * @param y
	 */
	private void refrushSelectedCell(int x,int y){
		int selectedCell = getSelectedCell(x, y);
		// Acts only when the finger reaches a different cell that has data; touches past the last
		// item leave the highlight where it is.
		if(selectedCell<movieList.size()&&currentSelectedCell!=selectedCell){
			calendarCells[currentSelectedCell].setSelected(false);/// 取消
			calendarCells[currentSelectedCell].setBeforeSelected(true);/// 设置 前一次
			// Only the old cell's padded bounds are redrawn, not the whole view.
			invalidate(calendarCells[currentSelectedCell].getRect1());
			// The trail image on the old cell is cleared 300ms later; the Handler is created on
			// the calling thread, which is the touch thread here.
			new Handler().postDelayed(new HandleBeforeBg(currentSelectedCell), 300);
			calendarCells[selectedCell].setSelected(true);/// 选中
			invalidate(calendarCells[selectedCell].getRect1());
			currentSelectedCell = selectedCell;
			if(onEventListener!=null)
				onEventListener.selectedItem(currentSelectedCell);
		}
	}
	/**
	 * 删除过度动画
	 *
	 */
	private class HandleBeforeBg implements Runnable{
		/**
		 * Index captured at posting time, so each runnable clears the cell that was left even if
		 * the selection has moved on.
		 */
		private int pos;
		public HandleBeforeBg(int pos) {
			this.pos = pos;
		}
		public void run() {
			calendarCells[pos].setBeforeSelected(false);
			invalidate(calendarCells[pos].getRect1());
		}
	}
	/**
	 * 依据X，Y 获取当前选中的单元格位置
	 * @param x
	 * @param y
	 * @return int
	 */
	private int getSelectedCell(int x,int y){
		/** 获取当前col位置*/
		int _currentCol = (x%cellWidth==0?(x/cellWidth):(x/cellWidth+1))-1;
		// Ceiling division minus one gives a zero-based index with each boundary pixel going to
		// the left or upper cell: with cellWidth 100, x=250 gives 2, x=200 gives 1 and x=0 gives
		// -1, which is clamped below.
		int _currentRow = (y%cellHeight==0?(y/cellHeight):(y/cellHeight+1))-1;
		/** 计算当前row col */
		if(_currentCol<0) _currentCol=0;
		if(_currentRow<0) _currentRow=0;
		// Clamping maps touches outside the grid to the nearest edge cell; the result is
		// row*7+col, e.g. row 2, column 3 gives 17.
		if(_currentCol>=colNum) _currentCol=colNum-1;
		if(_currentRow>=rowNum) _currentRow=rowNum-1;
		return colNum*_currentRow+_currentCol;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(movieList!=null&&movieList.size()>0){ /**绘制单元格*/
			for(int i=0;i<movieList.size();i++){
				// Items beyond the 35 cells are not drawn.
				if(calendarCells.length-1>=i){
					calendarCells[i].drawCalendarCell(canvas);
				}
			}
		}
	}
	/**
	 * Holds one day's bounds, movie and selection flags, and paints its background image and day
	 * number.
	 */
	class MovieCalendarCell{
		/**区域  */
		private Rect rect,rect1;
		private MovieVO movieItem;
		/**是选中 */
		private boolean selected;
		private boolean beforeSelected = false;
		/**日期[月，日]*/
		private Object date[];
		public Rect getRect1() {
			return rect1;
		}
		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public MovieCalendarCell(Rect rect, MovieVO movieItem, boolean selected) {
			this.rect = rect;
			// Padded by 5px on each side and used as the redraw region when selection changes.
			this.rect1 = new Rect(rect.left-5, rect.top-5, rect.right+5, rect.bottom+5);
			this.movieItem = movieItem;
			this.selected = selected;
			// The date is parsed once here, so later changes to the movie's date are not shown.
			date = getFormatPubDate(this.movieItem.getPubDate());
		}
		/**
		 * 画日历cell
		 * @param canvas
		 */
		public void drawCalendarCell(Canvas canvas){
			// Selected cells get the month image inset by 1px and a white day number; other cells
			// get the trail image if recently left, then a black day number.
			if(selected){
				if(date[0]!=null)
					canvas.drawBitmap(getMonthFocusBg((Integer)date[0]), rect.left+1, rect.top+1,null);
				if(date[1]!=null&&!TextUtils.isEmpty(date[1].toString())){
					int txetLen = (int) cellDaySelectedSizePaint.measureText(date[1].toString());//计算日期的长度
					// Right-aligns the day text 6px from the cell's right edge with its baseline
					// 6px above the bottom.
					canvas.drawText(date[1].toString(), rect.right-txetLen-6, rect.bottom-6, cellDaySelectedSizePaint);
				}
			}else{
				if(beforeSelected){
					canvas.drawBitmap(beforeBitmap, rect.left+1, rect.top+1,null);
				}
				if(date[1]!=null&&!TextUtils.isEmpty(date[1].toString())){
					int txetLen = (int) cellDaySizePaint.measureText(date[1].toString());//计算日期的长度
					canvas.drawText(date[1].toString(), rect.right-txetLen-6, rect.bottom-6, cellDaySizePaint);
				}
			}
		}
		
		public void setBeforeSelected(boolean beforeSelected) {
			this.beforeSelected = beforeSelected;
		}
		/**
		 * "yyyy-MM-dd HH:mm:ss"
		 * @param pubDate
		 * @return Object[month,day]
		 */
		private Object[] getFormatPubDate(String pubDate){
			Object result[] = new Object[2];
			Pattern pattern = Pattern.compile("[^0-9\\-]");//非数字和“-”
			// Strips every character that is not a digit or a dash before splitting.
			String dateStr = pattern.matcher(pubDate).replaceAll("");// 过滤非数字和“-”
			/**如果不为空且包含“-”*/
			if(!TextUtils.isEmpty(dateStr)&&pubDate.contains("-")){
				String items[] = dateStr.split("-");
				// E.g. "2013-05-20" splits into three parts, so month comes from "05" and the day
				// is "20"; "2013-05" gives the month and an empty day.
				if(items.length==3){
					result[0] = DateUtil.getFormatMonth(items[1]);
					result[1] = items[2];
				}else if(items.length==2){
					result[0] = DateUtil.getFormatMonth(items[1]);
					result[1] = "";
				}
			}
			// With no dash or any other part count both entries stay null, and drawCalendarCell
			// then skips the image and the text.
			return result;
		}
		
	}
	
	
	
	/**
	 * 设置触摸监听器
	 * @param onEventListener
	 */
	public void setOnEventListener(OnEventListener onEventListener) {
		this.onEventListener = onEventListener;
	}
	/**
	 * 系统触摸事件回调类
	 */
	public static interface OnEventListener {
	    /**
	     * up, down and move pass raw touch events; selectedItem reports each selection change and
	     * focusItemClick a repeated tap on the selected cell.
	     */
	    void up(View v,MotionEvent event);
	    void down(View v,MotionEvent event);
	    void move(View v,MotionEvent event);
	    void selectedItem(int pos);
	    void focusItemClick(int pos);
	}
	
}
