/*
 * Turns vertical drags over a list into refresh and load-more requests. init adds the header as
 * child 0, and onFinishInflate adds the footer as the last child, so the inflated children sit
 * between them and the content is found there. On the first moves, onInterceptTouchEvent decides
 * whether a pull starts, and if so it takes the touch from the list. onTouchEvent then scrolls
 * this whole layout by half the drag, and on release it either starts a request or scrolls back.
 * The refreshing flags block new pulls until the matching complete call.
 */
package com.common.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bribetia.letisgoagent.R;

/**
 * A vertical LinearLayout around one list (or scroll view) given in the layout. It adds the
 * header refresh_header above the list, hidden by a negative top margin, and the footer
 * refresh_footer below it, gone until used.
 * Pulling down while the list shows its first row, by more than the header's height (the drag
 * counts half), and letting go calls the header listener; pulling up in the same way while the
 * list shows its last row calls the footer listener (an empty or not yet laid out list counts
 * as both). The view then stays scrolled onto the header or footer, with its progress bar
 * turning, until onHeaderRefreshComplete / onFooterRefreshComplete. An end that was hidden
 * (setheaderhidden, setfooterhidden) does nothing on a pull.
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * The pull state of the current gesture, reset on every down and after every release or
	 * cancel.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;
	/** The view moves by this part of the finger's way. */
	private static final float DRAG_RATE = 0.5f;

	private static final String HEADER_PULL = "下拉刷新";
	private static final String HEADER_RELEASE = "松开刷新";
	private static final String HEADER_REFRESHING = "正在刷新...";
	private static final String FOOTER_PULL = "上拉加载更多";
	private static final String FOOTER_RELEASE = "松开加载更多";
	private static final String FOOTER_REFRESHING = "正在加载...";

	private View mHeaderView;
	private View mFooterView;
	private View mContentView;
	private ProgressBar mHeaderProgress;
	private ProgressBar mFooterProgress;
	private TextView mHeaderText;
	private TextView mFooterText;
	/**
	 * Measured once at inflation; both the hiding margin and the release threshold use it.
	 */
	private int mHeaderHeight;
	private int mFooterHeight;
	/**
	 * Moves shorter than this, in pixels, never start a pull, so taps and small jitters still
	 * reach the list.
	 */
	private int mTouchSlop;

	/**
	 * The raw screen Y of the last down. Every later move is measured from it, not from the
	 * previous move.
	 */
	private float mDownY;
	private int mPullState = PULL_NONE;
	/**
	 * Set from release until the complete call. While either flag is set, startPull refuses, and
	 * each complete call scrolls back only if the other end is idle.
	 */
	private boolean mHeaderRefreshing;
	private boolean mFooterRefreshing;
	private boolean mHeaderHidden;
	private boolean mFooterHidden;
	private CharSequence mLastUpdated;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// Inflated against this layout but not attached, so the XML root's layout params survive
		// for measureHeight.
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderHeight = measureHeight(mHeaderView);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// The negative margin puts the header just above the top edge; a scroll of minus its
		// height brings it into view.
		lp.topMargin = -mHeaderHeight;
		addView(mHeaderView, lp);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the XML children are added, so the footer lands after them as the last child.
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterHeight = measureHeight(mFooterView);
		// GONE takes no room below the list; startPull shows the footer when a pull up begins.
		mFooterView.setVisibility(View.GONE);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
		// the content: the first list or scroll view between header and footer, else the first child
		for (int i = 1; i < getChildCount() - 1; i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView || child instanceof ScrollView) {
				mContentView = child;
				break;
			}
		}
		// More than the header and footer means at least one XML child. With none, the content
		// stays null and both edge checks report true.
		if (mContentView == null && getChildCount() > 2) {
			mContentView = getChildAt(1);
		}
	}

	private static int measureHeight(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// A positive XML height is used exactly; wrap or match parent falls back to the view's own
		// unbounded height. Width is unbounded because the layout has no width yet.
		int heightSpec = lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
		return view.getMeasuredHeight();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/** A pull down does nothing from now on. */
	public void setheaderhidden() {
		mHeaderHidden = true;
	}

	/** A pull down refreshes again. */
	public void setheadervisible() {
		mHeaderHidden = false;
	}

	/** A pull up does nothing from now on. */
	public void setfooterhidden() {
		mFooterHidden = true;
	}

	/** A pull up loads more again. */
	public void setfootervisible() {
		mFooterHidden = false;
	}

	/** Ends a header refresh: the header hides again. Harmless when none is running. */
	public void onHeaderRefreshComplete() {
		mHeaderRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(headerIdleText());
		// If a footer load is still running, the view stays scrolled onto the footer.
		if (!mFooterRefreshing) {
			scrollTo(0, 0);
		}
	}

	/** As onHeaderRefreshComplete(); the header shows lastUpdated under its text from now on. */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		mLastUpdated = lastUpdated;
		onHeaderRefreshComplete();
	}

	/** Ends a footer load: the footer goes. Harmless when none is running. */
	public void onFooterRefreshComplete() {
		mFooterRefreshing = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(FOOTER_PULL);
		mFooterView.setVisibility(View.GONE);
		if (!mHeaderRefreshing) {
			scrollTo(0, 0);
		}
	}

	private CharSequence headerIdleText() {
		return mLastUpdated == null ? HEADER_PULL : HEADER_PULL + "\n" + mLastUpdated;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A down is only recorded and left to the child. Returning true on a move takes the rest
		// of the gesture from the child, which then gets a cancel.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: with a touch slop of 8 px, a 5 px move returns false and the list scrolls;
			// a 20 px move over a list at its first row starts the pull.
			return startPull(ev.getRawY() - mDownY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// reached only when no child took the touch: keep the following events
			mDownY = ev.getRawY();
			mPullState = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			dy = ev.getRawY() - mDownY;
			// When no child took the gesture, the decision is made here on the first move instead.
			if (mPullState == PULL_NONE) {
				startPull(dy);
			}
			if (mPullState == PULL_DOWN) {
				// Example: with a 60 px header, a 150 px drag down gives a distance of 75, so the
				// text asks to release. Moving back above the start clamps to 0.
				int distance = (int) (Math.max(0, dy) * DRAG_RATE);
				scrollTo(0, -distance);
				mHeaderText.setText(distance >= mHeaderHeight ? HEADER_RELEASE : headerIdleText());
			} else if (mPullState == PULL_UP) {
				int distance = (int) (Math.max(0, -dy) * DRAG_RATE);
				scrollTo(0, distance);
				mFooterText.setText(distance >= mFooterHeight ? FOOTER_RELEASE : FOOTER_PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dy = ev.getRawY() - mDownY;
			// A cancel always scrolls back, however far the drag went.
			boolean up = ev.getAction() == MotionEvent.ACTION_UP;
			if (mPullState == PULL_DOWN) {
				// Same threshold as the text: the finger must travel at least twice the header
				// height.
				if (up && dy * DRAG_RATE >= mHeaderHeight) {
					headerRefreshing();
				} else {
					onHeaderRefreshComplete();
				}
			} else if (mPullState == PULL_UP) {
				if (up && -dy * DRAG_RATE >= mFooterHeight) {
					footerRefreshing();
				} else {
					onFooterRefreshComplete();
				}
			}
			mPullState = PULL_NONE;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Decides whether a move by dy starts a pull; true when it does. */
	private boolean startPull(float dy) {
		// While a request runs, the list scrolls normally and no second request can start.
		if (mHeaderRefreshing || mFooterRefreshing) {
			return false;
		}
		if (dy > mTouchSlop && !mHeaderHidden && isContentAtTop()) {
			mPullState = PULL_DOWN;
			return true;
		}
		// The footer check needs the footer, which exists only after onFinishInflate.
		if (dy < -mTouchSlop && !mFooterHidden && mFooterView != null && isContentAtBottom()) {
			mPullState = PULL_UP;
			mFooterView.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}

	private void headerRefreshing() {
		mHeaderRefreshing = true;
		scrollTo(0, -mHeaderHeight);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(HEADER_REFRESHING);
		if (mOnHeaderRefreshListener != null) {
			// Called during the up event on the UI thread. The listener must later call
			// onHeaderRefreshComplete, or pulls stay blocked.
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterRefreshing = true;
		scrollTo(0, mFooterHeight);
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText(FOOTER_REFRESHING);
		if (mOnFooterRefreshListener != null) {
			// Likewise, onFooterRefreshComplete must follow, or pulls stay blocked.
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private boolean isContentAtTop() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			View first = list.getChildAt(0);
			if (first == null) {
				return true;
			}
			// The first row must be the adapter's first item, with its top not above the list's
			// top padding.
			return list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
		}
		if (mContentView instanceof ScrollView) {
			return mContentView.getScrollY() <= 0;
		}
		return true;
	}

	private boolean isContentAtBottom() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			// On an empty list the index is -1, getChildAt returns null, and that counts as the
			// bottom.
			View last = list.getChildAt(list.getChildCount() - 1);
			if (last == null) {
				return true;
			}
			// Example: with 20 items and rows 15 to 19 shown, the check passes only when row 19's
			// bottom lies within the list's inner height.
			return list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		if (mContentView instanceof ScrollView) {
			ScrollView scroll = (ScrollView) mContentView;
			View child = scroll.getChildAt(0);
			// Compares the single child's height with the scroll offset plus the visible height.
			return child == null || child.getHeight() <= scroll.getScrollY() + scroll.getHeight();
		}
		return true;
	}
}
