/*
 * Lays out every overlay of one book page above that page. showContentView clears the children,
 * builds one controller per valid overlay keyed by overlay key, attaches each controller to the
 * superoverlay it names, sorts the top-level ones and loads them. startOverlays, resetOverlays and
 * cleanOverlays then drive the same controllers. Only controllers without a superoverlay enter
 * sortedControllers, with this view as their superView, so nested overlays are reached through
 * their parents. Children are measured from their overlay geometry times scale, and cover videos
 * are laid out over the whole view.
 */
package com.zallato.reader.view.book.overlay;

import android.content.Context;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.zallato.reader.model.book.core.QPOverlay;
import com.zallato.reader.model.book.core.QPPage;
import com.zallato.reader.view.book.share.QPOverlayContext;
import com.zallato.reader.view.book.share.QPOverlayController;
import com.zallato.reader.view.book.share.QPOverlayCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class QPOverlayRootView extends ViewGroup {

	private Context mContext;

	private QPPage page;

	public int parentWidth;
	public int parentHeight;

	/**
	 * Converts page units to pixels. It is passed to getRealPixel when measuring children and to
	 * setPosition when placing them, and QPImageViewContainer also reads it when placing its
	 * children.
	 */
	public float scale;

	public GestureDetector parentGestureListener;

	/**
	 * Keyed by QPOverlay.key, so a later overlay with the same key replaces the earlier
	 * controller.
	 */
	public HashMap<String, QPOverlayController> overlayControllers;

	/**
	 * Holds top-level controllers only, ordered by the comparator below. It stays null until
	 * prepareOverlays runs, and the load, start and reset loops check for that.
	 */
	private ArrayList<QPOverlayController> sortedControllers;

	public QPOverlayRootView(Context context, float scale,
			GestureDetector tapGesture) {
		super(context);
		mContext = context;
		this.scale = scale;
		this.parentGestureListener = tapGesture;
	}

	public void setPage(QPPage page) {
		this.page = page;
	}

	public void resetViews() {
		this.removeAllViews();
	}

	public void showContentView() {
		if (this.page != null) {
			// 移除所有页面上的view
			this.resetViews();

			// 刷新该页面上的所有view
			this.createOverlayControllers();

			// Must run after createOverlayControllers and before loadOverlays, because it builds
			// the parent links and the sorted list that loadOverlays walks.
			this.prepareOverlays();

			// 加载所有view，但是不显示
			this.loadOverlays();
		}
	}

	/**
	 * 创建该页面上overlayController对象
	 */
	public void createOverlayControllers() {
		// A page with no overlay list still gets a fresh, empty map, so the previous page's
		// controllers are no longer reachable through overlayControllers.
		int overlayCount = page.getOverlays() == null ? 0 : page.getOverlays()
				.size();

		overlayControllers = new HashMap<String, QPOverlayController>();

		for (int i = 0; i < overlayCount; i++) {
			QPOverlay overlay = page.getOverlays().get(i);
			overlay.setPage(page);
			QPOverlayContext context = QPOverlayCore.context(overlay);
			// Overlays with an invalid context are skipped, as are those for which QPOverlayCore
			// returns no controller, so neither gets a map entry.
			if (context.isValid()) {
				//创建QPOverlayController
				QPOverlayController controller = createOverlayController(
						context, overlay);
				if (controller != null) {
					this.overlayControllers.put(overlay.key, controller);
				}
			}
		}
	}

	/**
	 * 通过QPOverlayContext创建QPOverlayController对象
	 */
	public QPOverlayController createOverlayController(
			QPOverlayContext context, QPOverlay overlay) {
		QPOverlayController controller = QPOverlayCore
				.createControllerWithContext(overlay, context, this.mContext);
		return controller;
	}

	/**
	 * 调用所有active的QPOverlay的loadView函数.
	 */
	public void loadOverlays() {
		if (this.sortedControllers != null) {
			for (QPOverlayController controller : sortedControllers) {
				// Passive controllers are skipped here and in startOverlays, and resetOverlays
				// unloads them.
				if (controller.isPassive()) {
					continue;
				}
				controller.loadView(false);
			}
		}
	}

	public void prepareOverlays() {
		if (this.overlayControllers != null) {
			sortedControllers = new ArrayList<QPOverlayController>();
			for (@SuppressWarnings("rawtypes")
			Iterator iter = overlayControllers.entrySet().iterator(); iter
					.hasNext();) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, QPOverlayController> entry = (Map.Entry<String, QPOverlayController>) iter
						.next();

				QPOverlayController controller = entry.getValue();

				// An empty name, or a name with no controller in the map (including one whose
				// overlay was skipped as invalid), makes this controller top-level.
				String overlayName = controller.context.getSuperoverlay();

				QPOverlayController superoverlay = null;
				if (overlayName != null && !overlayName.isEmpty()) {
					superoverlay = this.overlayControllers
							.get(overlayName);
				}

				if (superoverlay != null) {
					// The child is registered with its parent before prepare runs. HashMap
					// iteration order is arbitrary, so the parent may be prepared before or after
					// its children.
					superoverlay.addSuboverlay(controller,
							controller.context.getSuperoverlayStateId());
				}
				// prepare always receives this root view, whether or not the controller is nested.
				controller.prepare(this);

				if (superoverlay == null) {// 没有父亲,先加进排序数组sortedControllers
					controller.superView = this;
					sortedControllers.add(controller);
				}
			}

			// Collections.sort is stable, so controllers with equal z-indexes keep the map's
			// iteration order.
			if (sortedControllers.size() > 0) {
				Collections.sort(sortedControllers,
						new OverlayContorllerComparator());
			}
		}
	}

	public void cleanOverlays() {
		if (this.overlayControllers != null) {
			for (@SuppressWarnings("rawtypes")
			Iterator iter = overlayControllers.entrySet().iterator(); iter
					.hasNext();) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, QPOverlayController> entry = (Map.Entry<String, QPOverlayController>) iter
						.next();

				QPOverlayController controller = entry.getValue();

				// Walks the whole map, not the sorted list, so nested controllers are cleaned too.
				controller.clean();
			}
			overlayControllers.clear();
			// Expects prepareOverlays to have run already, since a non-null map is taken to mean
			// that the sorted list exists.
			sortedControllers.clear();
		}
	}

	public void setParentSize(int parentWidth, int parentHeight) {
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
	}

	public void startOverlays() {
		if (this.sortedControllers != null) {
			for (QPOverlayController controller : sortedControllers) {
				if (controller.isPassive()) {
					continue;
				}
				controller.activateView();
			}
		}
	}

	public void resetOverlays() {
		if (this.sortedControllers != null) {
			for (QPOverlayController controller : sortedControllers) {
				if (controller.isPassive()) {
					// On reset, passive controllers are unloaded while active ones are reset in
					// place.
					controller.unloadView(false);
					continue;
				}
				controller.resetView();
			}
		}
	}

	// Cover videos sort after all other overlays; the rest sort by z-index.
	class OverlayContorllerComparator implements
			Comparator<QPOverlayController> {

		@Override
		public int compare(QPOverlayController lhs, QPOverlayController rhs) {
			// Example: z-indexes 3 and 1 plus a cover video sort as 1, 3, then the cover video.
			int r = 0;
			if (lhs.context.overlay.getType().equals("coverVideo")) {
				r = 1;
			} else if (rhs.context.overlay.getType().equals("coverVideo")) {
				r = -1;
			} else {
				if (lhs.context.overlay.z_index() == rhs.context.overlay
						.z_index()) {
					r = 0;
				} else if (lhs.context.overlay.z_index() < rhs.context.overlay
						.z_index()) {
					r = -1;
				} else {
					r = 1;
				}
			}
			return r;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each child tagged with a controller is measured EXACTLY at its overlay width and height
		// through getRealPixel at this scale; children without a controller tag are not measured
		// in this loop.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		for (int i = 0; i < this.getChildCount(); i++) {
			View child = this.getChildAt(i);

			QPOverlayController controller = (QPOverlayController) child
					.getTag();
			if (controller != null) {
				child.measure(
						MeasureSpec.makeMeasureSpec((int) controller.context
								.getRealPixel(
										controller.context.overlay.width(),
										this.scale), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec((int) controller.context
								.getRealPixel(
										controller.context.overlay.height(),
										this.scale), MeasureSpec.EXACTLY));

			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < this.getChildCount(); i++) {
			View child = this.getChildAt(i);
			QPOverlayController controller = (QPOverlayController) child
					.getTag();
			if (controller != null) {
				// A cover video view fills the root view whatever size it was measured at; every
				// other tagged view is placed by its context at this scale.
				if (controller instanceof QPCoverVideoOverlayController) {
					child.layout(0, 0, r - l, b - t);
				} else {
					controller.context.setPosition(child, this.scale);
				}
			}
		}
	}
}
