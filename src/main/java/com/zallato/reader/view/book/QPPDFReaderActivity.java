/*
 * Opens one book and lets the user page through it. In an AsyncTask, the background step reads the
 * saved local page, passes content.qpsd through NativeAgent.calcPlain and parses it into a
 * QPDocument, then opens a MuPDFCore for the PDF resource of the starting page. The main-thread
 * step reads the book metadata, builds a ReaderView with slide-in top and progress bars, and
 * starts worker threads that fetch bookmarks, highlights and reading progress from the server. The
 * workers report through communiteHandler, which reloads data from ModelManager and asks
 * pageHandler to refresh the bookmark button. Each settled page is saved as local progress, and
 * finish uploads progress, bookmarks and highlights before releasing page views and media.
 */
package com.zallato.reader.view.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import com.zallato.reader.R;
import com.zallato.reader.infrastructure.App;
import com.zallato.reader.infrastructure.DeviceInfo;
import com.zallato.reader.infrastructure.ModelManager;
import com.zallato.reader.infrastructure.crypto.NativeAgent;
import com.zallato.reader.infrastructure.service.CommunicationService;
import com.zallato.reader.infrastructure.service.ServiceException;
import com.zallato.reader.infrastructure.service.responses.FavoriteServiceResponse;
import com.zallato.reader.infrastructure.service.responses.HighlightServiceResponse;
import com.zallato.reader.infrastructure.service.responses.ReadingProgressServiceResponse;
import com.zallato.reader.model.User;
import com.zallato.reader.model.book.core.QPDocument;
import com.zallato.reader.model.book.core.QPPage;
import com.zallato.reader.model.book.core.QPPageCollection;
import com.zallato.reader.model.book.core.QPReference;
import com.zallato.reader.model.book.core.QPReferenceOption;
import com.zallato.reader.model.library.core.BookMetadata;
import com.zallato.reader.model.library.core.FavoriteInfo;
import com.zallato.reader.model.library.core.HighlightAxeList;
import com.zallato.reader.model.library.core.ReadingProgress;
import com.zallato.reader.util.QPConstants;
import com.zallato.reader.util.QPSingleton;
import com.zallato.reader.view.book.common.QPMediaPlayerManager;
import com.zallato.reader.view.book.toc.QPMainLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi", "UseSparseArrays", "HandlerLeak"})
public class QPPDFReaderActivity extends Activity {

    private final int TAP_PAGE_MARGIN = 5;
    // Opened in decodeContentFile for the starting page's resource; when that fails, it is taken
    // from the instance retained across a configuration change, and a null core after loading ends
    // in the open-failed dialog.
    private MuPDFCore core;
    private String mFileName;
    private ReaderView mDocView;
    private View mView;
    // Whether the top and progress bars are shown; showButtons and hideButtons test it so that
    // each runs its animation only once per change.
    private boolean mButtonsVisible;
    private enum LinkState {DEFAULT, HIGHLIGHT, INHIBIT};
    private LinkState mLinkState = LinkState.DEFAULT;
    private ViewSwitcher mTopBarSwitcher;
    private ToggleButton mBookmarkButton;
    private TextView mPageNumberView;
    private TextView mPageProgressTextView;
    private TableLayout pageProgress;
    private ImageButton mOutlineButton;
    private ImageButton mBackButton;
    private boolean mTopBarIsSearch;
    private AlertDialog.Builder mAlertBuilder;
    private SeekBar mPageSlider;
    // Slider steps per page, set in createUI; slider progress divided by it, rounded, gives the
    // zero-based page index.
    private int mPageSliderRes;
    private RelativeLayout parentLayout;
    private RelativeLayout rootLayout;
    private QPMainLayout toc;
    // Page views that have settled and not yet been released. finish releases them and sets the
    // list to null, and the view callbacks check for null so nothing is added afterwards.
    private ArrayList<PageView> currentShowPages = new ArrayList<PageView>();
    private int pageCounts;
    // One-based number of the page that settled last, set in onSettle from the view's zero-based
    // mCurrent.
    public int currentPageNum;
    private TextView mFilenameView;
    private ProgressBar loadingProgress;
    // Holds the 1-based page being read. It is filled from the local database before the document
    // is parsed, saved on every settle, uploaded in finish, and set to null once that upload ends.
    private ReadingProgress readingProgress;

    // Bookmarks keyed by 1-based page number; entries marked deleted stay in the map so that the
    // server sync can send the deletion.
    private SparseArray<FavoriteInfo> bookmarkList;
    private FavoriteServiceResponse bookmarkResponse;
    private List<HighlightAxeList> highlightList;
    private HighlightServiceResponse highlightResponse;
    private ReadingProgressServiceResponse readingProgressResponse;
    private BookMetadata metadata;
    private HashMap<Integer, String> pageData;
    private Thread bookmarkThread, highlightThread, pageNumThread;
    // Static so other classes can read it; set from the book metadata in setMetadata and left
    // unchanged when the metadata has no value.
    public static boolean isHighlightEnable = false;
    public int bookId;
    // -1 when no numeric account id is available; every sync method then skips the server and uses
    // only local data.
    public static int userId;
    public static int currentPageTop;
    public static int currentPageBottom;
    private QPDocument document;
    private QPPageCollection<QPPage> pages;
    private HashMap<String, MuPDFCore> cores;
    private QPSingleton singleton;
    // Space between pages handed to the ReaderView; setMetadata replaces the default of 10 with
    // widthBetweenPages when the book defines it.
    private int gap = 10;

    private AsyncTask<Integer, Integer, QPDocument> parseContentThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The shared singleton carries the window size, scale, document and core to other classes;
        // pageHandler is stored there so that code holding the singleton can post page messages to
        // this activity.
        singleton=QPSingleton.getSinglton();
        singleton.pageHandler=pageHandler;

        // -1 when the intent carries no book id.
        bookId = getIntent().getIntExtra("bookId", -1);
        QPConstants.getInstance().setBookId(bookId);
        Log.d("test","open book "+bookId);
        readingProgress = new ReadingProgress();
        // A missing or non-numeric account id both give -1, the value every sync method treats as
        // signed out.
        if (User.getInstance().getAccount_id() == null) {
            userId = -1;
        } else {
            try {
                userId = Integer.parseInt(User.getInstance().getAccount_id());
                Log.d("mytest", "onCreate....userId=" + userId);
            } catch (NumberFormatException e) {
                userId = -1;
            }
        }

        readingProgress.setAccountId(userId);
        readingProgress.setProductId(bookId);
        // Page 1 is the default until the local database read in doInBackground replaces it.
        readingProgress.setPageNumber(1);
        ModelManager.getInstance().addReadingProgress(readingProgress);

        setContentView(R.layout.main);

        parentLayout = (RelativeLayout) findViewById(R.id.root_layout);
        loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
        loadingProgress.setIndeterminate(true);
        loadingProgress.setBackgroundResource(R.drawable.busy);

        // The layout size is known only after the first layout pass, so the window size and scale
        // are stored from a one-shot global layout listener.
        ViewTreeObserver vto = parentLayout.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener l = new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                int width = parentLayout.getWidth();
                int height = parentLayout.getHeight();
                singleton.windowWidth = width;
                singleton.windowHeight = height;
                // The smaller of the width and height ratios against the fixed design size is
                // taken, so content scaled by it fits in both directions.
                singleton.scale = Math.min(width / QPConstants.IPAD_WIDTH, height / QPConstants.IPAD_HEIGHT);
                // Removing the listener makes it run once; later layouts do not change the stored
                // values.
                parentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        };
        vto.addOnGlobalLayoutListener(l);
        // The retained core is only readable until onResume, so it is taken here.
        final Object retained = getLastNonConfigurationInstance();
        parseContentThread = new AsyncTask<Integer, Integer, QPDocument>() {
            @Override
            protected void onPostExecute(QPDocument result) {
                // Reads the document field set in doInBackground, which is the same object as
                // result.
                pages = document.getPages();
                pageCounts = pages.size();
                mAlertBuilder = new AlertDialog.Builder(QPPDFReaderActivity.this);
                // Neither a freshly opened core nor a retained one was available; the dialog's
                // only button closes the activity.
                if (core == null) {
                    AlertDialog alert = mAlertBuilder.create();
                    alert.setTitle(R.string.open_failed);
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, "Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            QPPDFReaderActivity.this.finish();
                        }
                    });
                    alert.show();
                    return;
                }
                // Metadata must be read before createUI, which uses the gap, the page background
                // colour and the enabled features taken from it.
                setMetadata();
                // The UI is built before the server fetches start, because their handler messages
                // touch mDocView, the bookmark button and mAlertBuilder.
                createUI(savedInstanceState);
                // get bookmark and highlight list
                syncServerBookmarkListToLocal();
                syncServerHighlightListToLocal();
                // get reading progress
                getLastReadingPageNum(true);
            }

            @Override
            protected QPDocument doInBackground(Integer... params) {
                // The local page is read first because decodeContentFile uses it to choose which
                // PDF resource to open.
                getLastReadingPageNum(false);
                try {
                    decodeContentFile();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // The core stays null when the starting page's resource could not be opened, and
                // the one handed over by onRetainNonConfigurationInstance is used instead.
                if (core == null) {
                    core = (MuPDFCore) retained;
                }
                return document;
            }

        };
        // The argument is not read by the task.
        parseContentThread.execute(0);
        // The book's last-read time is updated half a second after opening, on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ModelManager.getInstance().updateBookLastReadTime(bookId);
            }
        }, 500);

    }

    // Interrupts the three fetch threads that are still running and drops the references; a thread
    // that has already posted its result message is not affected.
    private void killAllThread() {
        if (pageNumThread != null && pageNumThread.isAlive()) {
            pageNumThread.interrupt();
        }
        if (bookmarkThread != null && bookmarkThread.isAlive()) {
            bookmarkThread.interrupt();
        }
        if (highlightThread != null && highlightThread.isAlive()) {
            highlightThread.interrupt();
        }
        pageNumThread = null;
        bookmarkThread = null;
        highlightThread = null;
    }

    /**
     * local data upload to server
     *
     */
    private void syncLocalHighlightListToServer() {
        // Signed-out users upload nothing, and the in-memory list is only emptied.
        if (userId != -1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only highlights that ModelManager reports as not yet uploaded are sent.
                        highlightList = ModelManager.getInstance()
                                .getHighlightsNeedUpload(bookId, userId);
                        if (highlightList != null) {
                            // Error code "0" means success; then highlights that could not be
                            // synced are deleted locally and the sent ones are marked as uploaded.
                            // On another code the list is still cleared, so the local database
                            // alone keeps them for a later sync.
                            if ("0".equals(CommunicationService.syncHighlight(
                                    DeviceInfo.getDeviceId(), userId, bookId, highlightList).getErrorCode())) {// successful
                                // synchronous,
                                // delete those
                                // can't sync
                                // data
                                ModelManager.getInstance().deleteUnusedHighlight(bookId,
                                        userId);
                                ModelManager.getInstance().updateIsUploadHighlight(
                                        highlightList);
                                Log.i("QPPDFReaderActivity", "Highlight successful synchronization");
                            } else {
                                Log.i("QPPDFReaderActivity", "Highlight faile synchronization");
                            }
                            highlightList.clear();
                        }
                    } catch (ServiceException e) {
                        Log.e("QPPDFReaderActivity", "server didn't response");
                    }
                }
            }).start();
        } else {
            if (highlightList != null) {
                highlightList.clear();
            }
        }
    }

    /**
     * update from server
     */
    private void syncServerHighlightListToLocal() {
        // Server highlights are merged into the local database, then message 13 reloads the list
        // from it. Signed-out users skip the fetch and load local data at once. On
        // ServiceException the local data is loaded as it is.
        if (userId != -1) {
            highlightThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        highlightResponse = CommunicationService.getHighlightList(
                                DeviceInfo.getDeviceId(), userId, bookId);
                        // This local list shadows the highlightList field, which is not changed
                        // here; the main-thread handler reloads the field from the database.
                        List<HighlightAxeList> highlightList = highlightResponse.getHighlightList();
                        ModelManager.getInstance().syncHighlightListFromServer(highlightList,
                                bookId, userId);
                        communiteHandler.sendEmptyMessage(QPConstants.MSG_GET_HIGHLIGHT_LIST_SUCCESS);
                    } catch (ServiceException e) {
                        Log.e("QPPDFReaderActivity", "Server didn't response");
                        // A server failure posts the same message as success, so the local
                        // highlights are still loaded and shown.
                        communiteHandler.sendEmptyMessage(QPConstants.MSG_GET_HIGHLIGHT_LIST_SUCCESS);
                    }
                }
            });
            highlightThread.start();
        } else {
            communiteHandler.sendEmptyMessage(QPConstants.MSG_GET_HIGHLIGHT_LIST_SUCCESS);
        }

    }

    /**
     * local data sync
     */
    private void syncLocalBookmarkListToServer() {
        // The whole in-memory bookmark map, including entries marked for deletion, is sent in one
        // call. bookmarkList stays null until message 12 has loaded it or a bookmark is toggled,
        // so nothing is sent before that.
        if (userId != -1) {
            if (bookmarkList != null) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            List<FavoriteInfo> tempList = new ArrayList<FavoriteInfo>();
                            // A copy of the map values is sent, in key order, because the service
                            // takes a List.
                            for (int i = 0; i < bookmarkList.size(); i++) {
                                tempList.add(bookmarkList.valueAt(i));
                            }

                            // On error code "0", entries that could not be synced are removed from
                            // the local database; in every case except a ServiceException the
                            // in-memory map is cleared afterwards.
                            if ("0".equals(CommunicationService.syncFavorite(
                                    DeviceInfo.getDeviceId(), userId, bookId, tempList).getErrorCode())) {// successful
                                // synchronous,
                                // delete those
                                // can't sync
                                // data
                                ModelManager.getInstance().deleteUnusedFavoriteList(bookId,
                                        userId);
                                Log.i("QPPDFReaderActivity", "Bookmark successful synchronization");
                            } else {
                                Log.i("QPPDFReaderActivity", "Bookmark faile synchronization");
                            }
                            bookmarkList.clear();
                            tempList.clear();
                        } catch (ServiceException e) {
                            Log.e("QPPDFReaderActivity", "server didn't response");
                        }
                    }
                }).start();
            }
        } else if (bookmarkList != null) {
            bookmarkList.clear();
        }

    }

    /**
     * get from service
     */
    private void syncServerBookmarkListToLocal() {
        // A successful fetch sends 11, which forwards to 12, so the bookmark map is always loaded
        // from the local database after the server data is merged. Signed-out users, and a failed
        // fetch, go straight to 12.
        if (userId != -1) {
            bookmarkThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        bookmarkResponse = CommunicationService.getFavoriteList(
                                DeviceInfo.getDeviceId(), userId, bookId);
                        // This local list shadows the bookmarkList field; the field is only
                        // replaced on the main thread when the local database is read.
                        List<FavoriteInfo> bookmarkList = bookmarkResponse.getInfoList();
                        ModelManager.getInstance().syncFavoriteListFromServer(bookmarkList,
                                bookId, userId);
                        communiteHandler.sendEmptyMessage(QPConstants.MSG_GET_BOOKMARK_LIST_SUCCESS);
                    } catch (ServiceException e) {
                        Log.e("QPPDFReaderActivity", "Server didn't response");
                        // On a server failure the bookmarks are read straight from the local
                        // database without the server merge.
                        communiteHandler.sendEmptyMessage(QPConstants.MSG_GET_BOOKMARK_LIST_FROM_LOCAL_DB);
                    }
                }
            });
            bookmarkThread.start();
        } else {
            communiteHandler.sendEmptyMessage(QPConstants.MSG_GET_BOOKMARK_LIST_FROM_LOCAL_DB);
        }
    }

    /**
     * get last read reading point
     */
    private void getLastReadingPageNum(boolean isGetFromServer) {
        if (isGetFromServer) {// get from server
            if (userId != -1) {
                pageNumThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            readingProgressResponse = CommunicationService.getReadingProgress(
                                    DeviceInfo.getDeviceId(), userId, bookId);
                            communiteHandler.sendEmptyMessage(QPConstants.MSG_GET_LAST_PAGE_NUM_SUCCESS);
                        } catch (ServiceException e) {
                            Log.e("QPPDFReaderActivity", "Server didn't response");
                        }
                    }
                });
                pageNumThread.start();
            }
        } else {// get from local database
            ReadingProgress dbReadingProgress = ModelManager.getInstance().getReadingProgress(
                    readingProgress);
            if (dbReadingProgress != null) {
                // The values are copied into the existing readingProgress object instead of
                // replacing it, so every other holder of that object sees the stored page.
                readingProgress.setPageNumber(dbReadingProgress.getPageNumber());
                readingProgress.setCreateTime(dbReadingProgress.getCreateTime());
                readingProgress.setUpdateTime(dbReadingProgress.getUpdateTime());
            }
        }
    }

    /**
     * set last read reading point
     *
     */
    private void setLastReadingPageNum(boolean isSetToServer) {
        if (isSetToServer) {// set reading progress to server
            if (userId != -1) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The account, book and page are read from readingProgress inside the
                            // worker thread, so they are the values at the time the upload runs.
                            if ("0".equals(CommunicationService.uploadReadingProgress(
                                    DeviceInfo.getDeviceId(), readingProgress.getAccountId(),
                                    readingProgress.getProductId(),
                                    readingProgress.getPageNumber()).getErrorCode())) {
                                Log.i("QPPDFReaderActivity", "Reading progress successful synchronization");
                            } else {
                                Log.i("QPPDFReaderActivity", "Reading progress faile synchronization");
                            }
                        } catch (ServiceException e) {
                            Log.e("QPPDFReaderActivity", "Server didn't response");
                        }
                        // readingProgress is set to null once the upload finishes, so this is only
                        // called from finish(); later readers skip a null readingProgress.
                        readingProgress = null;
                    }
                }).start();
            }
        } else {// update or set reading progress to local database
            // Called on each page settle with readingProgress already updated to the settled page.
            ModelManager.getInstance().updateBookLastReadNumber(readingProgress);
        }
    }

    /**
     * set bookfolder metadata
     */
    private void setMetadata() {// load book's metadata
        try {
            metadata = ModelManager.getInstance().getMetadataById(bookId);
            if (metadata != null && metadata.getHighlightEnable() != null) {
                // Copies the book's setting into the static flag that other classes read.
                isHighlightEnable = metadata.getHighlightEnable();
            }
            if (metadata != null && metadata.getToc() != null && !metadata.getToc().isEmpty()) {
                JSONObject tocObj = new JSONObject(metadata.getToc());
                if (tocObj != null && tocObj.has("imageTOCEnabled")) {
                    // The value is turned into text before parsing, so both a JSON boolean true
                    // and the string "true" give true; anything else gives false.
                    metadata.setImageTOCEnabled(Boolean.parseBoolean(tocObj.get("imageTOCEnabled").toString()));
                }

                if (tocObj != null && tocObj.has("textTOCEnabled")) {
                    metadata.setTextTOCEnabled(Boolean.parseBoolean(tocObj.get("textTOCEnabled").toString()));
                }
            }
            if (metadata != null && metadata.getPageTurningEffect() != null && !metadata.getPageTurningEffect().isEmpty()) {
                JSONObject pageTurnEffectObj = new JSONObject(metadata.getPageTurningEffect());
                // Spacing and colour between pages are read only when animation is "0"; a number 0
                // also matches because it is compared as text.
                if (pageTurnEffectObj.has("animation") && pageTurnEffectObj.get("animation").toString().equals("0")) {
                    if (pageTurnEffectObj.has("description")) {
                        // The cast requires description to be a JSON object.
                        JSONObject descriptionObj = (JSONObject) pageTurnEffectObj.get("description");
                        if (descriptionObj.has("colorBetweenPages")) {
                            metadata.setColorBetweenPages(descriptionObj.get("colorBetweenPages").toString());
                        }
                        if (descriptionObj.has("alphaBetweenPages")) {
                            metadata.setAlphaBetweenPages(descriptionObj.get("alphaBetweenPages").toString());
                        }
                        if (descriptionObj.has("widthBetweenPages")) {
                            metadata.setWidthBetweenPages(descriptionObj.get("widthBetweenPages").toString());
                            // widthBetweenPages must be an integer string; for example
                            // "description": {"widthBetweenPages": "20"} makes the gap between
                            // pages 20.
                            gap = Integer.valueOf(metadata.getWidthBetweenPages());
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void createUI(Bundle savedInstanceState) {
        // ReaderView subclass whose callbacks tie gestures, page changes and page life-cycle
        // events to this activity's bars, progress and highlights.
        mDocView = new ReaderView(this,gap) {
            private boolean showButtonsDisabled;

            public boolean onSingleTapUp(MotionEvent e) {
                // The page view gets the tap first, for its audio, video and link areas; when it
                // handles it, the bars are not toggled and the page does not change.
                if (((QPPDFPageView) getDisplayedView()).onSingleTapUp(e)) {// page tap(audio, video, link etc)
                    return super.onSingleTapUp(e);
                }

                // The outer fifths turn pages. On a view 1000 pixels wide, a tap at x below 200
                // goes back, above 800 goes forward, and anything between toggles the bars.
                if (e.getX() < super.getWidth() / 5) {
                    super.moveToPrevious();
                } else if (e.getX() > super.getWidth() * 4 / 5) {
                    super.moveToNext();
                } else if (!showButtonsDisabled) {
                    int linkPage = -1;
                    if (mLinkState != LinkState.INHIBIT) {
                        QPPDFPageView pageView = (QPPDFPageView) mDocView
                                .getDisplayedView();
                    }

                    if (linkPage != -1)
                        mDocView.setDisplayedViewIndex(linkPage);
                    else {
                        if (!mButtonsVisible) {
                            showButtons();
                        } else {
                            hideButtons();
                        }
                    }
                }
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                // Any scroll hides the bars unless a pinch has started since the last touch-down.
                if (!showButtonsDisabled)
                    hideButtons();

                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                // Disabled showing the buttons until next touch.
                showButtonsDisabled = true;
                return super.onScaleBegin(d);
            }

            public boolean onTouchEvent(MotionEvent event) {
                // Each new touch re-enables showing the bars after a pinch.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    showButtonsDisabled = false;

                return super.onTouchEvent(event);
            }

            @Override
            protected void onChildSetup(int i, View v) {
                // Search boxes are drawn only on the page that holds the current search result,
                // and every other page gets none.
                if (SearchTaskResult.get() != null
                        && SearchTaskResult.get().pageNumber == i)
                    ((PageView) v)
                            .setSearchBoxes(SearchTaskResult.get().searchBoxes);
                else
                    ((PageView) v).setSearchBoxes(null);
                ((PageView) v).setLinkHighlighting(mLinkState == LinkState.HIGHLIGHT);
            }

            @Override
            protected void onMoveToChild(int i) {
                if (mPageNumberView != null) {
                    // Labels are 1-based; for zero-based index 4 of 10 pages the text is "5/10"
                    // and the percentage is 5 * 100 / 10 = 50%, with integer division.
                    mPageNumberView.setText(String.format("%d/%d", i + 1,
                            pageCounts));
                }
                if (mPageProgressTextView != null) {
                    mPageProgressTextView.setText(String.format("%d%%", (i + 1)
                            * 100 / pageCounts));
                }
                // The slider range is in pageCounts - 1 steps of mPageSliderRes, so the page index
                // times the step size places the thumb on the page.
                mPageSlider.setMax((pageCounts - 1) * mPageSliderRes);
                mPageSlider.setProgress(i * mPageSliderRes);
                if (SearchTaskResult.get() != null
                        && SearchTaskResult.get().pageNumber != i) {
                    SearchTaskResult.set(null);
                    mDocView.resetupChildren();
                }
            }

            @Override
            public void popLastFirstPageAlert() {
                // Tells the user they reached the last page; the OK button has no listener and
                // only closes the dialog.
                AlertDialog alert = mAlertBuilder.create();
                alert.setMessage(getResources().getText(R.string.lastpage));
                alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getText(R.string.ok),
                        (DialogInterface.OnClickListener) null);
                alert.show();
            }

            @Override
            protected void onSettle(View v) {
                // When the layout has settled ask the page
                // to render
                // in HQ
                if (currentShowPages != null) {
                    currentPageNum = this.mCurrent + 1;
                    ((PageView) v).addHq();
                    if (!currentShowPages.contains(v)) {
                        currentShowPages.add(((PageView) v));
                    }
                    ((PageView) v).startOverlaysInCurrentPage();
                    ((QPPDFPageView) v).addHighlightInCurrentPage();
                    // Settling on the last page clears the flag that the ReaderView keeps for its
                    // first arrival there.
                    if (((PageView) v).mPageNumber == this.mAdapter.getCount() - 1) {
                        lastPageFirstTime = false;
                    }
                    // Settling ends a page turn, so the flag set through MSG_PAGE_FLIPPING is
                    // cleared.
                    pageFlipping = false;
                    try {
                        ((QPPDFPageView) v).decodeFile(bookId + "", currentPageNum);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // readingProgress is null after the upload at finish ends, and no local save
                    // is made then.
                    if (readingProgress != null) {
                        readingProgress.setPageNumber(this.getDisplayedViewIndex() + 1);
                        setLastReadingPageNum(false);
                    }
                    Log.d("test","on settle page "+(this.getDisplayedViewIndex() + 1));
                    // The bookmark button is refreshed through the handler, so its check state
                    // follows the settled page.
                    pageHandler.sendEmptyMessage(QPConstants.MSG_UPDATE_BUTTON_STATES);
                }
            }

            @Override
            protected void onUnsettle(View v) {
                // When something changes making the previous
                // settled view
                // no longer appropriate, tell the page to
                // remove HQ
                ((PageView) v).removeHq();
                ((PageView) v).resetOverlaysInCurrentPage();
            }

            @Override
            protected void onNotInUse(View v) {
                if (currentShowPages != null) {
                    ((QPPDFPageView) v).removeHighlightInCurrentPage();
                    ((PageView) v).releaseResources();
                    // Views no longer in use are released here, so finish() need not release them.
                    currentShowPages.remove(v);
                }
            }
        };

        rootLayout = new RelativeLayout(this);
        makeButtonsView();
        initTocLayout(rootLayout);
        parentLayout.addView(rootLayout);
        rootLayout.addView(mView);
        // Without colour or alpha in the metadata the area between pages is opaque black.
        if (metadata == null || metadata.getColorBetweenPages() == null || metadata.getAlphaBetweenPages() == null) {
            rootLayout.setBackgroundColor(Color.parseColor("#ff000000"));
        } else {
            // Colours are given as #RRGGBB; "#" becomes "#ff" to make the colour opaque, and the
            // alpha fraction then sets the transparency, so "#336699" with "0.5" gives the colour
            // at alpha 127.
            rootLayout.setBackgroundColor(Color.parseColor(metadata.getColorBetweenPages().toString().replace("#", "#ff")));
            rootLayout.getBackground().setAlpha((int) (Float.parseFloat(metadata.getAlphaBetweenPages().toString()) * 255));
        }
        // The adapter builds a page view for each QPPage and gets the TOC layout as well.
        mDocView.setAdapter(new QPPDFPageAdapter(this, pages, toc));
        // Stored page numbers are 1-based, while view indexes start at zero.
        mDocView.setDisplayedViewIndex(readingProgress.getPageNumber() - 1);
        // At least one step is used, so a one-page book does not divide by zero.
        int smax = Math.max(pageCounts - 1, 1);
        // The step is the rounded-up 10 / smax, doubled. For 3 pages, smax is 2 and the step (10 +
        // 1) / 2 * 2 = 10; for 50 pages, smax is 49 and the step (10 + 48) / 49 * 2 = 2.
        mPageSliderRes = ((10 + smax - 1) / smax) * 2;
        mPageSlider
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Releasing the slider restarts the auto-hide timer and hides the
                        // page-number label.
                        hidenHandler.postDelayed(hideButtonsRunnable, QPConstants.FUNCTIONBAR_HIDDEN_DURATION);
                        mPageNumberView.setVisibility(View.INVISIBLE);
                        // Adding half a step rounds to the nearest page: with a step of 10,
                        // progress 24 gives (24 + 5) / 10 = 2. The view is moved only when that
                        // differs from the shown page.
                        if ((seekBar.getProgress() + mPageSliderRes / 2)
                                / mPageSliderRes != mDocView
                                .getDisplayedViewIndex())
                            mDocView.setDisplayedViewIndex((seekBar
                                    .getProgress() + mPageSliderRes / 2)
                                    / mPageSliderRes);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // While the slider is dragged the bars must stay, so the pending hide is
                        // cancelled.
                        hidenHandler.removeCallbacks(hideButtonsRunnable);
                        mPageNumberView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // The label follows the thumb during the drag, rounded the same way as on
                        // release.
                        updatePageNumView((progress + mPageSliderRes / 2)
                                / mPageSliderRes);
                    }
                });

    }

    // Hands the core to the next instance across a configuration change and clears the field.
    // onCreate reads it back when its own core cannot be opened.
    public Object onRetainNonConfigurationInstance() {
        MuPDFCore mycore = core;
        core = null;
        return mycore;
    }

    void initTocLayout(RelativeLayout parent) {
        // The TOC gets the ReaderView so that it can move pages, which is why createUI builds
        // mDocView before calling this.
        toc = new QPMainLayout(QPPDFReaderActivity.this, mDocView, metadata, bookId);
        // The TOC is added to the root layout before the bars view, so the bars are drawn above
        // it.
        parent.addView(toc);
    }

    @Override
    protected void onPause() {
        // The displayed zero-based page index is stored in the activity's private preferences
        // under "page" plus the file name, only when a file name and a view exist.
        if (mFileName != null && mDocView != null) {
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("page" + mFileName, mDocView.getDisplayedViewIndex());
            edit.commit();
        }

        // pause background audio and video
        if (QPMediaPlayerManager.getMediaPlayer().playState != null &&
                QPMediaPlayerManager.getMediaPlayer().playState == QPMediaPlayerManager.MediaState.PLAYING) {
            if (QPMediaPlayerManager.getMediaPlayer().isVideo) {
                QPMediaPlayerManager.getMediaPlayer().pause();
            } else {
                if (!App.isKeepPlaying()) {
                    QPMediaPlayerManager.getMediaPlayer().mediaPlayer.pause();
                }
            }
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();// start resume audio + video
        // Audio paused in onPause resumes here: its play state was left PLAYING because only the
        // player itself was paused.
        if (!QPMediaPlayerManager.getMediaPlayer().isVideo) {
            if (!App.isKeepPlaying()) {
                if (QPMediaPlayerManager.getMediaPlayer().playState != null &&
                        QPMediaPlayerManager.getMediaPlayer().playState == QPMediaPlayerManager.MediaState.PLAYING) {
                    QPMediaPlayerManager.getMediaPlayer().mediaPlayer.start();
                }
            }
        } else {
            // Of videos, only a cover video in the PAUSE state resumes.
            if (QPMediaPlayerManager.getMediaPlayer().isCoverVideo) {
                if (QPMediaPlayerManager.getMediaPlayer().playState != null &&
                        QPMediaPlayerManager.getMediaPlayer().playState == QPMediaPlayerManager.MediaState.PAUSE) {
                    QPMediaPlayerManager.getMediaPlayer().play();
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // The bars slide in over 200 ms and are hidden again by hideButtonsRunnable after 5 seconds.
    // The timer is posted even when the bars are already showing, which pushes back the hide.
    void showButtons() {

        if (!mButtonsVisible) {
            mButtonsVisible = true;
            // Update page number text and slider
            int index = mDocView.getDisplayedViewIndex();
            updatePageNumView(index);
            mPageSlider.setMax((pageCounts - 1) * mPageSliderRes);
            mPageSlider.setProgress(index * mPageSliderRes);
            // The top bar slides down from one bar height above its place over 200 ms.
            Animation ba1 = new TranslateAnimation(0, 0, -mTopBarSwitcher.getHeight(), 0);
            ba1.setDuration(200);
            ba1.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    mTopBarSwitcher.setVisibility(View.VISIBLE);
                    if (metadata != null) {
                        // With bookmarks enabled both buttons show; otherwise the outline button
                        // shows when the text TOC or highlights are enabled, and neither shows
                        // when none of these is enabled.
                        if (metadata.getBookmarkEnable() != null && metadata.getBookmarkEnable()) {
                            mOutlineButton.setVisibility(View.VISIBLE);
                            mBookmarkButton.setVisibility(View.VISIBLE);
                        } else if (metadata.getTextTOCEnabled() != null && metadata.getTextTOCEnabled()) {
                            mOutlineButton.setVisibility(View.VISIBLE);
                        } else if (metadata.getHighlightEnable() != null && metadata.getHighlightEnable()) {
                            mOutlineButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mBookmarkButton.setVisibility(View.VISIBLE);
                        mOutlineButton.setVisibility(View.VISIBLE);
                    }
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                }
            });
            mTopBarSwitcher.startAnimation(ba1);
            // The progress bar slides up from below, only when the metadata enables it or there is
            // no metadata.
            if (metadata == null || metadata.getReadingProgressBarEnable()) {
                Animation ba2 = new TranslateAnimation(0, 0,
                        pageProgress.getHeight(), 0);
                ba2.setDuration(200);
                ba2.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                        pageProgress.setVisibility(View.VISIBLE);
                        mPageProgressTextView.setVisibility(View.VISIBLE);

                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                    }
                });
                pageProgress.startAnimation(ba2);
            }
        }
        hidenHandler.postDelayed(hideButtonsRunnable, QPConstants.FUNCTIONBAR_HIDDEN_DURATION);
    }

    // Main-thread handler that runs the delayed hide of the bars.
    Handler hidenHandler = new Handler();

    Runnable hideButtonsRunnable = new Runnable() {
        @Override
        public void run() {
            hideButtons();
        }
    };

    // Cancels the pending auto-hide before animating out, so hideButtonsRunnable will not run
    // hideButtons again.
    void hideButtons() {
        if (mButtonsVisible) {
            hidenHandler.removeCallbacks(hideButtonsRunnable);
            mButtonsVisible = false;
            Animation ba1 = new TranslateAnimation(0, 0, 0,
                    -mTopBarSwitcher.getHeight());
            ba1.setDuration(200);
            ba1.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationRepeat(Animation animation) {
                }

                // The bar is made invisible only when the slide ends, so it stays visible while
                // moving out.
                public void onAnimationEnd(Animation animation) {
                    mTopBarSwitcher.setVisibility(View.INVISIBLE);
                }

            });
            mTopBarSwitcher.startAnimation(ba1);
            if (metadata == null || metadata.getReadingProgressBarEnable()) {
                Animation ba2 = new TranslateAnimation(0, 0, 0,
                        pageProgress.getHeight());
                ba2.setDuration(200);
                ba2.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {

                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        pageProgress.setVisibility(View.INVISIBLE);
                    }

                });
                pageProgress.startAnimation(ba2);
            }
        }
    }

    void searchModeOff() {
        // Only acts while the search bar is shown; showPrevious turns the switcher back to the
        // normal top bar.
        if (mTopBarIsSearch) {
            mTopBarIsSearch = false;
            mTopBarSwitcher.showPrevious();
            SearchTaskResult.set(null);
            // Make the ReaderView act on the change to mSearchTaskResult
            // via overridden onChildSetup method.
            mDocView.resetupChildren();
        }
    }

    // Sets the label to the 1-based page over the page count and the integer percentage of pages
    // read.
    void updatePageNumView(int index) {
        if (mPageNumberView != null) {
            mPageNumberView.setText(String.format("%d/%d", index + 1,
                    pageCounts));
        }
        if (mPageProgressTextView != null) {
            mPageProgressTextView.setText(String.format("%d%%", (index + 1) * 100
                    / pageCounts));
        }

    }

    void makeButtonsView() {
        // The bars come from their own layout and are added to the root layout by createUI.
        mView = getLayoutInflater().inflate(R.layout.activity_book, null);
        RelativeLayout t = (RelativeLayout) mView.findViewById(R.id.topBar);
        // The top bar gets the shared listener; a tap on the bar itself matches no button branch
        // and only restarts the auto-hide timer.
        t.setOnClickListener(buttonListener);
        mFilenameView = (TextView) mView.findViewById(R.id.docNameText);
        mPageSlider = (SeekBar) mView.findViewById(R.id.pageSlider);
        mOutlineButton = (ImageButton) mView.findViewById(R.id.outlineButton);
        mTopBarSwitcher = (ViewSwitcher) mView.findViewById(R.id.switcher);
        mBookmarkButton = (ToggleButton) mView.findViewById(R.id.bookmarkButton);
        mBookmarkButton.setOnClickListener(buttonListener);
        mBackButton = (ImageButton) mView.findViewById(R.id.backButton);
        mPageProgressTextView = (TextView) mView.findViewById(R.id.pageProgressText);
        pageProgress = (TableLayout) mView.findViewById(R.id.pageProgress);
        mPageNumberView = (TextView) mView.findViewById(R.id.pageNumber);
        // All bar parts start hidden until showButtons runs; the page number ends invisible
        // because of the later call.
        mPageProgressTextView.setVisibility(View.GONE);
        pageProgress.setVisibility(View.GONE);
        mPageNumberView.setVisibility(View.GONE);
        mOutlineButton.setOnClickListener(buttonListener);
        mOutlineButton.setVisibility(View.GONE);
        mBackButton.setOnClickListener(buttonListener);
        mTopBarSwitcher.setVisibility(View.INVISIBLE);
        mPageNumberView.setVisibility(View.INVISIBLE);
    }

    // Every button click cancels the auto-hide timer and posts it again at the end, so the bars
    // stay for the full delay after each press.
    View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hidenHandler.removeCallbacks(hideButtonsRunnable);
            if (view == mOutlineButton) {
                toc.openToc();
                hideButtons();
            } else if (view == mBookmarkButton) {
                // Bookmarks are keyed by the 1-based page number.
                int pageNum = mDocView.getDisplayedViewIndex() + 1;
                // before message 12 has loaded the map, a toggle starts it; 12 then replaces it
                // with the map of the local database
                if (bookmarkList == null) {
                    bookmarkList = new SparseArray<FavoriteInfo>();
                }
                FavoriteInfo favorite = bookmarkList.get(pageNum);
                // After a click the toggle already holds its new state; an unchecked button marks
                // the page's bookmark as deleted with action type 2, and it stays in the map so
                // that the deletion is synced.
                if (!mBookmarkButton.isChecked()) {
                    if (favorite == null) {
                        // Unchecking a page that has no bookmark entry returns without saving
                        // anything.
                        return;
                    }
                    favorite.setActionType(2);
                    favorite.setDelete(true);
                } else {
                    if (favorite == null) {
                        // A new bookmark gets action type 1 and the save time in "yyyy-MM-dd
                        // HH:mm:ss" form.
                        favorite = new FavoriteInfo();
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        favorite.setSaveTime(df.format(new Date()));
                        favorite.setPageNumber(pageNum);
                        favorite.setActionType(1);
                        favorite.setDelete(false);
                        bookmarkList.append(pageNum, favorite);
                    } else {
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        favorite.setSaveTime(df.format(new Date()));
                        favorite.setPageNumber(pageNum);
                        // Bookmarking a page again whose entry exists gets action type 3 and a
                        // fresh save time; append with the same key replaces the entry.
                        favorite.setActionType(3);
                        favorite.setDelete(false);
                        bookmarkList.append(pageNum, favorite);
                    }
                }
                // Each change is written to the local database at once, and the TOC's bookmark
                // list is refreshed.
                ModelManager.getInstance().syncFavorite(favorite, bookId, userId);
                toc.updateTocBeforeOpen("bookmark");
            } else if (view == mBackButton) {
                QPPDFReaderActivity.this.finish();
            }
            hidenHandler.postDelayed(hideButtonsRunnable, QPConstants.FUNCTIONBAR_HIDDEN_DURATION);
        }
    };

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu key toggles the bars; showing them also leaves search mode.
        if (mButtonsVisible && !mTopBarIsSearch) {
            hideButtons();
        } else {
            showButtons();
            searchModeOff();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void decodeCoordFileNames() {
        // Collects the names of the files in the book's CoordFile folder into the singleton. A
        // missing folder leaves an empty list, since listFiles then returns null, and the order is
        // the one the file system gives.
        singleton.coodFileNames = new ArrayList<String>();
        File dir = new File(App.getBookDirctory() + bookId + "/" + "CoordFile");
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        for (int i = 0; i < files.length; i++) {
            // The folder is flat: a subfolder is skipped.
            if (!files[i].isDirectory()) {
                singleton.coodFileNames.add(files[i].getName());
            }
        }
        Log.d("mytest", "file count=" + singleton.coodFileNames.size());
    }

    private void decodeContentFile() throws FileNotFoundException {
        decodeCoordFileNames();
        // A file that cannot be read gives null from readFileToByteArray.
        byte[] cipher = readFileToByteArray(App.getBookDirctory() + bookId + "/" + "content.qpsd");
        InputStream is = new ByteArrayInputStream(NativeAgent.calcPlain(cipher));

        boolean getXML = false;
        if (getXML) {
            String fileName = App.getBookDirctory() + "book-" + bookId + ".xml";
            byte[] buffer = new byte[10240];
            OutputStream os;
            int length = 0;
            try {
                os = new FileOutputStream(fileName);
                while ((length = is.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                }
                os.close();
                is = new FileInputStream(fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException u) {
                u.printStackTrace();
            }
        }
        // The parsed document is stored in the singleton for other classes as well as in the
        // field.
        document = QPDocument.documentWithContentsOfLocalFile(is);
        singleton.doucument = document;
        QPPageCollection<QPPage> pages = document.getPages();
        if (pages != null) {
            int pageCount = pages.size();
            // The core opens only when the saved 1-based page lies within the book; otherwise core
            // stays null and loading falls back to the retained core.
            if (pageCount > 0 && readingProgress.getPageNumber() - 1 < pageCount) {
                QPPage page = pages.get(readingProgress.getPageNumber() - 1);
                String pdfResouceName = page.getContent().context.getResourceName();
                // The resource path is book folder, book id, the page's catalog and its resource
                // name.
                core = openFile(App.getBookDirctory() + bookId + "/" + page.getContent().context.getCatalog() + "/" + pdfResouceName);
                if (core == null) {
                    return;
                }
                core.resourceName = pdfResouceName;
                singleton.core = core;
                pageData = new HashMap<Integer, String>();
                // pageData maps the page number held in each page's first reference option to that
                // page's resource name.
                for (int i = 0; i < pageCount; i++) {
                    QPReference reference = pages.get(i).getContent();
                    String resourceName = reference.context.getResourceName();
                    QPReferenceOption option = reference.options.objects.get(0);
                    int mPageNumber = Integer.parseInt(option.getValue().toString());
                    // When the core has fewer pages than the book, the entry at index
                    // core.countPages() is shifted by that index: with a 10-page core in a 12-page
                    // book, page i = 10 with option value v is stored under v + 10.
                    if (core.countPages() < pageCount && i == core.countPages()) {
                        mPageNumber += i;
                    }
                    pageData.put(mPageNumber, resourceName);
                }
            }
        }
    }

    // Reads the whole file in 2048-byte chunks; a missing or unreadable file gives null, and both
    // streams are closed in every case.
    private static byte[] readFileToByteArray(String fileName) {
        FileInputStream in = null;
        ByteArrayOutputStream out = null;
        byte[] result = null;
        byte[] bytes = new byte[2048];
        try {
            in = new FileInputStream(fileName);
            out = new ByteArrayOutputStream();
            int numRead = 0;
            while ((numRead = in.read(bytes, 0, bytes.length)) > 0) {
                System.out.println("readFile bytes number: " + numRead);
                out.write(bytes, 0, numRead);
            }
            result = out.toByteArray();
        } catch (IOException e) {
            // a read failure yields null
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // Any exception from the MuPDFCore constructor gives null, which the caller treats as failure
    // to open.
    private MuPDFCore openFile(String path) {
        MuPDFCore mycore = null;
        System.out.println("Trying to open " + path);
        try {
            mycore = new MuPDFCore(path);
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }

        return mycore;
    }

    public MuPDFCore getCore() {
        return core;
    }

    public void setCore(MuPDFCore mcore) {
        core = mcore;
    }

    @Override
    public void finish() {

        // finish starts the uploads before the data they use is torn down. The reading progress
        // upload later sets readingProgress to null, so a settle event after this saves nothing.
        setLastReadingPageNum(true);
        syncLocalBookmarkListToServer();
        syncLocalHighlightListToServer();
        // Cancelling with true interrupts the loading task if it is still running, and its
        // onPostExecute does not run.
        if (parseContentThread != null) {
            parseContentThread.cancel(true);
            parseContentThread = null;
        }
        // Releases every settled page view still in use. Setting the list to null
        // stops later callbacks from adding to it.
        if (currentShowPages != null && currentShowPages.size() != 0) {
            for (PageView pv : currentShowPages) {
                pv.releaseResources();
            }
            currentShowPages.clear();
            currentShowPages = null;
        }
        // The singleton reference is dropped only after its page data is cleared.
        if (singleton != null && singleton.pageData != null) {
            singleton.pageData.clear();
        }
        singleton = null;
        // mDocView exists only once the UI has been built, so the media player is cleaned only
        // when a book was shown.
        if (mDocView != null )  {
            QPMediaPlayerManager.getMediaPlayer().cleanMediaPlayer();
        }
        // Fetch threads are stopped last, after the upload threads have started.
        killAllThread();
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The media manager is told the new orientation, so the player can switch between
        // landscape and portrait.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            QPMediaPlayerManager.getMediaPlayer().updateScreenStateFromMedia(QPMediaPlayerManager.ScreenState.LANDSCAPE);
        } else {
            QPMediaPlayerManager.getMediaPlayer().updateScreenStateFromMedia(QPMediaPlayerManager.ScreenState.PORTRAIT);
        }
    }

    // Created on the main thread, so the results that worker threads post run here and may touch
    // views safely.
    Handler communiteHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QPConstants.MSG_GET_LAST_PAGE_NUM_SUCCESS:
                    // Message 10 follows a successful server progress fetch. If the server page
                    // differs from the local one, the user is asked whether to jump there; the
                    // page is 1-based. Once the upload of finish() has dropped readingProgress,
                    // nothing is asked.
                    if (readingProgress != null && readingProgressResponse.getReadingProgressList().size() != 0) {
                        ReadingProgress serverReadingProgress = readingProgressResponse.getReadingProgressList().get(0);
                        final int lastReadingPageNum = serverReadingProgress.getPageNumber();
                        String title = getString(R.string.popup_page_jump);
                        // The prompt text takes the server page number as its format argument.
                        title = String.format(title, lastReadingPageNum);
                        // The prompt appears only when the server page differs from the local one;
                        // Cancel leaves the page as it is.
                        if (lastReadingPageNum != readingProgress.getPageNumber()) {
                            AlertDialog alert = mAlertBuilder.create();
                            alert.setMessage(title);
                            alert.setButton(AlertDialog.BUTTON_NEGATIVE,
                                    getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                        }
                                    });
                            alert.setButton(AlertDialog.BUTTON_POSITIVE,
                                    getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            mDocView.setDisplayedViewIndex(lastReadingPageNum - 1);
                                        }
                                    });
                            alert.show();
                        }

                    }
                    break;
                case QPConstants.MSG_GET_BOOKMARK_LIST_SUCCESS:
                    // After the server merge the bookmarks are always read back from the local
                    // database, which holds both merged and local-only entries.
                    communiteHandler.sendEmptyMessage(QPConstants.MSG_GET_BOOKMARK_LIST_FROM_LOCAL_DB);
                    break;
                case QPConstants.MSG_GET_BOOKMARK_LIST_FROM_LOCAL_DB:
                    // The map from the database replaces any map made by a bookmark toggle before
                    // it loaded.
                    bookmarkList = ModelManager.getInstance().getAllFavorateList(bookId, userId);
                    pageHandler.sendEmptyMessage(QPConstants.MSG_UPDATE_BUTTON_STATES);
                    break;
                case QPConstants.MSG_GET_HIGHLIGHT_LIST_SUCCESS:
                    highlightList = ModelManager.getInstance().getHighlightsByUserId(
                            bookId, userId);
                    // a page that has settled shows its highlights again, with the server's
                    View shown = mDocView.getDisplayedView();
                    if (currentShowPages != null && currentShowPages.contains(shown)) {
                        ((QPPDFPageView) shown).removeHighlightInCurrentPage();
                        ((QPPDFPageView) shown).addHighlightInCurrentPage();
                    }
                    break;
                case QPConstants.MSG_GET_HIGHLIGHT_LIST_FROM_LOCAL_DB:
                    // Loads only the highlights that still need uploading.
                    highlightList = ModelManager.getInstance().getHighlightsNeedUpload(bookId,
                            userId);
                    break;
            }

        }
    };

    // Public so that holders of the singleton can post page messages; it runs on the main thread.
    public Handler pageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QPConstants.MSG_PAGE_FLIPPING:
                    // Marks a page turn in progress; onSettle clears the flag.
                    mDocView.pageFlipping = true;
                    break;
                case QPConstants.MSG_CHANGE_PAGE:
                    // arg1 is a zero-based page index, and the view moves only when it differs
                    // from the displayed one.
                    int pageNum = msg.arg1;
                    if (pageNum != mDocView.getDisplayedViewIndex()) {
                        mDocView.setDisplayedViewIndex(pageNum);
                    }
                    break;
                case QPConstants.MSG_UPDATE_BUTTON_STATES:
                    if (bookmarkList == null || bookmarkList.size() == 0) {
                        mBookmarkButton.setChecked(false);
                    } else {
                        // The map is keyed by 1-based page, so the displayed index gets 1 added:
                        // index 4 looks up page 5.
                        int currentIndex = QPPDFReaderActivity.this.mDocView.getDisplayedViewIndex() + 1;
                        FavoriteInfo favorite = bookmarkList.get(currentIndex);
                        if (favorite == null) {
                            mBookmarkButton.setChecked(false);
                        } else {

                            // An entry marked deleted with action type 2 counts as no bookmark, so
                            // the button shows unchecked.
                            if (favorite.getActionType() == 2 && favorite.isDelete()){
                                mBookmarkButton.setChecked(false);
                            } else{
                                mBookmarkButton.setChecked(true);
                            }

                        }
                        if (favorite != null) {
                            Log.d("test", "current update page is "
                                    + favorite.getPageNumber());
                        }
                    }
                    break;
            }
        }
    };

    // Switches the orientation lock when a page's media asks for it.
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QPConstants.SCALE_OUT:
                    // A video in full screen may turn with the device; leaving it goes back to
                    // portrait.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
                case QPConstants.SCALE_IN:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
            }
        }
    };
}
