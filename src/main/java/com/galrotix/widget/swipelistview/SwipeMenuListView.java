/*
 * Wraps the adapter so rows can be found as SwipeMenuLayout children, then runs a small touch
 * state machine inside dispatchTouchEvent. A down either presses a button of the open row's menu,
 * closes that row, or starts an undecided gesture. Moves past the touch slop make the gesture a
 * horizontal swipe, which offsets the row, or a vertical scroll, which is left to ListView. Up or
 * cancel then opens or closes the row, or fires the menu click. mOpenRow is the one row kept open
 * between gestures, while mTouchRow and mMenuIndex carry the down's target to the later events of
 * the same gesture.
 */
package com.galrotix.widget.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows can be swiped to the left to show a menu built by the SwipeMenuCreator.
 * A swipe past half the menu width leaves it open; a tap on a menu button calls
 * OnMenuItemClickListener and closes the row; any other touch while a row is open closes it.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * Values of mTouchState: set on ACTION_DOWN, advanced on ACTION_MOVE and reset to TOUCH_NONE
	 * on up or cancel; in TOUCH_SWIPE, TOUCH_MENU and TOUCH_CLOSE the list consumes events without
	 * passing them to ListView.
	 */
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_UNDECIDED = 1; // 还不知道是横划还是竖划
	private static final int TOUCH_SWIPE = 2;     // 横划, 拉出菜单
	private static final int TOUCH_SCROLL = 3;    // 交给列表
	private static final int TOUCH_MENU = 4;      // 按在打开的菜单按钮上
	private static final int TOUCH_CLOSE = 5;     // 关闭打开的菜单, 吃掉这次触摸

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;

	private int mTouchSlop;
	private int mTouchState = TOUCH_NONE;
	private float mDownX;
	private float mDownY;
	private SwipeMenuLayout mTouchRow;
	/**
	 * Row left open by the last swipe, so that the next down can target its menu or close it.
	 */
	private SwipeMenuLayout mOpenRow;
	/**
	 * Button index hit by the down on the open row, or -1; the up must land on the same index to
	 * count as a click.
	 */
	private int mMenuIndex = -1;

	public SwipeMenuListView(Context context) {
		super(context);
		init(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A null adapter stays null; any other is wrapped together with this list, and rowAt only
		// acts on children that are SwipeMenuLayout.
		super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter, this));
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	SwipeMenuCreator getMenuCreator() {
		return mMenuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		mOnMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouchRow = rowAt(ev.getX(), ev.getY());
			// While a row is open, a down never reaches ListView: it is either a press on one of
			// its menu buttons or a tap that closes it.
			if (mOpenRow != null && mOpenRow.isOpen()) {
				// The x is made relative to the row's left edge; a down on any other row gives -1
				// and so counts as a closing tap.
				mMenuIndex = mOpenRow == mTouchRow ? mOpenRow.menuIndexAt(ev.getX() - mOpenRow.getLeft()) : -1;
				if (mMenuIndex >= 0) {
					mTouchState = TOUCH_MENU;
				} else {
					mOpenRow.closeMenu();
					mOpenRow = null;
					mTouchState = TOUCH_CLOSE;
				}
				return true;
			}
			// The row was closed some other way, so it is forgotten.
			mOpenRow = null;
			mTouchState = TOUCH_UNDECIDED;
			break;

		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (mTouchState == TOUCH_UNDECIDED) {
				// A swipe needs all four conditions, e.g. slop 16, dx -40, dy 5 swipes; with dy 50
				// the vertical branch below takes it instead.
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && mTouchRow != null && mTouchRow.hasMenu()) {
					mTouchState = TOUCH_SWIPE;
					// 列表不再处理这次触摸 (no row click, no scroll)
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					// Keeps ancestors from intercepting the rest of this gesture.
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				} else if (Math.abs(dy) > mTouchSlop) {
					// Decided only once: after a scroll the state is never looked at again, so a
					// later sideways move does not swipe.
					mTouchState = TOUCH_SCROLL;
				}
			}
			if (mTouchState == TOUCH_SWIPE) {
				// The offset grows as the finger goes left: down at x 700 and now at 450 gives dx
				// -250 and offset 250.
				mTouchRow.setOffset((int) -dx);
				return true;
			}
			if (mTouchState == TOUCH_MENU || mTouchState == TOUCH_CLOSE) {
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean bUp = ev.getActionMasked() == MotionEvent.ACTION_UP;
			// The state is read and reset first, so every branch below leaves the list ready for
			// the next down.
			int state = mTouchState;
			mTouchState = TOUCH_NONE;
			if (state == TOUCH_SWIPE) {
				// Only a real up can open; with a menu 200 wide, an offset of 250 opens (over 100)
				// and 90 closes, and a cancel always closes.
				if (bUp && mTouchRow.getOffset() > mTouchRow.getMenuWidth() / 2) {
					mTouchRow.openMenu();
					mOpenRow = mTouchRow;
				} else {
					mTouchRow.closeMenu();
				}
				return true;
			}
			if (state == TOUCH_MENU) {
				SwipeMenuLayout row = mOpenRow;
				// A click needs the up on the same row and the same button as the down; sliding
				// off still closes the row but calls no listener.
				boolean bClick = bUp && rowAt(ev.getX(), ev.getY()) == row
						&& row.menuIndexAt(ev.getX() - row.getLeft()) == mMenuIndex;
				row.closeMenu();
				mOpenRow = null;
				if (bClick && mOnMenuItemClickListener != null) {
					mOnMenuItemClickListener.onMenuItemClick(row.getPosition(), row.getMenu(), mMenuIndex);
				}
				return true;
			}
			if (state == TOUCH_CLOSE) {
				// The up of a closing tap is swallowed too, so the row under it gets no click.
				return true;
			}
			break;
		}
		// Idle, undecided and scroll gestures reach ListView unchanged.
		return super.dispatchTouchEvent(ev);
	}

	/** the row view under (x, y), or null */
	private SwipeMenuLayout rowAt(float x, float y) {
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION) {
			return null;
		}
		// The child index is the adapter position minus the first visible position.
		View v = getChildAt(position - getFirstVisiblePosition());
		// Any child that is not a SwipeMenuLayout gives null, and that touch cannot swipe.
		return v instanceof SwipeMenuLayout ? (SwipeMenuLayout) v : null;
	}
}
