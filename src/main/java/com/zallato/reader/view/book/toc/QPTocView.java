/*
 * Slides a table-of-contents panel in from the left edge over a document view, with tabs for
 * contents, bookmarks and notes. The panel is laid out just left of this view's origin, so
 * scrolling the view by the negative panel width reveals it; a Scroller advanced in computeScroll
 * drives that motion while the document view runs its own matching animation. A transparent
 * full-size button is visible only while the panel is open and closes it on touch. Book metadata
 * decides which tabs exist, and changeTocContent swaps the selected tab's list into the content
 * area and refreshes it.
 */
package com.zallato.reader.view.book.toc;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.zallato.reader.R;
import com.zallato.reader.model.library.core.BookMetadata;
import com.zallato.reader.util.QPConstants;

public class QPTocView extends ViewGroup {
	
	private Context context;
	private Scroller scroller;
	private QPDocView docView;
	private RelativeLayout toc;
	/**
	 * When true the panel spans only the document's vertical extent reported by docView; otherwise
	 * it fills this view's height.
	 */
	private boolean tocAlignWithPage = true;
	/**
	 * Panel width in pixels from the tocview_width dimension, truncated to int; it is also the
	 * scroll distance for opening and closing.
	 */
	public int tocWidth;
	
	private Button contentButton;
	private Button bookmarkButton;
	private Button noteButton;
	/**
	 * Selected tab, null until the first changeTocContent call; it stays null when no feature is
	 * enabled, and then updateTOCContent does nothing.
	 */
	private View currentButton;
	private Button closeTocButton;
	/**
	 * Set when an open or close animation starts, not when it ends, so startTocAnimation toggles
	 * from the target state.
	 */
	private boolean isOpen;
	private RelativeLayout tocContent;
	private QPContentListView contentList;
	private QPBookmarkListView bookmarkList;
	private QPNoteListView noteList;

	private int bookId;
	private ImageButton closeTocBtn;
	private boolean isLargeScreen = false;
	private boolean isHasTextToc = false;
	private boolean isHasBookMark = false;
	private boolean isHighlightEnable = false;

	/**
	 * Shared by all three tabs; the selection runs first, then the tapped tab is shown pressed
	 * with white text.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			changeTocContent(v);
			((Button)v).setPressed(true);
			((Button)v).setTextColor(Color.WHITE);
		}
	};

	// Construtor
	public QPTocView(Context con, QPDocView md, int pdfId,BookMetadata bookinfo) {
		super(con);
		{
			//Get TOC PartType
			if (bookinfo != null && bookinfo.getTextTOCEnabled() != null) {
				isHasTextToc = bookinfo.getTextTOCEnabled();
			}
			if (bookinfo != null && bookinfo.getBookmarkEnable() != null) {
				isHasBookMark = bookinfo.getBookmarkEnable();
			}
			if (bookinfo != null && bookinfo.getHighlightEnable() != null) {
				isHighlightEnable = bookinfo.getHighlightEnable();
			}
		}
		context = con;
		docView = md;
		bookId = pdfId;
		scroller = new Scroller(context);
		toc = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.tocview_layout, null);
		// The large-screen layout has no close button, so its absence selects the pad drawables
		// and skips the close-button listener.
		if (toc.findViewById(R.id.close_toc_btn) == null) isLargeScreen = true;
		
		tocWidth = (int) context.getResources().getDimension(R.dimen.tocview_width);
		// Transparent overlay that catches touches outside the open panel; it is hidden while the
		// panel is closed.
		closeTocButton = new Button(context);
		closeTocButton.setBackgroundColor(Color.TRANSPARENT);
		closeTocButton.setVisibility(View.GONE);
		addView(toc);
		addView(closeTocButton);
		closeTocButton.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				float x = 0;
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_DOWN:
					x = getX();
					break;
				// A tap on the overlay closes the panel and passes true to the document animation,
				// as the other close paths do.
				case MotionEvent.ACTION_UP:
					closeTOC();
					docView.startDocAnimation(true);
					break;
				case MotionEvent.ACTION_MOVE:
					float offset = getX() - x;
					if (offset > tocWidth / 2) {
						closeTOC();
						docView.startDocAnimation(true);
					}
					break;
				}
				return false;
			}
		});
		// Initialise the controls  and toc content
		// Controls:Button  
		// TocContent:Text,Bookmark,Highlight//
		initButtons();
		// Both must run before the tab selection below, because changeTocContent reads the buttons
		// and adds the matching list, which exists only when its flag is set.
		initContents();
		//Has Text toc
		if (isHasTextToc)
		{
			// Preference is contents, then bookmarks, then notes; later tabs are only made
			// visible, not selected, and with no flag set every tab stays hidden.
			changeTocContent(contentButton);
			contentButton.setVisibility(View.VISIBLE);
			contentButton.setGravity(Gravity.CENTER_HORIZONTAL);

			//Has Bookmark
			if (isHasBookMark)
			{
				bookmarkButton.setVisibility(View.VISIBLE);
			}
			//Has Highlight for Note
			if (isHighlightEnable)
			{
				noteButton.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			//Has no Text toc
			if (isHasBookMark)
			{
				changeTocContent(bookmarkButton);
				bookmarkButton.setVisibility(View.VISIBLE);

				if (isHighlightEnable)
				{
					noteButton.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (isHighlightEnable)
				{
					changeTocContent(noteButton);
					noteButton.setVisibility(View.VISIBLE);

					if (isHasBookMark)
					{
						changeTocContent(bookmarkButton);
						bookmarkButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}

	}
	
	/**
	 * Hides every tab after lookup; the constructor reveals only the ones the book enables.
	 */
	public void initButtons(){

		contentButton = (Button)toc.findViewById(R.id.contentBtn);
		bookmarkButton = (Button)toc.findViewById(R.id.bookmarkBtn);
		bookmarkButton.setVisibility(View.GONE);
		contentButton.setVisibility(View.GONE);
		noteButton = (Button) toc.findViewById(R.id.noteBtn);
		noteButton.setVisibility(View.GONE);
		tocContent = (RelativeLayout) toc.findViewById(R.id.tocContent);
		if (!isLargeScreen) {
			closeTocBtn = (ImageButton) toc.findViewById(R.id.close_toc_btn);
			closeTocBtn.setOnTouchListener(new OnTouchListener() {
				
				// This flag and the finger's x at ACTION_DOWN persist across events. A drag beyond
				// the touch slop but under half the width clears the flag, so the later ACTION_UP
				// does not close the panel. ACTION_DOWN sets it again.
				boolean response = false;
				float x = 0;
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					switch (event.getAction()) {
					
					case MotionEvent.ACTION_DOWN:
						x = event.getX();
						response = true;
						break;
					case MotionEvent.ACTION_UP:
						if (response) {
							closeTOC();
							docView.startDocAnimation(true);
						}
						response = true;
						break;
					case MotionEvent.ACTION_MOVE:
						// Example: with tocWidth 301 the threshold is 150 by integer division, so
						// a rightward drag past 150 px closes the panel at once, while other
						// movement beyond the touch slop, in either direction, cancels the pending
						// tap.
						float offset = event.getX() - x;
						if (offset > tocWidth / 2) {
							closeTOC();
							docView.startDocAnimation(true);
						} else if (Math.abs(offset) > ViewConfiguration.get(context).getScaledTouchSlop()) {
							response = false;
						}
						break;
					}
					return false;
				}
			});
		}
		contentButton.setOnClickListener(listener);
		bookmarkButton.setOnClickListener(listener);
		noteButton.setOnClickListener(listener);
	}
	/**
	 * Creates a list only for each enabled feature, so a disabled tab's list stays null; the
	 * constructor shows only tabs whose list exists here.
	 */
	public void initContents(){

		if (isHasTextToc)
		{
			contentList = new QPContentListView(context, docView.getReaderView(), this, isLargeScreen, bookId);
		}

		if (isHasBookMark)
		{
			bookmarkList = new QPBookmarkListView(context, bookId, isLargeScreen, this);
		}

		if (isHighlightEnable)
		{
			noteList = new QPNoteListView(context, bookId, isLargeScreen, this);
		}
	}

	/**
	 * Refreshes only the list under the selected tab.
	 */
	public void updateTOCContent(){
		if (currentButton == contentButton) {
			contentList.updateContentList();
		} else if (currentButton == bookmarkButton) {
			bookmarkList.updateBookmarkList();
		} else if (currentButton == noteButton) {
			noteList.updateNoteList();
		}
	}

	/**
	 * type must be non-null; an unselected tab or any other type value causes no refresh, as a
	 * hidden list is refreshed when changeTocContent next selects it.
	 */
	public void updateTOCBeforeOpen(String type){
		// Updated before 	TOC Open;
		 if (type.equals("bookmark")){
			// Update Bookmark Content
			if (currentButton == bookmarkButton) {
				 bookmarkList.updateBookmarkList();
			}
		}else if (type.equals("note")){
			// Update Highlight Content
			if (currentButton == noteButton) {
				noteList.updateNoteList();
			}
		}
	}

	
	/**
	 * Re-selecting the current tab does nothing. Otherwise the content area is emptied first, so a
	 * list shown before has no parent when it is added again, which addView requires.
	 */
	public void changeTocContent(View selectBtn){
		
		if(selectBtn != currentButton){
			
			tocContent.removeAllViews();
			if (selectBtn == contentButton) {
				tocContent.addView(contentList);
				if (isLargeScreen) {
					contentButton.setBackgroundResource(R.drawable.toc_left_pressed_pad);
					bookmarkButton.setBackgroundResource(R.drawable.toc_middle_normal_pad);
					noteButton.setBackgroundResource(R.drawable.toc_middle_normal_pad);
				} else {
					contentButton.setBackgroundResource(R.drawable.toc_left_pressed_phone);
					bookmarkButton.setBackgroundResource(R.drawable.toc_middle_normal_phone);
					noteButton.setBackgroundResource(R.drawable.toc_middle_normal_phone);
				}
				contentButton.setTextColor(Color.WHITE);
				bookmarkButton.setTextColor(Color.rgb(0x33, 0x33, 0x33));
				noteButton.setTextColor(Color.rgb(0x33, 0x33, 0x33));
			} else if (selectBtn == bookmarkButton) {
				tocContent.addView(bookmarkList);
				if (isLargeScreen) {
					contentButton.setBackgroundResource(R.drawable.toc_left_normal_pad);
					bookmarkButton.setBackgroundResource(R.drawable.toc_middle_pressed_pad);
					noteButton.setBackgroundResource(R.drawable.toc_middle_normal_pad);
				} else {
					contentButton.setBackgroundResource(R.drawable.toc_left_normal_phone);
					bookmarkButton.setBackgroundResource(R.drawable.toc_middle_pressed_phone);
					noteButton.setBackgroundResource(R.drawable.toc_middle_normal_phone);
				}
				contentButton.setTextColor(Color.rgb(0x33, 0x33, 0x33));
				bookmarkButton.setTextColor(Color.WHITE);
				noteButton.setTextColor(Color.rgb(0x33, 0x33, 0x33));
			} else if (selectBtn == noteButton) {
				tocContent.addView(noteList);
				if (isLargeScreen) {
					contentButton.setBackgroundResource(R.drawable.toc_left_normal_pad);
					bookmarkButton.setBackgroundResource(R.drawable.toc_middle_normal_pad);
					noteButton.setBackgroundResource(R.drawable.toc_middle_pressed_pad);
				} else {
					contentButton.setBackgroundResource(R.drawable.toc_left_normal_phone);
					bookmarkButton.setBackgroundResource(R.drawable.toc_middle_normal_phone);
					noteButton.setBackgroundResource(R.drawable.toc_middle_pressed_phone);
				}
				contentButton.setTextColor(Color.rgb(0x33, 0x33, 0x33));
				bookmarkButton.setTextColor(Color.rgb(0x33, 0x33, 0x33));
				noteButton.setTextColor(Color.WHITE);
			}
			// Must be set before updateTOCContent, which picks the list to refresh from
			// currentButton.
			currentButton = selectBtn;
			updateTOCContent();
		}
	}
	
	//测量子View的大小
	private void measureView(View child) {
		//子View如果有布局LayoutParams则使用它
		//1、计算出child的大小
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// A child without layout params is measured as wrap_content in both directions.
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		//获取子childMeasureSpec
		//child宽度模式
		int childWidthSpec = getChildMeasureSpec(0, 0, p.width);
		//child高度模式
		int lpHeight = p.height;
		int childHeightSpec;
		// The width spec comes from a zero-size unspecified parent spec, so only a fixed p.width
		// gives an exact width; likewise only a positive height is exact, and match_parent or
		// wrap_content leave it unspecified.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		//2、将计算出的宽高对应的spec传给child
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int count = getChildCount();

		for (int i = 0; i < count; i++) {
        	View child = getChildAt(i);
        	// Example: with docTop 100 and docBottom 1100 the panel is measured exactly tocWidth
        	// by 1000 px, matching the bounds onLayout gives it.
        	if (child == toc) {
        		toc.measure(MeasureSpec.makeMeasureSpec(tocWidth, MeasureSpec.EXACTLY), 
        				MeasureSpec.makeMeasureSpec(docView.getDocBottom() - docView.getDocTop(), MeasureSpec.EXACTLY));
        	} else {
        		// The overlay gets this view's own specs, so it measures to the full view.
        		child.measure(widthMeasureSpec, heightMeasureSpec);
        	}
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	int width = r - l;
        int height = b - t;
        // The panel sits at x from -tocWidth to 0, off screen at scrollX 0; at scrollX -tocWidth
        // it shows at the left edge and the overlay, still at 0 to width in content coordinates,
        // covers the area to its right.
        if(tocAlignWithPage){
        	if (toc != null)
        		toc.layout(-tocWidth, docView.getDocTop(), 0, docView.getDocBottom());
        	if (closeTocButton != null)
        		closeTocButton.layout(0, 0, width, height);
        } else {
        	if (toc != null)
        		toc.layout(-tocWidth, 0, 0, height);
        	if (closeTocButton != null)
        		closeTocButton.layout(0, 0, width, height);
        }
    }
	
    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's current x and invalidates to request the next frame
        // until the scroll finishes.
        if (scroller.computeScrollOffset()) {
        	scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }
    
    /**
     * Open the TOC panel with animation
     */
    public void openTOC() {
	    // computeScrollOffset returns true while a scroll is running, so calls during an animation
	    // are ignored.
	    if (!scroller.computeScrollOffset()) {
	    	isOpen = true;
	    	if (isHasTextToc && contentList != null && currentButton == contentButton) {
	    		contentList.updateContentList();
	    	}
	    	// Scrolls from the current position by -tocWidth, e.g. from 0 to -300 for a 300 px
	    	// panel, revealing it.
	    	scroller.startScroll(getScrollX(), 0, -tocWidth, 0, QPConstants.TOC_SHOW_HIDE_DURATION);
	    	// Shown so a touch beside the open panel reaches the overlay's close listener.
	    	closeTocButton.setVisibility(View.VISIBLE);
	        invalidate();
	    }
    }
    
    /**
     * Close the TOC panel with animation
     */
	public void closeTOC() {
	    if (!scroller.computeScrollOffset()) {
	    	isOpen = false;
	    	// Scrolls back by +tocWidth, e.g. from -300 to 0, hiding the panel and the overlay.
	    	scroller.startScroll(getScrollX(), 0, tocWidth, 0, QPConstants.TOC_SHOW_HIDE_DURATION);
	    	closeTocButton.setVisibility(View.GONE);
	        invalidate();
	    }
	}
	
	public int getTocWidth() {
		return tocWidth;
	}
	
	public Scroller getScroller() {
		return scroller;
	}
	
	/**
	 * Open or Close the pair of toc panel and doc panel with animation.
	 */
	public void startTocAnimation() {
	    // Runs only when neither this view nor the document is animating; isOpen is passed before
	    // it flips, so true goes with closing as in the touch handlers.
	    if (!scroller.computeScrollOffset() && !docView.getScroller().computeScrollOffset()) {
	    	docView.startDocAnimation(isOpen);
			if(isOpen) {
				closeTOC();
			}else {
				openTOC();
			}
	    }
	}   
}
