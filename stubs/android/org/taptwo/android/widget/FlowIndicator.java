/*
 * Stand-in for org.taptwo.android.widget.FlowIndicator of the android-viewflow widget library,
 * which no package registry serves; only what ViewFlow and CircleFlowIndicator use.
 */
package org.taptwo.android.widget;

/**
 * An indicator that follows a ViewFlow.
 */
public interface FlowIndicator {

	/** Called when the indicator is attached to its flow. */
	void setViewFlow(ViewFlow view);

	/** Called on every scroll with the shown adapter position, fractional between two views. */
	void onScrolled(float position);
}
