/*
 * Draws one line of text with its own Paint at textX, textY and lets the user drag it by scrolling
 * the view's content, not by moving the view. Each drag step adds to offX and offY and scrolls by
 * the opposite amount. setLock(true) makes the next onDraw fold that offset into the text
 * coordinates and scroll back. The setters change the text, size or colour, re-measure the text
 * and invalidate the view.
 */
package com.example.jiegehelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 自定义控件，主要实现文字显示和拖动，同时
 * 可以设置文本内容，文本大小和文本颜色
 * 重点在于重写onMeasure(),onDraw(),computeScroll()
 * 和onTouchEvent()
 * */

public class MyTextView extends TextView {
	public  Scroller mScroller ;
	private String text = "新建文本";//用来存放文本内容
	private Paint p;
	private Rect bounds = new Rect();
	private int offX=0,offY=0,flag=0;//坐标的偏移量和标志位
	private int textX=0,textY=200;//初始坐标
	private int  height, width;//用来存放该控件的宽和高
	private int lastX,lastY;//上一次触摸点的坐标
	private int textHeight,textWidth;//用来存放文字的宽和高
	Paint.FontMetrics fontMetrics;
	/**
	 * A one-shot flag that onDraw clears after it merges the offset.
	 */
	private boolean lock;
	/**
	 * 首先初始化画笔
	 * 用来绘制文字
	 * */
	public MyTextView(Context context) {
		this(context, null);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		p = new Paint();
		p.setAntiAlias(true);
		// New layers start with a 100 px text size until the dialog sets another.
		p.setTextSize(100);

		myMeasure();

	}
	/**
	 * 设置偏移量
	 * */
	private void setOffXY(int x, int y) {
		offX = x;
		offY = y;
	}
	/**
	 * 设置文本内容
	 * */
	public void setMyText(String str) {
		text = str;
		myMeasure();
		this.invalidate();
	}
	/**
	 * 设置文本颜色 
	 * */
	public void setMyTextColor(int color) {
		p.setColor(color);
		myMeasure();
		this.invalidate();
	}
	/**
	 * 设置文字大小 
	 * */
	public void setMyTextSize(int i) {
		p.setTextSize(i);
		myMeasure();
		this.invalidate();
	}
	/**
	 * 用来获取文本高度宽度值
	 * */
	private void myMeasure() {
		fontMetrics = p.getFontMetrics();
		textWidth=(int) p.measureText(text);
		// The height runs from the font's top to its bottom, so it covers the full ascent and
		// descent, not just this text's glyphs.
		textHeight=(int) (fontMetrics.bottom - fontMetrics.top);
	}
	/**
	 * 重写onDraw()方法，绘制该View
	 * */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(lock){
			// Example: a 30 px drag to the right leaves offX=30 and scrollX=-30. Here textX grows
			// by 30 and scrollBy(30) brings scrollX back to 0. The canvas still carries the old
			// scroll, so translate(-30) cancels it and the text stays where it was seen.
			lock=false;
			textX+=offX;
			textY+=offY;
			// Undo the drag's scroll that is folded in, for this draw's canvas as well.
			scrollBy(offX, offY);
			canvas.translate(-offX, -offY);
			setOffXY(0, 0);
			canvas.drawText(text, textX, textY, p);
			Log.v("TAG", "lock");
			return ;
		}
		canvas.drawText(text, textX, textY, p);
		Log.v("TAG", "unlock");
	}
	/**
	 * 得到本View的宽度和高度
	 * */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
	}
	/**
	 * 重写本方法主要重绘View
	 * */
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		// While a scroller animation runs, this moves the parent's content to the scroller's
		// current point and invalidates the view to request the next step.
		if (mScroller.computeScrollOffset()) {// 判断Scroller是否执行完毕   
            ((View) this.getParent()).scrollTo(mScroller.getCurrX(), mScroller.getCurrY());   
            invalidate();   
        }   
	}
	/**
	 * 重写该方法可以实现拖动
	 * */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN: {
			lastX = x;
			lastY = y;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			Log.v("TAG", "MOVE");
			// lastX and lastY are reset after each move, so dx and dy are per-event deltas whose
			// sum is the whole drag.
			int dx = x - lastX;
			int dy = y - lastY;
			offX+=dx;
			offY+=dy;
			this.scrollBy(-dx, -dy);//自定义实现View滚动
			lastX = (int) event.getX();
			lastY = (int) event.getY();
			break;
		}		
		case MotionEvent.ACTION_UP: {
			break;
		}
		}
		// Returning true, DOWN included, keeps MOVE events coming to this view.
		return true;
	}
	/**
	 * 
	 * 设置锁定标志，下次绘制时把偏移量合并到文字坐标中
	 * */
	public void setLock(boolean b) {
		lock = b;
		Log.v("TAG", "setLock");
	}
}
