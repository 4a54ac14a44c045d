/*
 * Stacks a note backdrop view under an editable lined text field and lays both out by hand. The
 * constructor adds the backdrop at index 0 and the editor at index 1, so the editor draws on top.
 * onLayout gives the backdrop the full bounds and insets the editor, with the insets chosen by the
 * static NoteView.isBottom flag.
 */
package com.zallato.reader.view.book.highlight;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class NoteViewGroup extends ViewGroup {
	public LinedEditText editTextView;
	private NoteView noteView;

	public NoteViewGroup(final Context context, final int viewWidth, final String note,
			final int[] viewEnd, final int colorIdx) {
		super(context);

		noteView = new NoteView(context, viewEnd, colorIdx, viewWidth);
		editTextView = new LinedEditText(context, null);
		editTextView.setText(note);
		editTextView.setGravity(Gravity.TOP);
		Spannable spanText = editTextView.getText();
		// Placing the caret at the text length puts the cursor after the existing note, so typing
		// appends to it.
		Selection.setSelection(spanText, spanText.length());

		addView(noteView, 0);
		addView(editTextView, 1);
	}

	@Override
	protected void onLayout(boolean isChanged, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof NoteView) {
				child.layout(0, 0, r - l, b - t);

			} else if (child instanceof LinedEditText) {
				// With isBottom set, the editor gets insets of 15 px at the top and 35 px at the
				// bottom, otherwise 30 and 30; a 200 px high group puts the editor at rows 15 to
				// 165 or 30 to 170.
				if (NoteView.isBottom) {
					child.layout(15, 15, r - l - 15, b - t - 35);
				} else {
					child.layout(15, 30, r - l - 15, b - t - 30);
				}
			}
		}
	}

}
