/*
 * Draws a rendered PDF page and layers highlight overlays, note icons, a note editor, a function
 * bar and a magnifier over it as child views. addHighlight loads the page's stored highlights from
 * ModelManager into the shared maps keyed by highlight id, and onLayout positions every overlay
 * from those maps. decodeFile must run before selection can work, because it builds coordList, the
 * per-character coordinate table that getIndexInArray searches. The gesture methods run in the
 * order onDown, onLongPress, onTouchMove, onTouchUp: they turn a long press and drag into
 * rectangles and selected text, then saveOrUpdateHighlightInDatabase stores the result and
 * refreshes the table of contents.
 */
package com.zallato.reader.view.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zallato.reader.R;
import com.zallato.reader.infrastructure.App;
import com.zallato.reader.infrastructure.ModelManager;
import com.zallato.reader.model.User;
import com.zallato.reader.model.library.core.HighlightAxeList;
import com.zallato.reader.model.library.core.HighlightInfo;
import com.zallato.reader.util.QPSingleton;
import com.zallato.reader.view.book.highlight.FunctionBarGroup;
import com.zallato.reader.view.book.highlight.HighlightView;
import com.zallato.reader.view.book.highlight.LinedEditText;
import com.zallato.reader.view.book.highlight.MagnifierView;
import com.zallato.reader.view.book.highlight.NoteIconView;
import com.zallato.reader.view.book.highlight.NoteView;
import com.zallato.reader.view.book.highlight.NoteViewGroup;
import com.zallato.reader.view.book.highlight.QPHighlightManager;
import com.zallato.reader.view.book.toc.QPMainLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Page view that keeps its highlight state partly in its own maps and partly in
 * QPHighlightManager, which reads and writes the public fields here, such as noteViewX and
 * coordList.
 */
public class QPPDFPageView extends PageView {

	/**
	 * Highlights for the current page as last loaded by addHighlight; null until then.
	 */
	public List<HighlightAxeList> highLightsList;
	public HighlightAxeList mHighlight;
	private QPHighlightManager hlManager;
	private HighlightView highlightView;
	public GestureDetector mGestureDetector;
	/**
	 * Highlight id mapped to its rectangles in page coordinates, from the database or built during
	 * a selection; onLayout reads it to place note icons.
	 */
	public HashMap<String, List<HighlightInfo>> selectRectList;
	/**
	 * Highlight id mapped to its selected text; holds the text in ascending index order.
	 */
	public HashMap<String, String> selectContentList;
	/**
	 * Highlight id mapped to its note text; updateNote writes an empty string when a note is
	 * cleared.
	 */
	public HashMap<String, String> selectHighlighsNote;

	/**
	 * Each entry holds four coordinate tokens from the coord file followed by one character from
	 * the text file, so an entry's index is also the character's index.
	 */
	public List<String[]> coordList;
	public String creatTime;
	private String[] contentArray;
	private String[] coordArray;
	public int currentPageNum;
	public int bookId;

	/**
	 * These statics are shared by every page view and overwritten by each constructor through
	 * getDeviceWH.
	 */
	public static float deviceHeight;
	public static float deviceWidth;
	public static float hlFunctionBarHeight;
	public static float hlFunctionBarWidth;

	/**
	 * Static, so the last page drawn by any instance sets it; onTouchMove divides the line height
	 * by it.
	 */
	public static float scale = 1f; // source scale of the current page

	/**
	 * Touch points measured from the current page's left and top edges, not from this view.
	 */
	public float tochStartX, tochStartY, tochEndX, tochEndY;
	/**
	 * Anchor point (noteViewX/Y) used by setPositionOfNoteView and setPositionOfBarView; the -1
	 * checks in onSingleTapUp and onTouchUp treat -1 as no anchor.
	 */
	public float magnifierViewX, magnifierViewY, noteViewX, noteViewY,
			viewStartX, viewStartY, viewEndX, viewEndY;
	private int mNoteViewTop, mNoteViewLeft, mNoteViewRight, mNoteViewBottom;
	private boolean isSingleTap = false;
	private boolean isTochPointHasText = false;
	public static boolean isShowingFunctionBar = false;
	private boolean isStartSetHeight = false;
	/**
	 * Id of the highlight being created or edited: a new random UUID on each long press, or the
	 * manager's id after a tap on an existing highlight.
	 */
	private String highlightUUID = "";
	private boolean isReverseSliding = false;
	public String currentSelectText = "";
	public String mNote;
	/**
	 * Guards addHighlightInCurrentPage so overlays are not added twice;
	 * removeHighlightInCurrentPage resets it.
	 */
	private boolean isHighlightAdded = false;
	/**
	 * Stays -1 when the signed-in user has no account id.
	 */
	private int userId = -1; // the userId

	private boolean isTouchPointHasView = false;

	private Context mContext;
	private QPMainLayout toc;

	/**
	 * The maps are created here so that onTouchUp and onLayout can use them before any highlight
	 * is loaded.
	 */
	public QPPDFPageView(Context c, Point parentSize) {
		super(c, parentSize);
		mContext = c;
		selectRectList = new HashMap<String, List<HighlightInfo>>();
		selectContentList = new HashMap<String, String>();
		selectHighlighsNote = new HashMap<String, String>();
		hlManager = new QPHighlightManager(mContext, this);
		getDeviceWH();
		getUserId();
	}

	/**
	 * set the toc
	 * 
	 * @param toc
	 */
	public void setTOC(QPMainLayout toc) {
		this.toc = toc;
	}

	/**
	 * get the user id
	 */
	private void getUserId() {
		// Integer.parseInt throws NumberFormatException if the account id is not numeric.
		if (User.getInstance().getAccount_id() != null) {
			userId = Integer.parseInt(User.getInstance().getAccount_id());
		}
	}

	/**
	 * get the device's width and height
	 */
	private void getDeviceWH() {
		// The height is the current page's height from ReaderView's statics at construction time,
		// not the screen height.
		deviceHeight = ReaderView.currentPageBottom
				- ReaderView.currentPageTop;
		deviceWidth = QPSingleton.getSinglton().windowWidth;
		hlFunctionBarHeight = mContext.getResources()
				.getDimension(R.dimen.highlight_functionbar_height);
		hlFunctionBarWidth = mContext.getResources()
				.getDimension(R.dimen.highlight_functionbar_width);
	}

	/**
	 * get the target page of the link at the given position
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public int hitLinkPage(float x, float y) {
		// This local scale hides the static field and converts view pixels to document units; with
		// mSourceScale 2, width 1000 and mSize.x 500 it is 4, so a point 400 px right of the left
		// edge maps to document x 100.
		float scale = mSourceScale * getWidth() / mSize.x;
		float docRelX = (x - getLeft()) / scale;
		float docRelY = (y - getTop()) / scale;
		return mCore.hitLinkPage(mPageNumber, docRelX, docRelY);
	}

	/**
	 * drawpage
	 */
	@Override
	protected void drawPage(Bitmap bm, int sizeX, int sizeY, int patchX,
			int patchY, int patchWidth, int patchHeight) {
		// After each render the static scale follows this page; the cast assumes the context is a
		// QPPDFReaderActivity.
		mCore.drawPage(mPageNumber, bm, sizeX, sizeY, patchX, patchY,
				patchWidth, patchHeight);
		scale = mSourceScale;
		currentPageNum = ((QPPDFReaderActivity) mContext).currentPageNum;
	}

	/**
	 * get the links of the page
	 */
	@Override
	protected LinkInfo[] getLinkInfo() {
		return mCore.getPageLinks(mPageNumber);
	}

	@Override
	public void addHighlightInCurrentPage() {
		// Only the first call after a reset loads overlays, so repeated calls do not stack
		// duplicate views.
		if (!isHighlightAdded) {
			isHighlightAdded = true;
			addHighlight();
		}
	}

	private void addHighlight() {

		// The query uses the activity's book and page and the activity's static userId, not this
		// view's userId.
		highLightsList = ModelManager
				.getInstance()
				.getHighlightByPageNum(
						((QPPDFReaderActivity) mContext).bookId,
						((QPPDFReaderActivity) mContext).currentPageNum,
						QPPDFReaderActivity.userId);

		if (highLightsList == null || highLightsList.size() <= 0) {
			return;
		}

		if (selectContentList == null)
			selectContentList = new HashMap<String, String>();

		if (selectRectList == null)
			selectRectList = new HashMap<String, List<HighlightInfo>>();

		for (int i = 0; i < highLightsList.size(); i++) {

			HighlightAxeList hl = highLightsList.get(i);

			List<HighlightInfo> infos = hl.getAxeList();

			// The first rectangle's text becomes the highlight's text, while every rectangle is
			// kept for layout and selection.
			if (infos != null && infos.size() > 0) {
				if (infos.get(0).getText() != null)
					selectContentList.put(hl.getHighlightIdentifier(), infos
							.get(0).getText());
				selectRectList.put(hl.getHighlightIdentifier(), infos);

				for (int j = 0; j < infos.size(); j++) {

					HighlightInfo temp = infos.get(j);

					// Each rectangle becomes a flat segment from (x, y) to (x+width, y) with
					// height as its thickness; for x 10, y 20, width 30, height 12 the segment
					// runs from (10,20) to (40,20) with {0,12}.
					HighlightView mView = new HighlightView(mContext,
							new float[] { temp.getX(), temp.getY() }, new float[] {
									temp.getX() + temp.getWidth(), temp.getY() }, hl
									.getColor(), new float[] { 0f,
									temp.getHeight() }, mSourceScale);
					// Tagging the view with the highlight id lets removeViewById and
					// isHasHighlightView find it later.
					mView.id = hl.getHighlightIdentifier();
					addView(mView);
				}
			}

			// Only a non-empty note gets an icon; onLayout places it from the same id's
			// rectangles.
			if (hl.getNote() != null && !hl.getNote().equals("")) {
				selectHighlighsNote.put(hl.getHighlightIdentifier(),
						hl.getNote());
				NoteIconView icon = new NoteIconView(mContext, hl
						.getHighlightIdentifier(), getResources().getDrawable(
						R.drawable.hl_noteicon));
				addView(icon);
			}
		}
	}

	/**
	 * get the coord and words file by the page number
	 * 
	 * @param pageNum
	 * @return
	 */
	public String getFileNameByPageNum(int pageNum) {

		// File names start with the page number and an underscore, so "12_..." matches page 12; a
		// non-numeric prefix makes Integer.valueOf throw NumberFormatException.
		List<String> mList = QPSingleton.getSinglton().coodFileNames;

		if (mList != null && mList.size() > 0) {

			for (int i = 0; i < mList.size(); i++) {
				if (Integer.valueOf((mList.get(i).split("_")[0])) == pageNum)
					return mList.get(i);
			}

		}
		// An empty name tells decodeFile that this page has no coordinate or text file.
		return "";
	}

	/**
	 * get the coord and text etc file content
	 * 
	 * @param bookId
	 * @param pageNum
	 * @throws IOException
	 */
	public void decodeFile(String bookId, int pageNum) throws IOException {

		// On any early return coordList keeps whatever an earlier call left in it.
		String name = getFileNameByPageNum(pageNum);

		if (name.equals("")) {
			return;
		}

		// The coordinate file and the text file share a name and sit in sibling folders of the
		// book's directory.
		String coord = readFileContent(App.getBookDirctory() + bookId
				+ "/CoordFile/" + name);
		String content = readFileContent(App.getBookDirctory() + bookId
				+ "/TextFile/" + name);

		if (coord.equals("") || content.equals("")) {
			return;
		}

		// split("") breaks the text into single-character strings, one for each group of four
		// coordinate tokens.
		contentArray = content.trim().split("");
		coordArray = coord.trim().split(" ");

		coordList = new ArrayList<String[]>();

		int k = 0;

		// If there is exactly one more character entry than coordinate groups, the first entry is
		// skipped so they line up; 8 tokens give 2 groups, and 3 entries start k at 1.
		if (contentArray.length - coordArray.length / 4 == 1) {

			k = 1;
		}

		// Only complete groups are paired, and pairing stops when the characters run out; with 10
		// tokens, groups at 0 and 4 are used and the two tokens left at 8 are dropped.
		for (int j = 0; j < coordArray.length; j = j + 4) {

			if (j < coordArray.length - 3) {
				if (k < contentArray.length) {
					coordList.add(new String[] { coordArray[j],
							coordArray[j + 1], coordArray[j + 2],
							coordArray[j + 3], contentArray[k] });
					k++;
				}
			}
		}
	}

	/**
	 * read the file content
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	private String readFileContent(String path) throws IOException {

		// A missing file gives an empty string, and decodeFile then gives up.
		File file = new File(path);

		if (file.exists()) {

			BufferedReader bf = new BufferedReader(new FileReader(file));
			String content = "";
			StringBuilder sb = new StringBuilder();

			while (content != null) {

				content = bf.readLine();
				if (content == null) {
					break;
				}
				// Lines are trimmed and joined with no separator, so line breaks carry no meaning
				// in the result.
				sb.append(content.trim());
			}
			bf.close();

			return sb.toString();

		}

		return "";

	}

	/**
	 * add the newHightlightView with left, top, right, bottom, width, height
	 * 
	 * @param values
	 * @param id
	 */
	public void mAddView(float[] values, String id) {

		// values holds the start point in [0] and [1], the end point in [2] and [3], and the size
		// in [4] and [5], all drawn in the manager's current color.
		HighlightView view = new HighlightView(mContext, new float[] {
				values[0], values[1] }, new float[] { values[2], values[3] },
				hlManager.defaultColor,
				new float[] { values[4], values[5] }, mSourceScale);
		view.id = id;
		addView(view);
	}

	/**
	 * remove the highlight and note icon views with the given id
	 * 
	 * @param id
	 */
	public void removeViewById(String id) {

		// Removing a child shifts the indices after it, so after each highlight removal the scan
		// starts again from the first child.
		for (int i = 0; i < this.getChildCount(); i++) {

			View view = this.getChildAt(i);
			if (view instanceof HighlightView) {
				if (((HighlightView) view).id != null
						&& ((HighlightView) view).id.equals(id)) {
					this.removeView(view);
					removeViewById(id);
				}
			} else if (view instanceof NoteIconView) {
				if (((NoteIconView) view).id != null
						&& ((NoteIconView) view).id.equals(id))
					this.removeView(view);
			}
		}
	}

	/**
	 * update the note
	 */
	private void updateNote() {

		// The note editor is expected at child index 1 of the note view group; any other child
		// there leaves the note unchanged.
		if (hlManager.noteViewGroup != null
				&& hlManager.noteViewGroup.getChildAt(1) != null) {

			if (hlManager.noteViewGroup.getChildAt(1) instanceof LinedEditText) {

				LinedEditText mEditText = (LinedEditText) hlManager.noteViewGroup
						.getChildAt(1);

				String note = mEditText.getText().toString();

				// An empty or blank note clears mNote and removes the icon at the index the
				// manager keeps for deletion.
				if (note == null || note.trim().equals("")) {
					mNote = "";
					if (hlManager.isHaveNoteIcon()) {
						removeViewAt(hlManager.needDelNoteIconIndex);
					}

				} else {
					mNote = note;

					// A new icon is added only when the manager reports none, so editing an
					// existing note does not add a second icon.
					if (!hlManager.isHaveNoteIcon()) {
						hlManager.noteIcon = new NoteIconView(mContext,
								highlightUUID, mContext.getResources()
										.getDrawable(R.drawable.hl_noteicon));
						addView(hlManager.noteIcon);
					}

				}

				// Every edit, even one that clears the note, is saved to the database.
				selectHighlighsNote.put(highlightUUID, mNote);

				saveOrUpdateHighlightInDatabase();
			}

		}

	}

	/**
	 * ondown: remove the barView
	 */
	public void removeBarViewOnDown() {

		// Also clears the manager's reference so it does not point at a detached bar, and restarts
		// the scan after each removal.
		for (int i = 0; i < this.getChildCount(); i++) {
			View view = this.getChildAt(i);
			if (view instanceof FunctionBarGroup) {
				this.removeView(view);
				hlManager.barGroup = null;
				removeBarViewOnDown();
			}
		}
	}

	/**
	 * ondown: remove the noteView
	 */
	public void removeNoteViewOnDown() {

		// Clears the manager's reference and restarts the scan after each removal, like
		// removeBarViewOnDown.
		for (int i = 0; i < this.getChildCount(); i++) {
			View view = this.getChildAt(i);
			if (view instanceof NoteViewGroup) {
				this.removeView(view);
				hlManager.noteViewGroup = null;
				removeNoteViewOnDown();
			}
		}
	}

	/**
	 * ondown: remove the magnifierView
	 */
	public void removeMagnifierViewOnDown() {

		// Clears the manager's reference and restarts the scan after each removal; onTouchUp calls
		// this on every release.
		for (int i = 0; i < this.getChildCount(); i++) {
			View view = this.getChildAt(i);
			if (view instanceof MagnifierView) {
				this.removeView(view);
				hlManager.magnifierView = null;
				removeMagnifierViewOnDown();
			}
		}
	}

	/**
	 * Resets the selection state for a new gesture; the return value tells the caller whether the
	 * touch began on text.
	 */
	public boolean onDown(MotionEvent e) {

		isShowingFunctionBar = false;

		closeKeyboard();
		isSingleTap = false;
		isStartSetHeight = false;
		tochStartX = e.getX() - ReaderView.currentPageLeft;
		tochStartY = e.getY() - ReaderView.currentPageTop;

		// The manager decides whether the touch start is on a character.
		isTochPointHasText = hlManager.isTochPointHasText(false, mSourceScale);

		// The note must be saved before its view is removed, because updateNote reads the editor
		// through noteViewGroup, which the removal sets to null.
		updateNote();
		removeNoteViewOnDown();
		removeBarViewOnDown();

		// The start point is saved as the anchor of a possible selection only when it lies on
		// text.
		if (isTochPointHasText) {
			viewStartX = tochStartX;
			viewStartY = tochStartY;
			mNote = "";
			return true;
		}

		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	/**
	 * A tap on an existing overlay adopts that highlight's id and opens the function bar for it.
	 */
	public boolean onSingleTapUp(MotionEvent e) {
		isSingleTap = true;
		isStartSetHeight = false;

		isTouchPointHasView = hlManager.isTochPonitHasView(
				e.getX() - ReaderView.currentPageLeft,
				e.getY() - ReaderView.currentPageTop);

		if (isTouchPointHasView && isSingleTap) {
			highlightUUID = hlManager.highlightUUID;
			if (noteViewX != -1 && noteViewY != -1) {
				isShowingFunctionBar = true;
				hlManager.initFunctionView();
				hlManager.changeButtonIcon(hlManager.defaultColorId);
			}
		}
		// Returns true only when the bar was opened by this tap, because onDown has already
		// cleared the flag.
		return isShowingFunctionBar;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * A long press starts a selection only when onDown found text under the finger.
	 */
	public void onLongPress(MotionEvent e) {
		isSingleTap = false;
		if (isTochPointHasText)
			showMagnifier(e.getX() - ReaderView.currentPageLeft,
					e.getY() - ReaderView.currentPageTop);
	}

	/**
	 * Starts a one-character selection at the touch start and gives it a fresh UUID, which the
	 * manager shares.
	 */
	private void showMagnifier(float x, float y) {

		if (isTochPointHasText) {

			magnifierViewX = x;
			magnifierViewY = y;
			hlManager.startCoordIndex = getIndexInArray(tochStartX, tochStartY);
			hlManager.endCoordIndex = getIndexInArray(tochStartX, tochStartY);
			hlManager.initMagnifierView();
			// Setting this flag is what lets onTouchMove extend the selection.
			isStartSetHeight = true;
			highlightUUID = UUID.randomUUID().toString();
			hlManager.highlightUUID = highlightUUID;
		} else {
			isStartSetHeight = false;
		}
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	/**
	 * Extends the selection during a drag; nothing happens unless a long press began it and the
	 * finger is still over text.
	 */
	public void onTouchMove(MotionEvent e) {

		// reset the true positon of loupe
		tochEndX = e.getX() - ReaderView.currentPageLeft;
		tochEndY = e.getY() - ReaderView.currentPageTop;
		magnifierViewX = tochEndX;
		magnifierViewY = tochEndY;

		if (isStartSetHeight
				&& hlManager.isTochPointHasText(true, mSourceScale)) {

			// A vertical move larger than one line height over scale plus 10 counts as multi-line;
			// with height 12 and scale 2 the threshold is 16.
			if (Math.abs(tochEndY - tochStartY) > QPHighlightManager.height
					/ scale + 10) {

				// The old overlay for this id is removed first, so each move redraws the selection
				// instead of stacking views.
				removeViewById(highlightUUID);

				// A downward drag keeps the start point as the anchor. An upward drag swaps the
				// points so drawMultiLines always receives top-left first.
				if ((tochEndY - tochStartY) > 0) {
					isReverseSliding = false;
					hlManager.drawMultiLines(new float[] { tochStartX,
							tochStartY, tochEndX, tochEndY }, highlightUUID);
					hlManager.updateMagnifierView(false);
				} else {
					isReverseSliding = true;
					hlManager.drawMultiLines(new float[] { tochEndX, tochEndY,
							tochStartX, tochStartY }, highlightUUID);
					hlManager.updateMagnifierView(true);
				}

				viewEndX = tochEndX;
				viewEndY = tochEndY;
			} else if (Math.abs(tochEndX - tochStartX) > QPHighlightManager.width) {

				// A single-line drag throws away any multi-line rectangles, so that onTouchUp
				// builds one rectangle from the view points.
				if (selectRectList != null
						&& selectRectList.get(highlightUUID) != null) {
					selectRectList.remove(highlightUUID);
				}

				removeViewById(highlightUUID);

				// A leftward drag swaps the ends so the start index is the left character.
				if ((tochEndX - tochStartX) < 0) {
					isReverseSliding = true;
					hlManager.startCoordIndex = getIndexInArray(tochEndX,
							tochStartY);
					hlManager.endCoordIndex = getIndexInArray(tochStartX,
							tochStartY);
				} else {
					isReverseSliding = false;
					hlManager.startCoordIndex = getIndexInArray(tochStartX,
							tochStartY);
					hlManager.endCoordIndex = getIndexInArray(tochEndX,
							tochStartY);
				}

				if (isReverseSliding) {
					// The segment runs from the left point to the right point plus one character
					// width; with start 100, end 60 and width 10 it covers 60 to 110.
					highlightView = new HighlightView(mContext, new float[] {
							tochEndX, tochStartY }, new float[] {
							tochStartX + QPHighlightManager.width, tochStartY },
							hlManager.defaultColor, new float[] {
									QPHighlightManager.width,
									QPHighlightManager.height }, mSourceScale);
					hlManager.updateMagnifierView(true);
				} else {
					highlightView = new HighlightView(mContext, new float[] {
							tochStartX, tochStartY }, new float[] {
							tochEndX + QPHighlightManager.width, tochStartY },
							hlManager.defaultColor, new float[] {
									QPHighlightManager.width,
									QPHighlightManager.height }, mSourceScale);
					hlManager.updateMagnifierView(false);
				}

				// A single-line selection stays on the start row, so its end y is the start y.
				viewEndX = tochEndX;
				viewEndY = tochStartY;
				highlightView.id = highlightUUID;
				this.addView(highlightView);
			}

			// set the postion of the functionbar
			if (!isReverseSliding) {
				noteViewX = viewStartX;
				noteViewY = viewStartY;
			} else {
				noteViewX = viewEndX;
				noteViewY = viewEndY;
			}
		}
	}

	/**
	 * Completes the gesture: it fixes the selection's rectangles and text, removes the magnifier,
	 * and may show the function bar and save.
	 */
	public void onTouchUp(MotionEvent e) {

		boolean isFunctionView = false;

		// With no rectangles stored for the id, one rectangle is built from the view points; with
		// start 100, end 140 and width 10 it gets x 100 and width 50.
		if (!selectRectList.containsKey(highlightUUID)) {

			if (highlightView != null)
				highlightView.id = highlightUUID;

			List<HighlightInfo> tempList = new ArrayList<HighlightInfo>();

			HighlightInfo tempInfo = new HighlightInfo();

			if (isReverseSliding) {
				tempInfo.setX(viewEndX);
				tempInfo.setY(viewStartY);
				tempInfo.setWidth(viewStartX + QPHighlightManager.width
						- viewEndX);
				tempInfo.setHeight(QPHighlightManager.height);
				tempList.add(tempInfo);
				hlManager.startCoordIndex = getIndexInArray(viewEndX,
						viewStartY);
				hlManager.endCoordIndex = getIndexInArray(viewStartX
						+ QPHighlightManager.width, viewStartY);
			} else {

				tempInfo.setX(viewStartX);
				tempInfo.setY(viewStartY);
				tempInfo.setWidth(viewEndX + QPHighlightManager.width
						- viewStartX);
				tempInfo.setHeight(QPHighlightManager.height);
				tempList.add(tempInfo);
				hlManager.startCoordIndex = getIndexInArray(viewStartX,
						viewStartY);
				hlManager.endCoordIndex = getIndexInArray(viewEndX
						+ QPHighlightManager.width, viewStartY);
			}

			selectRectList.put(highlightUUID, tempList);

		} else {

			// With rectangles already stored, the first and last of them give the start and end
			// characters.
			HighlightInfo startInfo = selectRectList.get(highlightUUID).get(0);
			HighlightInfo endInfo = selectRectList
					.get(highlightUUID)
					.get(selectRectList.get(highlightUUID).size() - 1);

			hlManager.startCoordIndex = getIndexInArray(startInfo.getX(),
					startInfo.getY());
			hlManager.endCoordIndex = getIndexInArray(endInfo.getX()
					+ endInfo.getWidth(), endInfo.getY());
		}

		Log.d("mytest", "hlManager.startCoordIndex=" + hlManager.startCoordIndex);
		Log.d("mytest", "hlManager.endCoordIndex=" + hlManager.endCoordIndex);

		// get the the text coverd
		if (hlManager.startCoordIndex >= 0 && hlManager.endCoordIndex >= 0) {

			// The end index is clamped to the last entry in coordList.
			if (hlManager.endCoordIndex >= coordList.size() - 1) {

				hlManager.endCoordIndex = coordList.size() - 1;

			}

			// The text map always gets the range in ascending order, whatever the drag direction.
			if (hlManager.startCoordIndex > hlManager.endCoordIndex) {
				selectContentList.put(highlightUUID, hlManager.getText(
						hlManager.endCoordIndex, hlManager.startCoordIndex));
			} else {
				selectContentList.put(highlightUUID, hlManager.getText(
						hlManager.startCoordIndex, hlManager.endCoordIndex));
			}

			currentSelectText = hlManager.getText(hlManager.startCoordIndex,
					hlManager.endCoordIndex);
			Log.d("mytest", "select text:" + currentSelectText);
		}

		removeMagnifierViewOnDown();

		// A plain tap on an existing overlay can also open the bar.
		if (isSingleTap) {
			isFunctionView = hlManager.isTochPonitHasView(e.getX()
					- ReaderView.currentPageLeft, e.getY()
					- ReaderView.currentPageTop);
		}

		// Stops unless a drag produced an overlay with this id or the tap hit an existing view.
		if ((!isStartSetHeight || !isHasHighlightView(highlightUUID))
				&& !isFunctionView) {
			return;
		}

		// The id is taken back from the manager, which holds the tapped or newly created
		// highlight.
		highlightUUID = hlManager.highlightUUID;
		if (noteViewX != -1 && noteViewY != -1) {
			isShowingFunctionBar = true;
			hlManager.initFunctionView();
			hlManager.changeButtonIcon(hlManager.defaultColorId);

			if (selectContentList.containsKey(highlightUUID)) {
				currentSelectText = selectContentList.get(highlightUUID);
			}
			// Each time the bar opens, the highlight is written through ModelManager.addHighlight.
			saveOrUpdateHighlightInDatabase();
		}
	}

	/**
	 * Hides the soft keyboard using the note editor's window token, when the editor exists.
	 */
	private void closeKeyboard() {

		if (hlManager.noteViewGroup != null
				&& hlManager.noteViewGroup.getChildAt(1) != null) {

			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(hlManager.noteViewGroup.getChildAt(1)
					.getWindowToken(), 0);
		}
	}

	/**
	 * True when any child highlight overlay carries this id.
	 */
	private boolean isHasHighlightView(String id) {

		for (int i = 0; i < this.getChildCount(); i++) {
			View view = this.getChildAt(i);
			if (view instanceof HighlightView
					&& ((HighlightView) view).id != null
					&& ((HighlightView) view).id.equals(id))
				return true;
		}
		return false;

	}

	/**
	 * save or update the highlight
	 */
	public void saveOrUpdateHighlightInDatabase() {

		// This first recomputes currentSelectText from the stored rectangles where the indices
		// resolve.
		confirmInformation(selectRectList.get(highlightUUID));

		mHighlight = new HighlightAxeList();
		mHighlight.setHighlightIdentifier(highlightUUID);
		mHighlight.setPageNumber(((QPPDFReaderActivity) mContext).currentPageNum);
		mHighlight.setBookID(((QPPDFReaderActivity) mContext).bookId);
		mHighlight.setContentText(currentSelectText);
		if (mNote != null && !mNote.equals("")) {
			mHighlight.setNote(mNote);
		}
		mHighlight.setColor(hlManager.defaultColor);
		// The modify date is set on every save from the manager's system time.
		creatTime = hlManager.getSysTime();
		mHighlight.setModifyDate(creatTime);
		mHighlight.setAxeList(selectRectList.get(highlightUUID));
		mHighlight.setAccountID(userId);
		ModelManager.getInstance().addHighlight(mHighlight);

		updateTOCList();
	}

	/**
	 * update the highlights in the TOC
	 */
	public void updateTOCList() {
		// setTOC must be called first, otherwise toc is null here.
		toc.updateTocBeforeOpen("note");
	}

	/**
	 * Uses the first and last rectangles; a single rectangle is both, so its left edge and right
	 * edge give the range, and currentSelectText is left as it was if either index is -1.
	 */
	private void confirmInformation(List<HighlightInfo> list) {

		if (list == null || list.size() <= 0) {
			return;
		}

		if (list.size() == 1) {

			HighlightInfo info = list.get(0);

			int startIndex = getIndexInArray(info.getX(), info.getY());
			int endIndex = getIndexInArray(info.getX() + info.getWidth(),
					info.getY());

			if (startIndex > -1 && endIndex > -1) {

				if (startIndex > endIndex) {
					currentSelectText = hlManager.getText(endIndex, startIndex);
				} else {
					currentSelectText = hlManager.getText(startIndex, endIndex);
				}
			}
		} else if (list.size() > 1) {

			HighlightInfo startInfo = list.get(0);
			HighlightInfo endInfo = list.get(list.size() - 1);

			int startIndex = getIndexInArray(startInfo.getX(),
					startInfo.getY());
			int endIndex = getIndexInArray(
					endInfo.getWidth() + endInfo.getX(), endInfo.getY());

			if (startIndex > -1 && endIndex > -1) {

				if (startIndex > endIndex) {
					currentSelectText = hlManager.getText(endIndex, startIndex);
				} else {
					currentSelectText = hlManager.getText(startIndex, endIndex);
				}
			}
		}

	}

	/**
	 * get the index by coords
	 * 
	 * @param currentX
	 * @param currentY
	 * @return
	 */
	public int getIndexInArray(float currentX, float currentY) {

		// Matches only on exact float equality: y must equal the entry's y, and x must equal the
		// entry's x, x-w or x+w. An entry x 50, y 100, w 8 matches x 42, 50 or 58 at y 100; the
		// first match wins, and -1 means no match.
		if (coordList != null && coordList.size() > 0) {
			for (int i = 0; i < coordList.size(); i++) {
				float x = Float.valueOf(coordList.get(i)[0]);
				float y = Float.valueOf(coordList.get(i)[1]);
				float w = Float.valueOf(coordList.get(i)[2]);

				if (y == currentY) {

					if (x == currentX || (x - w) == currentX
							|| (x + w) == currentX) {
						return i;
					}
				}
			}
		}

		return -1;
	}

	/**
	 * set the position of the NoteView
	 */
	private void setPositionOfNoteView() {

		// The anchor is scaled to screen pixels; in the lower half of the page (deviceHeight 1000,
		// y 600, so 400 <= 500) the box goes above the anchor, otherwise below it.
		float x = noteViewX * mSourceScale;
		float y = noteViewY * mSourceScale;

		int left = (int) (NoteView.left * mSourceScale);

		if ((deviceHeight - y) <= deviceHeight / 2) {
			// Above the anchor the box is 345 px wide and 255 px tall, from y-225 to y+30 less one
			// scaled line height.
			mNoteViewLeft = (int) (x - 20 - left + 10 + QPHighlightManager.width
					* mSourceScale);
			mNoteViewTop = (int) (y - 225 - QPHighlightManager.height
					* mSourceScale);
			mNoteViewRight = (int) (x - 20 - left + 340 + 15 + QPHighlightManager.width
					* mSourceScale);
			mNoteViewBottom = (int) (y + 30 - QPHighlightManager.height
					* mSourceScale);

			// Near the left edge both sides shift 30 px right, and within 190 px of the right edge
			// they shift 10 px left, so the width stays 345 px.
			if (x < 190) {// 空间不够
				mNoteViewLeft = (int) (x - 20 - left + 40 + QPHighlightManager.width
						* mSourceScale);
				mNoteViewRight = (int) (x - 20 - left + 340 + 45 + QPHighlightManager.width
						* mSourceScale);
			} else if ((deviceWidth - x) <= 190) {
				mNoteViewLeft = (int) (x - 20 - left + QPHighlightManager.width
						* mSourceScale);
				mNoteViewRight = (int) (x - 20 - left + 340 + 5 + QPHighlightManager.width
						* mSourceScale);
			}

		} else {
			mNoteViewLeft = (int) (x - 20 - left + 10 + QPHighlightManager.width
					* mSourceScale);
			// Below the anchor the box starts one scaled line height under it and is again 255 px
			// tall.
			mNoteViewTop = (int) (y + QPHighlightManager.height * mSourceScale);
			mNoteViewRight = (int) (x - 20 - left + 340 + 15 + QPHighlightManager.width
					* mSourceScale);
			mNoteViewBottom = (int) (y + 240 + 15 + QPHighlightManager.height
					* mSourceScale);

			if (x < 190) {
				mNoteViewLeft = (int) (x - 20 - left + 40 + QPHighlightManager.width
						* mSourceScale);
				mNoteViewRight = (int) (x - 20 - left + 340 + 45 + QPHighlightManager.width
						* mSourceScale);
			} else if ((deviceWidth - x) <= 190) {
				mNoteViewLeft = (int) (x - 20 - left + QPHighlightManager.width
						* mSourceScale);
				mNoteViewRight = (int) (x - 20 - left + 340 + 5 + QPHighlightManager.width
						* mSourceScale);
			}
		}
	}

	/**
	 * set the position of the BarView
	 * 
	 * @param oringalWidth
	 * @param left
	 * @param scale
	 */
	private void setPositionOfBarView(int oringalWidth, int left, float scale) {

		// Same placement as the note view, but sized from the bar's dimensions, with the fixed
		// offsets multiplied by scale; this parameter hides the static scale.
		float x = noteViewX * mSourceScale;
		float y = noteViewY * mSourceScale;
		float mleft = left * mSourceScale;

		if ((deviceHeight - y) <= deviceHeight / 2) {
			mNoteViewLeft = (int) (x - 20 * scale - mleft + 10 * scale + QPHighlightManager.width
					* mSourceScale * scale);
			// Either way the box is twice the bar height tall, starting above or one line below
			// the anchor.
			mNoteViewTop = (int) (y - hlFunctionBarHeight - QPHighlightManager.height
					* mSourceScale * scale);
			mNoteViewRight = (int) (x - 20 * scale - mleft + hlFunctionBarWidth
					+ 15 * scale + QPHighlightManager.width * mSourceScale
					* scale);
			mNoteViewBottom = (int) (y + hlFunctionBarHeight - QPHighlightManager.height
					* mSourceScale * scale);

			// The edge margin is (oringalWidth - 50) scaled; for a 229-wide bar with scale 1 it is
			// 179 px.
			if (x < (oringalWidth - 50) * scale) {// 空间不够
				mNoteViewLeft = (int) (x - 20 * scale - mleft + 40 * scale + QPHighlightManager.width
						* mSourceScale * scale);
				mNoteViewRight = (int) (x - 20 * scale - mleft
						+ hlFunctionBarWidth + 45 * scale + QPHighlightManager.width
						* mSourceScale * scale);
			} else if ((deviceWidth - x) <= (oringalWidth - 50) * scale) {
				mNoteViewLeft = (int) (x - 30 * scale - mleft + QPHighlightManager.width
						* mSourceScale * scale);
				mNoteViewRight = (int) (x - 30 * scale - mleft
						+ hlFunctionBarWidth + 5 * scale + QPHighlightManager.width
						* mSourceScale * scale);
			}

		} else {
			mNoteViewLeft = (int) (x - 20 * scale - mleft + 10 * scale + QPHighlightManager.width
					* mSourceScale * scale);
			mNoteViewTop = (int) (y + QPHighlightManager.height * mSourceScale
					* scale);
			mNoteViewRight = (int) (x - 20 * scale - mleft + hlFunctionBarWidth
					+ 15 * scale + QPHighlightManager.width * mSourceScale
					* scale);
			mNoteViewBottom = (int) (y + 2 * hlFunctionBarHeight
					+ QPHighlightManager.height * mSourceScale * scale);

			if (x < (oringalWidth - 50) * scale) {
				mNoteViewLeft = (int) (x - 20 * scale - mleft + 40 * scale + QPHighlightManager.width
						* mSourceScale * scale);
				mNoteViewRight = (int) (x - 20 * scale - mleft
						+ hlFunctionBarWidth + 45 * scale + QPHighlightManager.width
						* mSourceScale * scale);
			} else if ((deviceWidth - x) <= (oringalWidth - 50) * scale) {
				mNoteViewLeft = (int) (x - 30 * scale - mleft + QPHighlightManager.width
						* mSourceScale * scale);
				mNoteViewRight = (int) (x - 30 * scale - mleft
						+ hlFunctionBarWidth + 5 * scale + QPHighlightManager.width
						* mSourceScale * scale);
			}
		}
	}

	/**
	 * Lays out each overlay type after the base layout; other children keep the parent's
	 * placement.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		super.onLayout(changed, left, top, right, bottom);

		int width = right - left;
		int height = bottom - top;

		for (int i = 0; i < this.getChildCount(); i++) {

			View view = getChildAt(i);
			if (view instanceof HighlightView) {
				// Highlight overlays fill the whole page, since each one draws its own segment
				// inside.
				view.layout(0, 0, width, height);
			} else if (view instanceof NoteIconView) {

				float mLeft = 0f;
				float mTop = 0f;
				float h = 0f;

				String id = ((NoteIconView) view).id;

				// An icon whose id has no rectangles is not laid out again.
				if (selectRectList.containsKey(id)) {

					List<HighlightInfo> infos = selectRectList.get(id);

					if (infos.size() == 1) {
						mLeft = infos.get(0).getX() + infos.get(0).getWidth();
						mTop = infos.get(0).getY();
						h = infos.get(0).getHeight();
					} else if (infos.size() > 1) {
						mLeft = infos.get(infos.size() - 1).getX()
								+ infos.get(infos.size() - 1).getWidth();
						mTop = infos.get(infos.size() - 1).getY();
						h = infos.get(infos.size() - 1).getHeight();
					}

					// The icon is 15 px square, 10 units left of the last rectangle's right end
					// and at its mid-height; for x 100, width 50, y 200, height 20 and scale 2 it
					// spans 280..295 by 420..435.
					view.layout((int) ((mLeft - 10) * mSourceScale),
							(int) ((mTop + h / 2) * mSourceScale),
							(int) ((mLeft - 10) * mSourceScale) + 15,
							(int) ((mTop + h / 2) * mSourceScale) + 15);
				}

			} else if (view instanceof NoteViewGroup) {
				setPositionOfNoteView();

				view.layout(mNoteViewLeft, mNoteViewTop, mNoteViewRight,
						mNoteViewBottom);
			} else if (view instanceof FunctionBarGroup) {

				float mscale;

				if (((FunctionBarGroup) view).isLargeScreen) {
					// The bar's dimension scale is its actual width over a reference of 391 on
					// large screens or 229 otherwise.
					mscale = hlFunctionBarWidth / 391;
					setPositionOfBarView(391, ((FunctionBarGroup) view).left,
							mscale);
					view.layout(mNoteViewLeft, mNoteViewTop, mNoteViewRight,
							mNoteViewBottom);
				} else {
					mscale = hlFunctionBarWidth / 229;
					setPositionOfBarView(229, ((FunctionBarGroup) view).left,
							mscale);
					view.layout(mNoteViewLeft, mNoteViewTop, mNoteViewRight,
							mNoteViewBottom);
				}

			} else if (view instanceof MagnifierView) {

				float mscale;
				if (hlManager.isLargeScreen)
					mscale = hlFunctionBarWidth / 391;
				else
					mscale = hlFunctionBarWidth / 229;

				// The magnifier is 150 scaled units wide and sits 35 to 70 scaled units above the
				// finger, so the finger does not hide it.
				view.layout((int) (magnifierViewX - 75 * mscale),
						(int) (magnifierViewY - 70 * mscale),
						(int) (magnifierViewX + 75 * mscale),
						(int) (magnifierViewY - 35 * mscale));
			}
		}
	}

	/**
	 * Resets the added flag so that the next addHighlightInCurrentPage reloads the overlays.
	 */
	@Override
	protected void removeHighlightInCurrentPage() {
		// remove all the highlight in currentPage
		isHighlightAdded = false;

		// Removes highlight, note icon, note editor and bar views, starting the scan again after
		// each removal; magnifier views and the id maps are left as they are.
		for (int i = 0; i < this.getChildCount(); i++) {

			View view = this.getChildAt(i);
			if (view instanceof HighlightView) {
				this.removeView(view);
				removeHighlightInCurrentPage();
			} else if (view instanceof NoteIconView) {
				this.removeView(view);
				removeHighlightInCurrentPage();
			} else if (view instanceof NoteViewGroup) {
				this.removeView(view);
				removeHighlightInCurrentPage();
			} else if (view instanceof FunctionBarGroup) {
				this.removeView(view);
				removeHighlightInCurrentPage();
			}
		}
	}

}
