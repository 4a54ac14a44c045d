/*
 * Handles highlight interaction on a PDF page view: it hit-tests touches against stored highlight
 * rectangles and per-character coordinates, builds one rectangle per text line for a selection,
 * and shows a function bar with color, delete, note and copy buttons plus note editors. The page
 * view's coordList holds string arrays of x, y, width, height and an optional fifth character
 * field, and most methods read it. isTochPonitHasView picks the current highlight by setting
 * highlightUUID, the note and the color, and the button listener then acts on that key.
 * drawMultiLines records startCoordIndex and endCoordIndex, which the magnifier methods read.
 * initFunctionView must run before changeButtonIcon, because it assigns the button fields that
 * method uses.
 */
package com.zallato.reader.view.book.highlight;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallato.reader.R;
import com.zallato.reader.infrastructure.ModelManager;
import com.zallato.reader.model.library.core.HighlightInfo;
import com.zallato.reader.view.book.QPPDFPageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance per page view. It holds the selected highlight's key and color and the current
 * function bar, which is replaced by a new bar each time one is shown.
 */
public class QPHighlightManager {

	/**
	 * Color ids 0 to 4 are turned into color strings by HighlightColor.getColorByTag, and the
	 * listener cases and icon methods match on these same ids.
	 */
	public static final int COLOR_RED = 0;
	private static final int COLOR_BLUE = 1;
	private static final int COLOR_GREEN = 2;
	private static final int COLOR_YELLOW = 3;
	private static final int COLOR_PURPLE = 4;

	/**
	 * Static, so the done button dismisses whichever popup was assigned last, across all
	 * instances.
	 */
	public static PopupWindow noteView;
	private QPPDFPageView mPageView; // Container
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Key of the highlight being acted on. It is used as the key into selectRectList,
	 * selectContentList and selectHighlighsNote, and as the id of the page's HighlightView and
	 * NoteIconView children.
	 */
	public String highlightUUID = "";
	private Handler delayHandler;
	public FunctionBarGroup barGroup;
	private ImageButton setRed, setBlue, setGreen, setYellow, setPurple,
			deleteHL, addNote, copyBtn, setColors;
	/**
	 * defaultColorId and defaultColor are kept as a pair: each color click sets both, and
	 * setDefaultColor reads the string from a view and derives the id from it.
	 */
	public int defaultColorId;
	public String defaultColor;

	/**
	 * Static and shared by every instance. Set by initWidthHeight and isTochPointHasText, and
	 * height also by isTochPonitHasView.
	 */
	public static float width = 40; // the latest drawHL width
	public static float height = 40; // the latest drawHL height
	/**
	 * Both indexes are set in drawMultiLines through getIndexInArray, and they choose the text
	 * window that the magnifier shows.
	 */
	public int startCoordIndex = 0; // next view's start in coordlist
	public int endCoordIndex = 0; // next view's end in coordlist
	public MagnifierView magnifierView;
	public NoteIconView noteIcon;
	public NoteView mNoteView;

	public boolean isLargeScreen = false;
	private View noteViewOfPhone;
	public TextView magnifierText;
	public ImageView magnifierImage;
	public NoteViewGroup noteViewGroup;
	/**
	 * Child index found by isHaveNoteIcon. It is only meaningful right after that call returns
	 * true, since adding or removing children shifts indexes.
	 */
	public int needDelNoteIconIndex = 0;

	private TextView addTime;
	private Button doneBtn;
	private TextView selectContent;
	private LinedEditText noteContent;
	private Runnable runnable;
	public LinedEditText noteText;
	
	/**
	 * One listener serves every bar button, and the large-screen and phone ids of a color share a
	 * case. Each color case stores the id and the color string first, because changeColor and the
	 * icon methods read the fields rather than taking the color as input.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.hl_button_red:
			case R.id.hl_button_red_phone:
				defaultColorId = QPHighlightManager.COLOR_RED;
				defaultColor = HighlightColor.getColorByTag(COLOR_RED);
				changeColor();
				changeButtonIcon(defaultColorId);
				setColorBarIcon(defaultColorId);
				break;
			case R.id.hl_button_blue:
			case R.id.hl_button_blue_phone:
				defaultColorId = QPHighlightManager.COLOR_BLUE;
				defaultColor = HighlightColor.getColorByTag(COLOR_BLUE);
				changeColor();
				changeButtonIcon(defaultColorId);
				setColorBarIcon(defaultColorId);
				break;
			case R.id.hl_button_green:
			case R.id.hl_button_green_phone:
				defaultColorId = QPHighlightManager.COLOR_GREEN;
				defaultColor = HighlightColor.getColorByTag(COLOR_GREEN);
				changeColor();
				changeButtonIcon(defaultColorId);
				setColorBarIcon(defaultColorId);
				break;
			case R.id.hl_button_yellow:
			case R.id.hl_button_yellow_phone:
				defaultColorId = QPHighlightManager.COLOR_YELLOW;
				defaultColor = HighlightColor.getColorByTag(COLOR_YELLOW);
				changeColor();
				changeButtonIcon(defaultColorId);
				setColorBarIcon(defaultColorId);
				break;
			case R.id.hl_button_purple:
			case R.id.hl_button_purple_phone:
				defaultColorId = QPHighlightManager.COLOR_PURPLE;
				defaultColor = HighlightColor.getColorByTag(COLOR_PURPLE);
				changeColor();
				changeButtonIcon(defaultColorId);
				setColorBarIcon(defaultColorId);
				break;
			// A highlight with a non-empty note asks for confirmation first. One without a note
			// loses its views, its rectangles and its stored record at once.
			case R.id.hl_button_cancle:
				if (mPageView.mNote != null && !mPageView.mNote.equals("")) {
					showDialog();
				} else {
					if (mPageView.selectRectList != null
							&& mPageView.selectRectList.get(highlightUUID) != null) {
						mPageView.removeViewById(highlightUUID);
						mPageView.selectRectList.remove(highlightUUID);
					}
					mPageView.removeBarViewOnDown();
					// kept as deleted until the server has been told
					ModelManager.getInstance().updateDeleteHighlight(highlightUUID);
					mPageView.updateTOCList();
				}
				// Runs on both branches, so on the note branch the icons are refreshed while the
				// dialog is still open.
				changeButtonIcon(defaultColorId);
				break;
			case R.id.hl_button_note:
				// The bar is removed before the editor opens. Large screens get an in-page
				// NoteViewGroup, and phones get a full-screen popup.
				mPageView.removeBarViewOnDown();
				if (isLargeScreen) {
					initNoteView();
				} else {
					showNoteViewWithAnimation();
				}
				break;
			case R.id.hl_button_colors:
				mPageView.removeBarViewOnDown();
				initColorBarOnPhone();
				break;
			case R.id.hl_button_copy:
				// Text stored for this highlight takes priority. Otherwise the page's current
				// selection text is copied unchanged.
				if (mPageView.selectContentList.containsKey(highlightUUID)) {
					mPageView.currentSelectText = mPageView.selectContentList
							.get(highlightUUID);
				}
				copy(mPageView.currentSelectText, context);
				mPageView.removeBarViewOnDown();
				break;
			}
		}
	};

	/**
	 * The bar built here is never added to the page. It only supplies isLargeScreen, and
	 * initFunctionView builds the bar that is shown. The default color starts as red.
	 */
	public QPHighlightManager(Context context, QPPDFPageView pageView) {
		this.context = context;
		this.mPageView = pageView;
		inflater = LayoutInflater.from(context);
		defaultColorId = COLOR_RED;
		defaultColor = HighlightColor.getColorByTag(defaultColorId);
		barGroup = new FunctionBarGroup(context, FunctionBarGroup.BAR_VIEW,
				new float[] { pageView.noteViewX, pageView.noteViewY });
		isLargeScreen = barGroup.isLargeScreen;
	}

	/**
	 * Init width & height from the first coordinate of the page
	 */
	public void initWidthHeight() {
		if (mPageView.coordList != null && mPageView.coordList.size() > 0) {
			// Index 3 of a coordinate is its height and index 2 its width. A null or empty list
			// leaves the previous static values in place.
			QPHighlightManager.height = Float.valueOf(mPageView.coordList
					.get(0)[3]);
			QPHighlightManager.width = Float.valueOf(mPageView.coordList
					.get(0)[2]);
		}
	}

	/**
	 * init the magnifierview when long touch point has text
	 */
	public void initMagnifierView() {
		// Scale is hlFunctionBarWidth over 391 on large screens and over 229 on phones, so a bar
		// width of 458 on a phone gives 2.
		float mscale = 0.0f;
		if (isLargeScreen) {
			mscale = QPPDFPageView.hlFunctionBarWidth / 391;
		} else {
			mscale = QPPDFPageView.hlFunctionBarWidth / 229;
		}
		// Clamps the end so the nine-entry window from endCoordIndex minus 8 to endCoordIndex
		// stays inside the list. With 100 coordinates, 95 becomes 91 (window 83 to 91) and 3
		// becomes 8 (window 0 to 8). The clamped value is written back to the field. In a short
		// list the window can start below zero, and getText then returns an empty string.
		if (endCoordIndex >= mPageView.coordList.size() - 9) {
			endCoordIndex = mPageView.coordList.size() - 9;
		} else if (endCoordIndex <= 8) {
			endCoordIndex = 8;
		}
		magnifierView = new MagnifierView(context, getText(
				endCoordIndex - 8, endCoordIndex), mscale);
		mPageView.addView(magnifierView);
	}

	/**
	 * change the magnifier content when move highlight left or right
	 */
	public void updateMagnifierView(boolean isResverseFlipping) {
		// The old magnifier is removed first so only one is on the page. Here the clamp works on a
		// local copy, so startCoordIndex and endCoordIndex keep their values.
		mPageView.removeMagnifierViewOnDown();
		int index = 0;
		// Reverse flipping means the start handle is moving, so the window ends at the selection's
		// first character instead of its last.
		if (isResverseFlipping) {
			index = startCoordIndex;
		} else {
			index = endCoordIndex;
		}
		float mscale = 0.0f;
		if (isLargeScreen) {
			mscale = QPPDFPageView.hlFunctionBarWidth / 391;
		} else {
			mscale = QPPDFPageView.hlFunctionBarWidth / 229;
		}
		if (index >= mPageView.coordList.size() - 9) {
			index = mPageView.coordList.size() - 9;
		} else if (index <= 8) {
			index = 8;
		}
		magnifierView = new MagnifierView(context, getText(
				index - 8, index), mscale);
		mPageView.addView(magnifierView);
	}

	/**
	 * Init the highlight function bar and its buttons
	 */
	public void initFunctionView() {
		// Keeps the bar anchor at least 50 px from the right edge: with deviceWidth 1080, a
		// noteViewX of 1050 becomes 1030.
		if (QPPDFPageView.deviceWidth - mPageView.noteViewX < 50) {
			mPageView.noteViewX = QPPDFPageView.deviceWidth - 50;
		}
		barGroup = new FunctionBarGroup(context, FunctionBarGroup.BAR_VIEW,
				new float[] { mPageView.noteViewX, mPageView.noteViewY });
		mPageView.addView(barGroup);
		isLargeScreen = barGroup.isLargeScreen;
		// The large-screen layout has five color buttons, and the phone layout has a single colors
		// button that opens a second bar. So setRed to setPurple stay unassigned here on phones
		// until initColorBarOnPhone runs.
		if (isLargeScreen) {
			setRed = (ImageButton) barGroup
					.findViewById(R.id.hl_button_red);
			setBlue = (ImageButton) barGroup
					.findViewById(R.id.hl_button_blue);
			setGreen = (ImageButton) barGroup
					.findViewById(R.id.hl_button_green);
			setYellow = (ImageButton) barGroup
					.findViewById(R.id.hl_button_yellow);
			setPurple = (ImageButton) barGroup
					.findViewById(R.id.hl_button_purple);
			setRed.setOnClickListener(listener);
			setBlue.setOnClickListener(listener);
			setGreen.setOnClickListener(listener);
			setYellow.setOnClickListener(listener);
			setPurple.setOnClickListener(listener);
		} else {
			setColors = (ImageButton) barGroup
					.findViewById(R.id.hl_button_colors);
			setColors.setOnClickListener(listener);
		}
		deleteHL = (ImageButton) barGroup
				.findViewById(R.id.hl_button_cancle);
		addNote = (ImageButton) barGroup
				.findViewById(R.id.hl_button_note);
		copyBtn = (ImageButton) barGroup
				.findViewById(R.id.hl_button_copy);
		deleteHL.setOnClickListener(listener);
		addNote.setOnClickListener(listener);
		copyBtn.setOnClickListener(listener);
		// The bar hides itself after three seconds unless a later action restarts the countdown.
		removeBarViewAfterTime();
	}

	private void removeBarViewAfterTime() {
		// Cancels the pending hide before posting a new one, so only the latest three-second
		// countdown fires. Each color change and each bar display starts it again.
		if (delayHandler != null && runnable != null) {
			delayHandler.removeCallbacks(runnable);
		}
		delayHandler = new Handler();
		runnable = new Runnable() {
			@Override
			public void run() {
				mPageView.removeBarViewOnDown();
			}
		};
		delayHandler.postDelayed(runnable, 3000);
	}

	public void initNoteView() { // init small note,when click one highlighted
		// Horizontal offset of the note box: 150 when the anchor is more than 190 px from both
		// edges, the anchor x itself near the left edge, and otherwise 340 minus the distance to
		// the right edge. With deviceWidth 1080 and x 1000 that is 340 - 80 = 260, and with x 100
		// it is 100.
		int left;
		if (mPageView.noteViewX > 190
				&& mPageView.noteViewX < QPPDFPageView.deviceWidth - 190){
			left = 150;
		}else if (mPageView.noteViewX < 190){
			left = (int)mPageView.noteViewX;
		}else{
			left = 340 - (int)(QPPDFPageView.deviceWidth - mPageView.noteViewX);
		}
		// The same 50 px clamp as the bar, applied after left is computed, so left uses the
		// unclamped x.
		if (QPPDFPageView.deviceWidth - mPageView.noteViewX < 50) {
			mPageView.noteViewX = QPPDFPageView.deviceWidth - 50;
		}
		noteViewGroup = new NoteViewGroup(context, left, mPageView.mNote,
				new int[] { (int) mPageView.noteViewX, (int) mPageView.noteViewY },
				defaultColorId);
		mPageView.addView(noteViewGroup);
		openKeyboard();
	}

	/**
	 * Scans the children for the NoteIconView whose id matches highlightUUID, stops at the first
	 * match and records its index for removal.
	 */
	public boolean isHaveNoteIcon() {
		boolean isHaveView = false;
		for (int i = 0; i < mPageView.getChildCount(); i++) {
			View view = mPageView.getChildAt(i);
			if (view instanceof NoteIconView) {
				if (((NoteIconView) view).id != null && ((NoteIconView) view).id.equals(highlightUUID)) {
					needDelNoteIconIndex = i;
					isHaveView = true;
					break;
				}
			}
		}
		return isHaveView;
	}

	/**
	 * open the keyBoard
	 */
	public void openKeyboard() { // Open the keyboard when adding annotations
		// Waits 500 ms on a Timer thread so the note view can take focus first. toggleSoftInput
		// flips the keyboard state rather than forcing it open.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	/**
	 * Builds the phone note popup. It loads the current note with the cursor at the end, shows the
	 * current time and shows the selected text on the highlight color.
	 */
	private void showNoteViewWithAnimation() { // on Phone //init note
		noteViewOfPhone = inflater.inflate(R.layout.note_view_phone, null);
		addTime = (TextView) noteViewOfPhone
				.findViewById(R.id.hl_add_note_time);
		doneBtn = (Button) noteViewOfPhone
				.findViewById(R.id.hl_note_done_btn);
		selectContent = (TextView) noteViewOfPhone
				.findViewById(R.id.hl_select_content);
		noteContent = (LinedEditText) noteViewOfPhone
				.findViewById(R.id.hl_note_view_text);
		noteContent.setText(mPageView.mNote);
		Spannable spanText = noteContent.getText();
		Selection.setSelection(spanText, spanText.length());
		addTime.setText(getSysTime());
		selectContent.setText(mPageView.currentSelectText);
		// defaultColor is expected as "r,g,b", for example "255,0,0" for red. A string without a
		// comma falls back to white.
		String[] colors = new String[] { "255", "255", "255" };
		if (defaultColor.contains(",")) {
			colors = defaultColor.split(",");
		}
		selectContent.setBackgroundColor(Color.rgb(
				Integer.valueOf(colors[0]), Integer.valueOf(colors[1]),
				Integer.valueOf(colors[2])));
		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input that is empty after removing spaces clears the note and its icon. Any
				// other text is stored and gets an icon if none exists yet. Both paths store the
				// note under highlightUUID and save before the popup closes.
				if (noteContent.getText() != null
						&& !noteContent.getText().toString().trim()
								.replaceAll(" ", "").equals("")) {
					mPageView.mNote = noteContent.getText().toString();
					if (!isHaveNoteIcon()) {
						noteIcon = new NoteIconView(context, highlightUUID,
								context
										.getResources()
										.getDrawable(R.drawable.hl_noteicon));
						mPageView.addView(noteIcon);
					}
				} else {
					mPageView.mNote = "";
					if (isHaveNoteIcon()) {
						// Uses the index that the isHaveNoteIcon call just above recorded.
						mPageView.removeViewAt(needDelNoteIconIndex);
					}
				}
				mPageView.selectHighlighsNote.put(highlightUUID,
						mPageView.mNote);
				mPageView.saveOrUpdateHighlightInDatabase();
				noteView.dismiss();
			}
		});
		noteView = new PopupWindow(noteViewOfPhone, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		noteView.setOutsideTouchable(true);
		noteView.setFocusable(true);
		noteView.setAnimationStyle(R.style.AnimationPreview);
		noteView.showAtLocation(mPageView, Gravity.NO_GRAVITY, 0, 0);
		openKeyboard();
	}

	/**
	 * Get sysTime of the phone
	 */
	@SuppressLint("SimpleDateFormat")
	public String getSysTime() { // Get sysTime of the phone
		// The pattern keeps its extra spaces, so they appear in the displayed time.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd   HH:mm:ss  ");
		Date curDate = new Date(System.currentTimeMillis());
		String time = formatter.format(curDate);
		return time;
	}

	/**
	 * Delete warning
	 */
	private void showDialog() {
		// Confirmation shown only when a noted highlight is being deleted. The positive button
		// repeats the direct delete path, and cancel only closes the dialog.
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.warning);
		alert.setMessage(R.string.hl_warning_msg);
		alert.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The confirmed path also drops the highlight's text from
						// selectContentList.
						if (mPageView.selectRectList != null
								&& mPageView.selectRectList.get(highlightUUID) != null) {
							mPageView.removeViewById(highlightUUID);
							mPageView.selectRectList.remove(highlightUUID);
						}
						if (mPageView.selectContentList != null
								&& mPageView.selectContentList
										.containsKey(highlightUUID)) {
							mPageView.selectContentList.remove(highlightUUID);
						}
						mPageView.removeBarViewOnDown();
						ModelManager.getInstance().updateDeleteHighlight(
								highlightUUID);
						mPageView.updateTOCList();
					}
				});
		alert.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alert.create().show();
	}

	/**
	 * change the button's icon,when the function bar shows
	 */
	public void changeButtonIcon(int defaultColorId) {
		// The chosen color's button gets its "_click" background, the others their plain one, and
		// the note button takes that color's note icon. On phones only the colors button and the
		// note button change. Ids outside 0 to 4 change nothing.
		if (isLargeScreen) {
			if (defaultColorId == COLOR_RED) {
				setRed.setBackgroundResource(R.drawable.hl_red_click);
				setBlue.setBackgroundResource(R.drawable.hl_blue);
				setGreen.setBackgroundResource(R.drawable.hl_green);
				setYellow.setBackgroundResource(R.drawable.hl_yellow);
				setPurple.setBackgroundResource(R.drawable.hl_purple);
				addNote.setBackgroundResource(R.drawable.hl_red_note);
			} else if (defaultColorId == COLOR_BLUE) {
				setRed.setBackgroundResource(R.drawable.hl_red);
				setBlue.setBackgroundResource(R.drawable.hl_blue_click);
				setGreen.setBackgroundResource(R.drawable.hl_green);
				setYellow.setBackgroundResource(R.drawable.hl_yellow);
				setPurple.setBackgroundResource(R.drawable.hl_purple);
				addNote.setBackgroundResource(R.drawable.hl_blue_note);
			} else if (defaultColorId == COLOR_GREEN) {
				setRed.setBackgroundResource(R.drawable.hl_red);
				setBlue.setBackgroundResource(R.drawable.hl_blue);
				setGreen.setBackgroundResource(R.drawable.hl_green_click);
				setYellow.setBackgroundResource(R.drawable.hl_yellow);
				setPurple.setBackgroundResource(R.drawable.hl_purple);
				addNote.setBackgroundResource(R.drawable.hl_green_note);
			} else if (defaultColorId == COLOR_YELLOW) {
				setRed.setBackgroundResource(R.drawable.hl_red);
				setBlue.setBackgroundResource(R.drawable.hl_blue);
				setGreen.setBackgroundResource(R.drawable.hl_green);
				setYellow.setBackgroundResource(R.drawable.hl_yellow_click);
				setPurple.setBackgroundResource(R.drawable.hl_purple);
				addNote.setBackgroundResource(R.drawable.hl_yellow_note);
			} else if (defaultColorId == COLOR_PURPLE) {
				setRed.setBackgroundResource(R.drawable.hl_red);
				setBlue.setBackgroundResource(R.drawable.hl_blue);
				setGreen.setBackgroundResource(R.drawable.hl_green);
				setYellow.setBackgroundResource(R.drawable.hl_yellow);
				setPurple.setBackgroundResource(R.drawable.hl_purple_click);
				addNote.setBackgroundResource(R.drawable.hl_purple_note);
			}
		} else {
			if (defaultColorId == COLOR_RED) {
				setColors.setBackgroundResource(R.drawable.hl_red_more_phone);
				addNote.setBackgroundResource(R.drawable.hl_red_note);
			} else if (defaultColorId == COLOR_BLUE) {
				setColors
						.setBackgroundResource(R.drawable.hl_blue_more_phone);
				addNote.setBackgroundResource(R.drawable.hl_blue_note);
			} else if (defaultColorId == COLOR_GREEN) {
				setColors
						.setBackgroundResource(R.drawable.hl_green_more_phone);
				addNote.setBackgroundResource(R.drawable.hl_green_note);
			} else if (defaultColorId == COLOR_YELLOW) {
				setColors
						.setBackgroundResource(R.drawable.hl_yellow_more_phone);
				addNote.setBackgroundResource(R.drawable.hl_yellow_note);
			} else if (defaultColorId == COLOR_PURPLE) {
				setColors
						.setBackgroundResource(R.drawable.hl_purple_more_phone);
				addNote.setBackgroundResource(R.drawable.hl_purple_note);
			}
		}
	}

	/**
	 * Replaces barGroup and the five color button fields with the phone color bar's buttons.
	 * addNote and setColors still point at the bar built by initFunctionView.
	 */
	private void initColorBarOnPhone() { // Click the more button on the Phone
		barGroup = new FunctionBarGroup(context, FunctionBarGroup.COLORS_BAR_VIEW,
				new float[] { mPageView.noteViewX, mPageView.noteViewY });
		mPageView.addView(barGroup);
		setRed = (ImageButton) barGroup
				.findViewById(R.id.hl_button_red_phone);
		setBlue = (ImageButton) barGroup
				.findViewById(R.id.hl_button_blue_phone);
		setGreen = (ImageButton) barGroup
				.findViewById(R.id.hl_button_green_phone);
		setYellow = (ImageButton) barGroup
				.findViewById(R.id.hl_button_yellow_phone);
		setPurple = (ImageButton) barGroup
				.findViewById(R.id.hl_button_purple_phone);
		setRed.setOnClickListener(listener);
		setBlue.setOnClickListener(listener);
		setGreen.setOnClickListener(listener);
		setYellow.setOnClickListener(listener);
		setPurple.setOnClickListener(listener);
		setColorBarIcon(defaultColorId);
		removeBarViewAfterTime();
	}

	/**
	 * Same drawing as the large-screen branch of changeButtonIcon. The only guard is barGroup, so
	 * the color buttons and addNote must already be assigned.
	 */
	private void setColorBarIcon(int defaultColorId) {
		if (barGroup != null) {
			if (defaultColorId == COLOR_RED) {
				setRed.setBackgroundResource(R.drawable.hl_red_click);
				setBlue.setBackgroundResource(R.drawable.hl_blue);
				setGreen.setBackgroundResource(R.drawable.hl_green);
				setYellow.setBackgroundResource(R.drawable.hl_yellow);
				setPurple.setBackgroundResource(R.drawable.hl_purple);
				addNote.setBackgroundResource(R.drawable.hl_red_note);
			} else if (defaultColorId == COLOR_BLUE) {
				setRed.setBackgroundResource(R.drawable.hl_red);
				setBlue.setBackgroundResource(R.drawable.hl_blue_click);
				setGreen.setBackgroundResource(R.drawable.hl_green);
				setYellow.setBackgroundResource(R.drawable.hl_yellow);
				setPurple.setBackgroundResource(R.drawable.hl_purple);
				addNote.setBackgroundResource(R.drawable.hl_blue_note);
			} else if (defaultColorId == COLOR_GREEN) {
				setRed.setBackgroundResource(R.drawable.hl_red);
				setBlue.setBackgroundResource(R.drawable.hl_blue);
				setGreen.setBackgroundResource(R.drawable.hl_green_click);
				setYellow.setBackgroundResource(R.drawable.hl_yellow);
				setPurple.setBackgroundResource(R.drawable.hl_purple);
				addNote.setBackgroundResource(R.drawable.hl_green_note);
			} else if (defaultColorId == COLOR_YELLOW) {
				setRed.setBackgroundResource(R.drawable.hl_red);
				setBlue.setBackgroundResource(R.drawable.hl_blue);
				setGreen.setBackgroundResource(R.drawable.hl_green);
				setYellow.setBackgroundResource(R.drawable.hl_yellow_click);
				setPurple.setBackgroundResource(R.drawable.hl_purple);
				addNote.setBackgroundResource(R.drawable.hl_yellow_note);
			} else if (defaultColorId == COLOR_PURPLE) {
				setRed.setBackgroundResource(R.drawable.hl_red);
				setBlue.setBackgroundResource(R.drawable.hl_blue);
				setGreen.setBackgroundResource(R.drawable.hl_green);
				setYellow.setBackgroundResource(R.drawable.hl_yellow);
				setPurple.setBackgroundResource(R.drawable.hl_purple_click);
				addNote.setBackgroundResource(R.drawable.hl_purple_note);
			}
		}
	}

	@SuppressWarnings("deprecation")
	public static void copy(String content, Context context) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
	}

	@SuppressWarnings("deprecation")
	public static String paste(Context context) { // 获取剪切板内容
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// An empty clipboard yields an empty string rather than null.
		return cmb.getText() == null ? "" : cmb.getText().toString().trim();
	}

	/**
	 * Recolors views only if the highlight has stored rectangles. The hide countdown restarts and
	 * the database save runs either way.
	 */
	public void changeColor() {
		if (mPageView.selectRectList != null
				&& mPageView.selectRectList.get(highlightUUID) != null) {
			changeViewsColor(highlightUUID);
		}
		removeBarViewAfterTime();
		mPageView.saveOrUpdateHighlightInDatabase();
	}

	/**
	 * A multi-line highlight is several HighlightView children sharing one id, so the loop
	 * recolors every match instead of stopping at the first. The stored color string and the paint
	 * both come from the current default color fields.
	 */
	public void changeViewsColor(String viewId) {
		if (mPageView != null){
			for (int i = 0; i < mPageView.getChildCount(); i++) {
				View view = mPageView.getChildAt(i);
				if (view instanceof HighlightView) {
					if (((HighlightView) view).id != null && ((HighlightView) view).id.equals(viewId)) {
						((HighlightView) view).color = HighlightColor.getColorByTag(defaultColorId);
						((HighlightView) view).setPaint(defaultColor);
						((HighlightView) view).invalidate();
					}
				}
			}
		}
	}

	/**
	 * Walks forward while the next coordinate has the same y and returns the last index on that
	 * line. With y 100 at indexes 5 to 9 and y 120 at 10, a call with 5 and 100 returns 9. A call
	 * on the last index returns it unchanged.
	 */
	public int getXMaxInLine(int index, float y) {
		int i = index;
		// stop at the last coordinate so that i + 1 stays inside the list
		for (; i < mPageView.coordList.size() - 1; i++) {
			float currentY = Float.valueOf(mPageView.coordList.get(i + 1)[1]);
			if (currentY != y) {
				break;
			}
		}
		return i;
	}

	public void setDefaultColor() {
		// The first matching view supplies the color and its id. If none matches, the previous
		// defaults stay.
		for (int i = 0; i < mPageView.getChildCount(); i++) {
			View view = mPageView.getChildAt(i);
			if (view instanceof HighlightView) {
				if (((HighlightView) view).id != null && ((HighlightView) view).id.equals(highlightUUID)) {
					defaultColor = ((HighlightView) view).color;
					defaultColorId = HighlightColor.getColorId(defaultColor);
					break;
				}
			}
		}
	}

	public boolean isTochPonitHasView(float x, float y) {
		if (mPageView.selectRectList != null
				&& mPageView.selectRectList.size() > 0) {
			// Touch points are divided by the page scale so they can be compared with the
			// page-space rectangles.
			float sx = x / QPPDFPageView.scale;
			float sy = y / QPPDFPageView.scale;
			Iterator<Map.Entry<String, List<HighlightInfo>>> iter = mPageView.selectRectList
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, List<HighlightInfo>> entry = iter.next();
				List<HighlightInfo> viewRectsList = entry.getValue();
				// A single-rectangle highlight needs the point inside its box. A multi-line one
				// only checks that y lies between the tops of its first and last lines, ignoring
				// x, so with lines at y 100 and 140 a touch at y 120 hits anywhere across the
				// page. The first entry in map order that matches wins.
				if (viewRectsList.size() == 1) {
					HighlightInfo info = viewRectsList.get(0);
					if ((sx >= info.getX() && sx <= (info.getX() + info.getWidth()))
							&& (sy >= info.getY() && sy <= (info.getY() + info.getHeight()))) {
						// On a hit the key, note and color become current, and the bar anchors at
						// the rectangle's top-left.
						highlightUUID = entry.getKey().toString();
						setCurrentNote();
						setDefaultColor();
						mPageView.noteViewX = info.getX();
						mPageView.noteViewY = info.getY();
						height = info.getHeight();
						return true;
					}
				}
				if (viewRectsList.size() > 1) {
					HighlightInfo startRect = viewRectsList.get(0);
					HighlightInfo endRect = viewRectsList.get(viewRectsList.size() - 1);
					if (sy >= startRect.getY() && sy <= endRect.getY()) {
						highlightUUID = entry.getKey().toString();
						setCurrentNote();
						setDefaultColor();
						mPageView.noteViewX = startRect.getX();
						mPageView.noteViewY = startRect.getY();
						height = startRect.getHeight();
						return true;
					}
				}
			}
		}
		return false;
	}

	private void setCurrentNote() {
		// A highlight with no stored note gets an empty note, so the delete and note paths treat
		// it as unnoted.
		if (mPageView.selectHighlighsNote.containsKey(highlightUUID)) {
			mPageView.mNote = mPageView.selectHighlighsNote.get(highlightUUID);
		} else {
			mPageView.mNote = "";
		}
	}

	/**
	 * Joins the fifth field of each coordinate from start to end inclusive and skips entries
	 * without one. Any bound outside the list, or a null or empty list, gives an empty string.
	 */
	public String getText(int start, int end) {
		String text = "";
		if (mPageView.coordList != null
				&& mPageView.coordList.size() > 0
				&& start <= mPageView.coordList.size() - 1
				&& end <= mPageView.coordList.size() - 1
				&& start >= 0
				&& end >= 0) {
			for (int i = start; i <= end; i++) {
				if (mPageView.coordList.get(i).length == 5) {
					text += mPageView.coordList.get(i)[4];
				}
			}
		}
		return text;
	}

	/**
	 * viewRect holds start x, start y, end x and end y. Earlier views and rectangles for the id
	 * are removed first, so redrawing replaces the old highlight. Then one rectangle per line is
	 * added as a view and collected as a HighlightInfo for selectRectList.
	 */
	public void drawMultiLines(float[] viewRect, String viewId) {
		float[] tempArray;
		float x = 0, y = 0, w = 0, h = 0;
		boolean lastLine = false;
		List<float[]> tempRects = new ArrayList<float[]>();
		List<HighlightInfo> tempInfos = new ArrayList<HighlightInfo>();
		mPageView.removeViewById(viewId);
		if (mPageView.selectRectList != null
				&& mPageView.selectRectList.get(viewId) != null) {
			mPageView.selectRectList.remove(viewId);
		}
		if (mPageView.coordList != null && mPageView.coordList.size() > 0) {
			for (int i = 0; i < mPageView.coordList.size(); i++) {
				tempArray = new float[6];
				HighlightInfo info = new HighlightInfo();
				x = Float.valueOf(mPageView.coordList.get(i)[0]);
				y = Float.valueOf(mPageView.coordList.get(i)[1]);
				w = Float.valueOf(mPageView.coordList.get(i)[2]);
				h = Float.valueOf(mPageView.coordList.get(i)[3]);
				// The start line is found by an exact match on x and y. Its right edge is the last
				// coordinate on the line plus the start coordinate's width: with start x 50, width
				// 10 and the last x at 300, the edge is 310 and the stored width 260.
				if (x == viewRect[0] && y == viewRect[1]) {
					// Jumping i to the line's last coordinate lets the loop's increment land on
					// the first coordinate of the next line.
					i = getXMaxInLine(i, y); // 获取在同一行最的最大的X
					tempArray[0] = viewRect[0];
					tempArray[1] = viewRect[1];
					tempArray[2] = Float.valueOf(mPageView.coordList.get(i)[0]) + w;
					tempArray[3] = viewRect[1];
					tempArray[4] = w;
					tempArray[5] = h;
					info.setX(tempArray[0]);
					info.setY(tempArray[1]);
					info.setWidth(tempArray[2] - tempArray[0]);
					info.setHeight(h);
					tempInfos.add(info);
					tempRects.add(tempArray);
					startCoordIndex = mPageView.getIndexInArray(tempArray[0], tempArray[1]);
					mPageView.mAddView(tempArray, viewId);
				} else if (y > viewRect[1] && y < viewRect[3]) {
					tempArray[0] = x;
					tempArray[1] = y;
					i = getXMaxInLine(i, y); // 获取在同一行最的最大的X
					tempArray[2] = Float.valueOf(mPageView.coordList.get(i)[0]) + w;
					tempArray[3] = tempArray[1];
					tempArray[4] = w;
					tempArray[5] = h;
					tempRects.add(tempArray);
					info.setX(tempArray[0]);
					info.setY(tempArray[1]);
					info.setWidth(tempArray[2] - tempArray[0]);
					info.setHeight(h);
					tempInfos.add(info);
					mPageView.mAddView(tempArray, viewId);
				} else if (y == viewRect[3]) {
					tempArray[0] = x;
					tempArray[1] = y;
					tempArray[2] = viewRect[2] + w;
					tempArray[3] = viewRect[3];
					tempArray[4] = w;
					tempArray[5] = h;
					lastLine = true;
					tempRects.add(tempArray);
					info.setX(tempArray[0]);
					info.setY(tempArray[1]);
					info.setWidth(tempArray[2] - tempArray[0]);
					info.setHeight(h);
					tempInfos.add(info);
					mPageView.mAddView(tempArray, viewId);
					endCoordIndex = mPageView.getIndexInArray(tempArray[2], tempArray[1]);
				}
				if (lastLine) {
					break;
				}
			}
			// Stored even when no line matched, leaving an empty list under the id.
			mPageView.selectRectList.put(viewId, tempInfos);
		}
	}

	/**
	 * Counts the HighlightView children with this id, which is one per drawn line.
	 */
	public int getViewCountInParent(String viewId) {
		int total = 0;
		for (int i = 0; i < mPageView.getChildCount(); i++) {
			View view = mPageView.getChildAt(i);
			if (view instanceof HighlightView) {
				if (((HighlightView) view).id != null && ((HighlightView) view).id.equals(viewId)) {
					total++;
				}
			}
		}
		return total;
	}
	
	public boolean isTochPointHasText(boolean isUp, float scale) {
		float x = 0, y = 0, w = 0, h = 0;
		boolean returnFlag = false;
		if (mPageView.coordList != null && mPageView.coordList.size() > 0) {
			// Both points are scaled to page space with the static scale. isUp tests the end point
			// and otherwise the start point.
			float sx = mPageView.tochStartX / QPPDFPageView.scale;
			float sy = mPageView.tochStartY / QPPDFPageView.scale;
			float ex = mPageView.tochEndX / QPPDFPageView.scale;
			float ey = mPageView.tochEndY / QPPDFPageView.scale;
			for (int i = 0; i < mPageView.coordList.size(); i++) {
				x = Float.valueOf(mPageView.coordList.get(i)[0]);
				y = Float.valueOf(mPageView.coordList.get(i)[1]);
				w = Float.valueOf(mPageView.coordList.get(i)[2]);
				h = Float.valueOf(mPageView.coordList.get(i)[3]);
				if (isUp) {
					// The first coordinate containing the point wins. The point snaps to that
					// coordinate's top-left, and the static width and height take its size.
					if ((ex >= x && ex <= x + w) && (ey >= y && ey <= y + h)) {
						returnFlag = true;
						mPageView.tochEndX = x;
						mPageView.tochEndY = y;
						width = w;
						height = h;
						break;
					}
				} else {
					if ((sx >= x && sx <= x + w) && (sy >= y && sy <= y + h)) {
						returnFlag = true;
						mPageView.tochStartX = x;
						mPageView.tochStartY = y;
						width = w;
						height = h;
						break;
					}
				}
			}
		}
		return returnFlag;
	}
}
