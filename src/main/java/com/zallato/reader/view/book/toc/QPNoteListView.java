/*
 * Lists the current user's highlights for one book and, on tap, sends a page-change message
 * through the shared page handler and closes the TOC with its animation. updateNoteList posts the
 * query and adapter refresh to the calling thread's message queue, so they run on a later pass
 * rather than inline, and noteList is null until then.
 */
package com.zallato.reader.view.book.toc;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallato.reader.infrastructure.ModelManager;
import com.zallato.reader.model.library.core.HighlightAxeList;
import com.zallato.reader.util.QPConstants;
import com.zallato.reader.util.QPSingleton;
import com.zallato.reader.view.book.QPPDFReaderActivity;

import java.util.List;

public class QPNoteListView extends ListView implements
		AdapterView.OnItemClickListener {

	private NoteListAdapter adapter;

	private int bookId;

	private QPTocView toc;

	private List<HighlightAxeList> noteList;

	public QPNoteListView(Context c, int bookId, boolean isLargerTabletDevice,
			QPTocView tocView) {
		super(c);
		this.bookId = bookId;
		this.toc = tocView;
		this.setCacheColorHint(Color.TRANSPARENT);
		adapter = new NoteListAdapter(c, isLargerTabletDevice);
		this.setAdapter(adapter);
		this.setOnItemClickListener(this);
		setFocusable(true);
		updateNoteList();
	}

	public void updateNoteList() {
		// A Handler built without arguments is bound to the calling thread's Looper.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				noteList = ModelManager.getInstance().getHighlightsByUserId(
						bookId, QPPDFReaderActivity.userId);
				adapter.setNoteList(noteList);
				adapter.notifyDataSetChanged();
			}
		});
	}

	// 设置Item的click监听器
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tap position is used directly as an index into noteList, the list given to the
		// adapter.
		HighlightAxeList info = noteList.get(position);
		Message msg = QPSingleton.getSinglton().pageHandler.obtainMessage(QPConstants.MSG_CHANGE_PAGE);
		// Highlight pages are one-based; the page handler gets a zero-based index.
		msg.arg1 = info.getPageNumber() - 1;
		QPSingleton.getSinglton().pageHandler.sendMessage(msg);
		toc.startTocAnimation();
	}
}
