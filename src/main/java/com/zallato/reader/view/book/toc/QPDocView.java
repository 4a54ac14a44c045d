/*
 * Wraps the ReaderView in a layout that slides sideways by the TOC width, driven by a Scroller.
 * startDocAnimation starts the slide and invalidates; each redraw calls computeScroll, which moves
 * the view one step and invalidates again until the Scroller finishes.
 */
package com.zallato.reader.view.book.toc;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.zallato.reader.util.QPConstants;
import com.zallato.reader.view.book.ReaderView;

public class QPDocView extends RelativeLayout {
	private int tocWidth;

	private Scroller scroller;// 实现动画效果的渐变过程

	private ReaderView main;

	public QPDocView(Context context, ReaderView main) {
		super(context);
		scroller = new Scroller(context);
		this.addView(main);
		this.main = main;
	}

	/**
	 * 计算滚动
	 */
	public void computeScroll() {
		if (scroller.computeScrollOffset()) { // 判断整个渐变是否已经完成
			scrollTo(scroller.getCurrX(), 0); // 若未完成，则移动当前视图
			invalidate(); // 刷新整个视图
		}
	}

	/**
	 * 取得渐变对象
	 * */
	public Scroller getScroller() {
		return scroller;
	}

	public void startDocAnimation(boolean isOpen) {
		// While a slide is still running, a new request is ignored.
		if (!scroller.computeScrollOffset()) {
			// Opening shifts the scroll offset by +tocWidth and closing by -tocWidth from wherever
			// it is; tocWidth is 0 until setTocWidth is called.
			if (isOpen)
				scroller.startScroll(getScrollX(), 0, tocWidth, 0, QPConstants.TOC_SHOW_HIDE_DURATION); // 动画效果，平移当前视图
			else
				scroller.startScroll(getScrollX(), 0, -tocWidth, 0, QPConstants.TOC_SHOW_HIDE_DURATION); // 动画效果，平移当前视图
			invalidate(); // 刷新整个视图
		}
	}

	public void setTocWidth(int tocWidth) {
		this.tocWidth = tocWidth;
	}
	
	/**
	 * 获取当前页Top
	 * @return int
	 * 
	 * */
	public int getDocTop(){
		// Page bounds come from static fields on ReaderView, not from this view's own layout.
		return ReaderView.currentPageTop;
	}
	
	/**
	 * 获取当前页Bottom
	 * @return int
	 * 
	 * */
	public int getDocBottom(){
		return ReaderView.currentPageBottom;
	}

	public ReaderView getReaderView() {
		return main;
	}

}
