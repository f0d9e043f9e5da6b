package com.galrotix.widget.pullableview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载布局. Its child in the layout is the content, normally a Pullable view.
 * Pulling the content down from its top past the header height calls onRefresh, pulling it up
 * from its bottom past the footer height calls onLoadMore (unless hideMore(true)); the content
 * stays moved until refreshFinish / loadmoreFinish. showNoResult / showNetError put a text over
 * the content.
 */
public class PullToRefreshLayout extends ViewGroup {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	private static final int INIT = 0;
	private static final int REFRESHING = 1;
	private static final int LOADING = 2;
	private static final float RATIO = 2; // 手指移动距离与内容移动距离之比

	private int state = INIT;
	private OnRefreshListener mListener;

	private TextView headView;      // 下拉头
	private TextView loadmoreView;  // 上拉头
	private TextView tipView;       // 无数据/网络错误提示
	private int refreshDist;        // 头的高度, 也是触发刷新/加载的距离
	private float pullY = 0;        // >0 下拉, <0 上拉

	private int mTouchSlop;
	private float downX;
	private float downY;
	private float lastY;
	private boolean bPulling = false;
	private boolean bHorizontal = false;
	private int pullDir = 0;

	private boolean bNoMore = false;
	private boolean bNetError = false;
	private boolean bNoResult = false;
	private String strNoResult = "";

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshDist = (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);

		headView = newTextView(context);
		loadmoreView = newTextView(context);
		tipView = newTextView(context);
		tipView.setTextSize(16);
		tipView.setVisibility(View.GONE);
		addView(headView);
		addView(loadmoreView);
		addView(tipView);
		updateHeadText();
	}

	private TextView newTextView(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.parseColor("#666666"));
		tv.setTextSize(14);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 提示文字画在内容上面
		bringChildToFront(tipView);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public boolean getIsPullDown() {
		return state == REFRESHING;
	}

	public boolean getIsPullUp() {
		return state == LOADING;
	}

	/**
	 * 刷新开始: shows the header and calls onRefresh, as if the user had pulled down.
	 */
	public void autoRefresh() {
		state = REFRESHING;
		moveTo(refreshDist);
		if (mListener != null) {
			mListener.onRefresh(this);
		}
	}

	/**
	 * 刷新结束; the content goes back. A fresh first page follows, so an earlier "no result"
	 * text is removed (the caller shows it again if the page is empty).
	 * @param refreshResult SUCCEED (0) or FAIL
	 */
	public void refreshFinish(int refreshResult) {
		state = INIT;
		bNoResult = false;
		updateTip();
		moveTo(0);
	}

	/**
	 * 加载结束; the content goes back.
	 * @param refreshResult SUCCEED (0) or FAIL
	 */
	public void loadmoreFinish(int refreshResult) {
		state = INIT;
		moveTo(0);
	}

	/**
	 * Every reply that reaches the screen calls this; a good reply (false) also removes an earlier
	 * "no result" text, which the screen shows again if the new list is empty.
	 */
	public void showNetError(boolean bShow) {
		bNetError = bShow;
		if (!bShow) {
			bNoResult = false;
		}
		updateTip();
	}

	public void showNoResult(boolean bShow, String strText) {
		bNoResult = bShow;
		strNoResult = strText == null ? "" : strText;
		updateTip();
	}

	/**
	 * @param bHide true = no more pages: pull-up does not load and the footer says so
	 */
	public void hideMore(boolean bHide) {
		bNoMore = bHide;
		updateHeadText();
	}

	private void updateTip() {
		if (bNetError) {
			tipView.setText("网络连接失败");
			tipView.setVisibility(View.VISIBLE);
		} else if (bNoResult) {
			tipView.setText(strNoResult);
			tipView.setVisibility(View.VISIBLE);
		} else {
			tipView.setVisibility(View.GONE);
		}
	}

	private void updateHeadText() {
		if (state == REFRESHING) {
			headView.setText("正在刷新...");
		} else {
			headView.setText(pullY >= refreshDist ? "释放立即刷新" : "下拉刷新");
		}
		if (bNoMore) {
			loadmoreView.setText("没有更多数据了");
		} else if (state == LOADING) {
			loadmoreView.setText("正在加载...");
		} else {
			loadmoreView.setText(-pullY >= refreshDist ? "释放立即加载" : "上拉加载更多");
		}
	}

	/** 移动内容: y > 0 shows the header, y < 0 the footer */
	private void moveTo(float y) {
		pullY = y;
		scrollTo(0, (int) -y);
		updateHeadText();
	}

	private View getContentView() {
		View first = null;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v == headView || v == loadmoreView || v == tipView) {
				continue;
			}
			if (v instanceof Pullable) {
				return v;
			}
			if (first == null) {
				first = v;
			}
		}
		return first;
	}

	private boolean canPullDown() {
		View v = getContentView();
		if (v instanceof Pullable) {
			return ((Pullable) v).canPullDown();
		}
		// 普通内容: 在顶部时可以下拉
		return v == null || !v.canScrollVertically(-1);
	}

	private boolean canPullUp() {
		View v = getContentView();
		return v instanceof Pullable && ((Pullable) v).canPullUp();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			lastY = downY;
			bPulling = false;
			bHorizontal = false;
			break;

		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			if (!bPulling && !bHorizontal && state == INIT) {
				float tdx = ev.getX() - downX;
				float tdy = ev.getY() - downY;
				if (Math.abs(tdx) > mTouchSlop && Math.abs(tdx) > Math.abs(tdy)) {
					bHorizontal = true; // 横划交给内容
				} else if (Math.abs(tdy) > mTouchSlop && ((tdy > 0 && canPullDown()) || (tdy < 0 && canPullUp()))) {
					bPulling = true;
					pullDir = tdy > 0 ? 1 : -1;
					// 内容不再处理这次触摸
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
			}
			if (bPulling) {
				float y = pullY + dy / RATIO;
				moveTo(pullDir > 0 ? Math.max(0, y) : Math.min(0, y));
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (bPulling) {
				bPulling = false;
				release();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void release() {
		if (pullY >= refreshDist) {
			autoRefresh();
		} else if (-pullY >= refreshDist && !bNoMore) {
			state = LOADING;
			moveTo(-refreshDist);
			if (mListener != null) {
				mListener.onLoadMore(this);
			}
		} else {
			moveTo(0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			int h = (v == headView || v == loadmoreView) ? refreshDist : height;
			v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v == headView) {
				v.layout(0, -refreshDist, width, 0);
			} else if (v == loadmoreView) {
				v.layout(0, height, width, height + refreshDist);
			} else {
				v.layout(0, 0, width, height);
			}
		}
	}
}
