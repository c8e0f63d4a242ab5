/*
 * Pull-to-refresh list container: a header holding an arrow, label, progress bar and last-update
 * text sits above a ListView. A custom onLayout places both, shifted by yOffset, the header's top
 * relative to the top padding. dispatchTouchEvent feeds every event to a GestureDetector, whose
 * onScroll drags the header while the list shows its first item. On release, MoveHandler, a
 * Runnable reposted on the view's queue, scrolls the header back. setState updates the header and
 * calls onRefresh on entering STATE_REFRESHING; onRefreshComplete then hides the header. A
 * clickable footer triggers onLoadingMore.
 */
package com.pelmezo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmezo.medicreservation.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Pull2RefreshView extends FrameLayout implements OnGestureListener {
	private static final String TAG = "Pull2RefreshView";

	/**
	 * 文本控件，显示操作提示语句
	 */
	private TextView mRefreshViewText;
	/**
	 * image控件，显示下拉/释放下拉的箭头图标
	 */
	private ImageView mRefreshViewImage;
	/**
	 * 正在刷新时，显示进度条
	 */
	private ProgressBar mRefreshViewProgress;
	/**
	 * 文本控件，显示上次同步时间
	 */
	private TextView mRefreshViewLastUpdated;

	/**
	 * Pattern yyyy-MM-dd HH:mm in the default locale; used only by setLastUpdate.
	 */
	SimpleDateFormat dateFormat;

	/** 下拉动画 **/
	private RotateAnimation mFlipAnimation;
	/** 返回动画 **/
	private RotateAnimation mReverseFlipAnimation;

	/** 最上层视图的偏移量 **/
	private int yOffset;

	/** 上下文 **/
	protected Context context;
	/** 布局填充对象 **/
	private LayoutInflater mInflater;
	/** listView **/
	private ListView listView;
	/** header 布局 **/
	private ViewGroup headerView;

	/** 是否在刷新状态中 **/
	private boolean isLoading = false;

	/** 当前状态 **/
	private int state = STATE_IDLE;

	/**
	 * Set by MoveHandler and by a release that must close the header; onScroll clears it, so
	 * states entered while the finger drags start no scroll.
	 */
	private boolean isAutoScroll;

	/** 是否使能下拉刷新 **/
	private boolean enableRefresh = true;

	/** handler used for scrolling the view **/
	private MoveHandler moveHandler;

	/** gesture detector **/
	private GestureDetector gestureDetector;

	/** 刷新时的监听器 **/
	private OnRefreshListener refreshListener;

	/** 空闲状态 **/
	private static final int STATE_IDLE = 0;

	/** 下拉状态 **/
	private static final int STATE_PULL_DOWN = 1;

	/** 下拉到释放的状态 **/
	private static final int STATE_PULL_OVER = 1 << 1;

	/** 刷新关闭状态 **/
	private static final int STATE_REFRESH_CLOSING = 1 << 4;

	/** 刷新时的状态 **/
	private static final int STATE_REFRESHING = 1 << 3;

	/** 向上滚动状态 **/
	private static final int STATE_MOVING_UP = 1 << 2;

	/** 加载更多状态 **/
	private static final int STATE_LOADING_MORE = 1 << 5;

	/**
	 * footerView is the list footer; updateLoadingView swaps its two children, showing
	 * footerLoadingView while loading and footerLoadMoreView otherwise.
	 */
	private View footerView;
	private View footerLoadingView;
	private View footerLoadMoreView;

	public Pull2RefreshView(Context context) {

		this(context, null);
	}

	public Pull2RefreshView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Pull2RefreshView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		init();
	}

	/**
	 * Order matters: the header is measured before yOffset is set, and it is added as child 0
	 * before the list, because onLayout shifts every later child down by the header's height. The
	 * footer is inflated before setListView and hasMore so that hasMore can attach it.
	 */
	private void init() {

		initAnimation();

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		headerView = (ViewGroup) mInflater.inflate(R.layout.pull_to_refresh_header, this, false);
		mRefreshViewText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		mRefreshViewImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		mRefreshViewProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		mRefreshViewLastUpdated = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);

		mRefreshViewImage.setMinimumHeight(50);
		// measure(0, 0) passes UNSPECIFIED specs, so the header takes its natural height; yOffset
		// of minus that height puts it just above the top edge, e.g. a 60 px header starts at -60.
		headerView.measure(0, 0);
		yOffset = -headerView.getMeasuredHeight();

		this.addView(headerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		initMoreView();

		setListView(generateDefaultListView());

		hasMore(true);
		this.setClipChildren(false);
		setDrawingCacheEnabled(false);

		mRefreshViewImage.setDrawingCacheEnabled(false);
		headerView.setDrawingCacheEnabled(false);

		moveHandler = new MoveHandler();
		gestureDetector = new GestureDetector(this);
	}

	/**
	 * enable refresh or not
	 * 
	 * @param enable
	 */
	public void enableRefresh(boolean enable) {
		// When false, onScroll never moves the header, so pulling does nothing; release handling
		// in dispatchTouchEvent still runs.
		this.enableRefresh = enable;
	}

	/**
	 * set list view instance
	 * 
	 * @param lv
	 */
	public void setListView(ListView lv) {
		// Replacing a list detaches the footer from the old list and removes that list. The new
		// list is appended after the header as child 1. The footer is not added to it here, so
		// call hasMore(true) afterwards to attach it.
		if (listView != null && lv != listView) {
			listView.removeFooterView(footerView);
			this.removeView(listView);
		}

		listView = lv;

		listView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});

		this.addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * generate default list view if users does't set
	 * 
	 * @return
	 */
	private ListView generateDefaultListView() {
		// A transparent cache hint and selector, so the list draws no scroll cache colour or press
		// highlight.
		ListView listView = new ListView(context);
		listView.setCacheColorHint(0);
		listView.setSelector(new ColorDrawable(Color.argb(0, 0, 0, 0)));
		return listView;
	}

	/**
	 * get list view
	 */
	public ListView getListView() {
		return this.listView;
	}

	/**
	 * init more view
	 */
	private void initMoreView() {
		footerView = mInflater.inflate(R.layout.pull_refresh_loading_more, null);
		footerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Ignored while a refresh or load is running, or when no listener is set. The
				// state is set before the callback so that onRefreshComplete knows to reset the
				// footer.
				if (!isLoading && refreshListener != null) {
					setState(STATE_LOADING_MORE);
					updateLoadingView(true);
					refreshListener.onLoadingMore();
				}
			}
		});
		footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		footerLoadingView = footerView.findViewById(R.id.pull_refresh_footer_loading_view);
		footerLoadMoreView = footerView.findViewById(R.id.pull_refresh_footer_load_more_view);
		updateLoadingView(false);
	}

	/**
	 * has more items for pulling
	 * 
	 * @param hasMore
	 */
	public void hasMore(boolean hasMore) {
		if (hasMore) {
			if (footerView == null) {
				initMoreView();
			}
			// The footer is added only when the list has no footer at all, so repeated calls never
			// add it twice; a list that already carries another footer does not get it.
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footerView);
			}
		} else {
			if (footerView != null) {
				listView.removeFooterView(footerView);
			}
		}
	}

	private void initAnimation() {
		// Both rotations turn the arrow 180 degrees about its centre in 250 ms and keep the end
		// pose through fillAfter, so the arrow stays flipped until the other animation runs.
		mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);
		mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// make events pass to gesture
		gestureDetector.onTouchEvent(ev);

		// Worked cases for the two release branches: with header top at 40, the header scrolls up
		// 40 px so it ends fully shown, then MoveHandler turns MOVING_UP into REFRESHING. With top
		// at -30 and bottom at 30, the header is scrolled away instead.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (headerView.getTop() > 0) {// (Top > 0) 有拖动到释放位置后松手，自动滚回释放位置
				setState(STATE_MOVING_UP);
				moveHandler.startScrollByDistance(headerView.getTop());
				Log.d(TAG, "moveUpAnimation -- top: " + headerView.getTop());
			} else if (headerView.getBottom() > 0 && !isLoading) {
				// Forced so that releasing while already in REFRESH_CLOSING still starts the
				// closing scroll. A running refresh keeps its header until onRefreshComplete.
				isAutoScroll = true;
				// (Bottom > 0) 没达到释放位置不刷新，自动滚回
				setState(STATE_REFRESH_CLOSING, true);
			}
		} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// A new touch cancels any running auto scroll, so the finger takes over the header
			// where it stands.
			moveHandler.stop();
		}

		// While the header is dragged or auto-scrolled the list gets no events, so it does not
		// scroll under the finger. Returning true keeps this view receiving the rest of the
		// gesture either way.
		if (!interruptTouchEvent()) {
			// use super's dispatch method so the change of view keeps
			// synchronizing with gesture
			super.dispatchTouchEvent(ev);
		}

		return true;
	}

	/**
	 * has header shown
	 * 
	 * @return
	 */
	private boolean isHeaderShown() {
		return headerView.getBottom() > 0;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * update state by direction
	 * 
	 * @param isUp
	 */
	private void updateStateByDirection(boolean isUp) {
		// Compares |yOffset| with the header height. yOffset never drops below minus that height,
		// so the test passes only when the header's top lies more than one header height down.
		// E.g. with a 60 px header, pulling with yOffset 80 gives PULL_OVER, while 30 or -20 give
		// PULL_DOWN; moving up, 80 gives MOVING_UP and 30 gives REFRESH_CLOSING.
		int absoluteOffset = Math.abs(yOffset);

		if (isUp) {
			if (absoluteOffset > headerView.getMeasuredHeight()) {
				setState(STATE_MOVING_UP);
			} else {
				setState(STATE_REFRESH_CLOSING);
			}
		} else {
			if (absoluteOffset > headerView.getMeasuredHeight()) {
				setState(STATE_PULL_OVER);
			} else {
				setState(STATE_PULL_DOWN);
			}
		}
	}

	/**
	 * update loading view (more)
	 * 
	 * @param isLoading
	 */
	private void updateLoadingView(final boolean isLoading) {

		// Does nothing before the footer exists. The visibility swap is posted to the view's
		// queue, but isLoading changes at once.
		if (footerView != null) {
			post(new Runnable() {

				@Override
				public void run() {

					if (isLoading) {
						footerLoadingView.setVisibility(View.VISIBLE);
						footerLoadMoreView.setVisibility(View.GONE);
					} else {
						footerLoadingView.setVisibility(View.GONE);
						footerLoadMoreView.setVisibility(View.VISIBLE);
					}
				}
			});
			this.isLoading = isLoading;
		}
	}

	private void setState(int state) {
		setState(state, false);
	}

	/**
	 * if interrupt touch event
	 * 
	 * @return
	 */
	private boolean interruptTouchEvent() {
		// Only the drag and closing states block touches; IDLE, REFRESHING and LOADING_MORE let
		// the list handle them.
		return this.state == STATE_PULL_DOWN || this.state == STATE_PULL_OVER || this.state == STATE_MOVING_UP || this.state == STATE_REFRESH_CLOSING;
	}

	/**
	 * change state
	 * 
	 * @param state
	 * @param isForce
	 *            whether to change state forcefully
	 */
	private void setState(int state, boolean isForce) {

		// Runs on a change of state, or on a repeat when forced. onRefresh fires only on the
		// change into REFRESHING while nothing is loading; every state constant is a distinct bit,
		// so the bit test matches STATE_REFRESHING alone.
		if (this.state != state || isForce) {

			if (this.state != state && !isLoading && (state & STATE_REFRESHING) != 0) {
				isLoading = true;

				if (refreshListener != null) {
					prepare2Refresh();
					refreshListener.onRefresh();
				}
				Log.d(TAG, "onRefresh");
			}

			// Entering IDLE scrolls the header away by its current bottom and shows the footer's
			// load-more view again.
			if (state == STATE_IDLE) {
				moveHandler.startScrollByDistance(headerView.getBottom());
				updateLoadingView(false);
			}

			// Arrow and label change only when no refresh or load is running, so a drag during a
			// refresh keeps the progress display.
			if (!isLoading) {
				if (state == STATE_PULL_DOWN) {
					pull2Refresh();
				} else if (state == STATE_PULL_OVER) {
					release2Refresh();
				}
			}

			// Stored before the closing check so that MoveHandler, when it finishes, reads
			// REFRESH_CLOSING and moves on to IDLE.
			this.state = state;

			// The closing scroll starts only when a release has set isAutoScroll; reaching
			// REFRESH_CLOSING by dragging upward starts none.
			if (state == STATE_REFRESH_CLOSING && isAutoScroll) {
				moveHandler.startScrollByDistance(headerView.getBottom());
			}

			Log.d(TAG, "current state: " + state);
		}
	}

	/**
	 * 正在刷新
	 */
	private void prepare2Refresh() {
		// Swaps the arrow for the progress bar and shows the refreshing label; called only from
		// setState, just before onRefresh.
		mRefreshViewImage.clearAnimation();
		mRefreshViewImage.setVisibility(View.GONE);
		mRefreshViewProgress.setVisibility(View.VISIBLE);
		mRefreshViewText.setText(R.string.pull_to_refresh_refreshing_label);
		postInvalidate();
	}

	/**
	 * 下拉刷新
	 */
	private void pull2Refresh() {
		Log.d(TAG, "pull2Refresh");
		mRefreshViewImage.setVisibility(View.VISIBLE);
		mRefreshViewProgress.setVisibility(View.GONE);
		mRefreshViewImage.clearAnimation();
		// Rotates the arrow from -180 back to 0, undoing the flip shown while the header was past
		// the release point.
		mRefreshViewImage.startAnimation(mReverseFlipAnimation);
		mRefreshViewText.setText(R.string.pull_to_refresh_pull_label);
		postInvalidate();
	}

	/**
	 * 释放刷新
	 */
	private void release2Refresh() {
		Log.d(TAG, "release2Refresh");
		mRefreshViewImage.setVisibility(View.VISIBLE);
		mRefreshViewProgress.setVisibility(View.GONE);
		headerView.postInvalidate();
		mRefreshViewImage.clearAnimation();
		mRefreshViewImage.startAnimation(mFlipAnimation);
		mRefreshViewText.setText(R.string.pull_to_refresh_release_label);
		postInvalidate();
	}

	/**
	 * reset offset
	 */
	private void resetOffset() {
		this.yOffset = -headerView.getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		final int parentLeft = getPaddingLeft();
		final int parentRight = r - l - getPaddingRight();
		// In IDLE every layout pass resets yOffset to minus the header height, so the header snaps
		// back above the top even if a scroll left it partly shown.
		if (state == STATE_IDLE) {
			resetOffset();
		}
		// All children start from the top padding plus yOffset; with yOffset -60 and padding 0,
		// the header spans -60 to 0 and the list starts at 0.
		final int parentTop = getPaddingTop() + yOffset;
		final int parentBottom = b - t - getPaddingBottom();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
				final int width = child.getMeasuredWidth();
				final int height = child.getMeasuredHeight();

				int childLeft = parentLeft;
				int childTop = parentTop;

				// Every child after the header is pushed down by the header's measured height,
				// which keeps the list directly below the header as it moves.
				if (i > 0) {
					childTop = parentTop + headerView.getMeasuredHeight();
				}

				final int gravity = lp.gravity;
				// Only children with an explicit gravity get FrameLayout-style placement, and
				// vertical gravity then replaces the header-height shift, still measured from
				// parentTop. The params built in init and setListView carry gravity -1 and skip
				// this.
				if (gravity != -1) {
					final int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
					final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

					switch (horizontalGravity) {
					case Gravity.CENTER_HORIZONTAL:
						childLeft = (parentRight - parentLeft - width) / 2 + parentLeft + lp.leftMargin - lp.rightMargin;
						break;
					case Gravity.LEFT:
						childLeft = parentLeft + lp.leftMargin;
						break;
					case Gravity.RIGHT:
						childLeft = parentRight - width - lp.rightMargin;
						break;
					default:
						childLeft = parentLeft + lp.leftMargin;
					}

					switch (verticalGravity) {
					case Gravity.CENTER_VERTICAL:
						childTop = (parentBottom - parentTop - height) / 2 + parentTop + lp.topMargin - lp.bottomMargin;
						break;
					case Gravity.TOP:
						childTop = parentTop + lp.topMargin;
						break;
					case Gravity.BOTTOM:
						childTop = parentBottom - height - lp.bottomMargin;
						break;
					default:
						childTop = parentTop + lp.topMargin;
					}
				}
				child.layout(childLeft, childTop, childLeft + width, childTop + height);
			}
		}
	}

	/**
	 * clip offset in case that exceed the range
	 * 
	 * @param distance
	 * @return
	 */
	private int clipOffset(int distance) {
		// Keeps yOffset between minus the header height and the view height minus the header
		// height. Moving down, the header's bottom may reach the view's bottom but not pass it.
		// Moving up, the header may be fully hidden but go no higher. E.g. header 60, height 800,
		// yOffset -60: a distance of 100 gives 100, and -20 gives 0.
		int offset;

		if (distance > 0) {// move down
			if (yOffset + distance + headerView.getMeasuredHeight() > getHeight()) {
				offset = getHeight() - yOffset - headerView.getMeasuredHeight();
			} else {
				offset = distance;
			}
		} else {
			if (yOffset + distance < -headerView.getMeasuredHeight()) {
				offset = -headerView.getMeasuredHeight() - yOffset;
			} else {
				offset = distance;
			}
		}

		return offset;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		if (listView.getFirstVisiblePosition() == 0 && enableRefresh) {

			// Marks this as a manual drag, so states entered while dragging start no auto scroll.
			isAutoScroll = false;

			// The delta is the first row's top minus the scroll distance, with 0 used for an empty
			// list. With the list at rest, a finger moving down 15 px gives distanceY -15 and a
			// delta of +15. If the first row sits at -30, the delta is negative and the header can
			// only rise.
			int headerVisibleHeight = (int) ((listView.getChildCount() > 0 ? listView.getChildAt(0).getTop() : 0) - distanceY);

			headerVisibleHeight = clipOffset(headerVisibleHeight);

			updateViewOffset(headerVisibleHeight, true);
			invalidate();
		}

		return false;
	}

	/**
	 * update view offset
	 *
	 * @param offset
	 * @param needUpdateState
	 *            whether update state by direction;if auto scrolling by handler
	 *            it needn't;while user scroll by himself,neccesssay to update
	 */
	private void updateViewOffset(int offset, boolean needUpdateState) {
		Log.d(TAG, "updateViewOffset -- " + offset);

		// Clipped again against the current yOffset; a zero result means the header is at a limit,
		// so nothing moves or changes state.
		int clipOffset = clipOffset(offset);
		if (clipOffset != 0) {// if nececcary to change offset
			yOffset += clipOffset;
			if (needUpdateState) {
				updateStateByDirection(clipOffset < 0);
			}
			// Calls onLayout directly rather than requesting a layout, so header and list move at
			// once without a new measure pass.
			onLayout(false, 0, getTop(), getRight(), getBottom());
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		return false;
	}

	/**
	 * The text is the pull_last_update string followed by the formatted date.
	 */
	public void setLastUpdate(Date date) {
		mRefreshViewLastUpdated.setVisibility(View.VISIBLE);
		mRefreshViewLastUpdated.setText(new StringBuilder(getContext().getResources().getString(R.string.pull_last_update)).append(dateFormat.format(date)).toString());
	}

	/**
	 * 刷新完成
	 */
	public void onRefreshComplete() {
		// Clears isLoading first, so the IDLE transition can show the arrow and label on the next
		// pull. Then it resets the footer after a load-more and scrolls the header away.
		isLoading = false;
		if (state == STATE_LOADING_MORE) {
			updateLoadingView(false);
		}
		setState(STATE_IDLE);
	}

	/**
	 * used for scrolling the view
	 * 
	 * 
	 */
	class MoveHandler implements Runnable {

		/** total offset moved in one handler **/
		private int totalOffset = 0;
		/** accumulative distance **/
		private int distance;
		/** the latest time updating the position **/
		private long updateTime;
		/** step length for every scroll operation **/
		private static final int step = 1;

		/**
		 * stop handler
		 */
		public void stop() {
			// Besides dropping pending runs, clears isAutoScroll, so entering REFRESH_CLOSING
			// starts no scroll until a release sets it again.
			isAutoScroll = false;
			removeCallbacks(this);
		}

		/**
		 * start scrolling by distance,assume that handler will start scrolling
		 * from the time this function be called
		 * 
		 * @param distance
		 */
		public void startScrollByDistance(int distance) {

			// Timing starts now; the first run, posted to the view's queue, moves by the
			// milliseconds elapsed since this call.
			isAutoScroll = true;
			updateTime = System.currentTimeMillis();
			this.distance = distance;
			this.totalOffset = 0;
			post(this);
		}

		@Override
		public void run() {
			// Speed is step, one pixel per elapsed millisecond, capped so the total never passes
			// distance. E.g. distance 50 with runs 16 ms apart moves 16, 16, 16 and then 2. The
			// next run moves 0, sees the total reached and finishes.
			long currentTime = System.currentTimeMillis();
			long timeInterval = currentTime - updateTime;

			// calculate step by timeinterval
			int realStep = (int) (step * timeInterval);

			// compensate if last movement distance exceed the total distance
			if (totalOffset + realStep > distance) {
				realStep = distance - totalOffset;
			}

			// A negative offset moves the header up; the state is not updated by direction here,
			// so it keeps what setState chose.
			updateViewOffset(-realStep,false);

			invalidate();

			// process again if not to the end
			if (totalOffset < distance) {

				totalOffset += realStep;

				updateTime = currentTime;

				post(this);
			} else {
				// stop comes before setState, so that a scroll started by setState, such as the
				// IDLE one, is not cancelled by removeCallbacks. A MOVING_UP scroll ends in
				// REFRESHING; any other ends in IDLE.
				stop();
				if (state == STATE_MOVING_UP) {
					setState(STATE_REFRESHING);
				} else {
					setState(STATE_IDLE);
				}
			}
		}
	}

	/**
	 * Interface definition for a callback to be invoked when list should be
	 * refreshed.
	 */
	public interface OnRefreshListener {
		/**
		 * Called when the list should be refreshed.
		 */
		public void onRefresh();

		/**
		 * Callback to be invoked when you click the loading more.<br>
		 * At this moment, the list has been scrolled to bottom.
		 */
		public void onLoadingMore();
	}

	public OnRefreshListener getRefreshListener() {
		return refreshListener;
	}

	/**
	 * 设置下拉刷新监听器
	 * 
	 * @param onRefreshListener
	 */
	public void setRefreshListener(OnRefreshListener onRefreshListener) {
		// Without a listener, reaching REFRESHING still sets isLoading, which only
		// onRefreshComplete clears, but shows no progress and calls nothing; footer clicks are
		// ignored.
		this.refreshListener = onRefreshListener;
	}

}
