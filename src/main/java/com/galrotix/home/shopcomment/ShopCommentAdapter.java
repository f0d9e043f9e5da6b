/*
 * Binds each shop comment to a list row showing the author's avatar, name, time, rating, text,
 * image thumbnails, and either a reply button or the posted reply. Rows are recycled through a
 * ViewHolder kept in the view's tag. The reply click listener is attached once per inflated row
 * and reads the comment id from a tag refreshed on every bind, so a recycled row replies to the
 * comment it currently shows. Tapping reply opens a new ReplyCommentPopupWindow anchored to the
 * tapped view. Tapping a thumbnail opens the image browser.
 */
package com.galrotix.home.shopcomment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrotix.bean.ShopCommentInfo;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.DisplayImageOptionsMgr;
import com.galrotix.widget.CircleImageView;
import com.galrotix.widget.NoScrollGridView;

import java.util.List;

/**
 * 门店评论适配器
 */
public class ShopCommentAdapter extends BaseAdapter {

    private Context mContext;
    private List<ShopCommentInfo> mList;
    /**
     * Holds only the most recently opened reply window; each reply tap replaces it with a new
     * instance.
     */
    private ReplyCommentPopupWindow replyWindow;

    public class ViewHolder {
        CircleImageView imgUserHead;// user's header img
        TextView mUserName;// user's name
        TextView mTime;// publish time
        TextView textView_content, textView_contentReply,tv_reply;// topic content
        NoScrollGridView gridView;// images
        View layout_gridview, layout_reply;
        RatingBar ratingBar_shop;
        TextView tv_rate,textView_timeReply;
        LinearLayout l_reply;
    }

    public ShopCommentAdapter(Context _context) {
        this.mContext = _context;
    }

    /**
     * Keeps the caller's list by reference, so the Activity's later clear and addAll show up after
     * notifyDataSetChanged.
     */
    public ShopCommentAdapter(List<ShopCommentInfo> _list, Context _context) {
        this.mContext = _context;
        this.mList = _list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ShopCommentInfo getItem(int position) {
        return mList.get(position);

    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across refreshes.
        return position;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_comment, parent, false);
            holder.layout_gridview = convertView.findViewById(R.id.layout_gridview);
            holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
            holder.imgUserHead = (CircleImageView) convertView.findViewById(R.id.iv_userHead);
            holder.mUserName = (TextView) convertView.findViewById(R.id.textView_username);
            holder.mTime = (TextView) convertView.findViewById(R.id.textView_time);
            holder.textView_content = (TextView) convertView.findViewById(R.id.textView_content);
            holder.ratingBar_shop = (RatingBar) convertView.findViewById(R.id.ratingBar_shop);
            holder.tv_rate = (TextView) convertView.findViewById(R.id.tv_rate);
            holder.layout_reply = convertView.findViewById(R.id.layout_reply);
            holder.textView_timeReply = (TextView) convertView.findViewById(R.id.textView_timeReply);
            holder.textView_contentReply = (TextView) convertView.findViewById(R.id.textView_contentReply);
            holder.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
            holder.l_reply = (LinearLayout) convertView.findViewById(R.id.l_reply);
            holder.l_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String commentId = String.valueOf(v.getTag());
                    // The view's context must be the Activity implementing
                    // OnReplySendClickListener, since the window casts it both to Activity and to
                    // that listener.
                    replyWindow = new ReplyCommentPopupWindow((Activity) v.getContext(),commentId);
                    replyWindow.showPopupWindow(v);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ShopCommentInfo info = getItem(position);
        // Tags are reset on every bind because recycled rows still hold the previous comment's
        // values.
        holder.l_reply.setTag(info.getId());
        holder.gridView.setTag(position);
        // An empty rate string hides both the stars and the score text. Otherwise a value such as
        // "4.5" goes through Common.parseFloat for the stars and shows as "4.5分".
        if(info.strRate.equals("")){
            holder.ratingBar_shop.setVisibility(View.GONE);
            holder.tv_rate.setVisibility(View.GONE);
        }else{
            holder.ratingBar_shop.setVisibility(View.VISIBLE);
            holder.ratingBar_shop.setRating(Common.parseFloat(info.strRate));
            holder.tv_rate.setVisibility(View.VISIBLE);
            holder.tv_rate.setText(info.getStrRate() + "分");
        }

        // Visibility is set in both branches so a recycled row never shows the reply button and
        // the posted reply together.
        if (!info.replyFlag) {
            holder.layout_reply.setVisibility(View.GONE);
            holder.l_reply.setVisibility(View.VISIBLE);
            holder.tv_reply.setText("回复解释");
            holder.l_reply.setClickable(true);
        }else {
            holder.l_reply.setVisibility(View.GONE);
            holder.layout_reply.setVisibility(View.VISIBLE);
            holder.textView_timeReply.setText(info.strReplayTime);
            holder.textView_contentReply.setText("回复解释 : " + info.strReplayContent);
            holder.l_reply.setClickable(false);
        }

        holder.mUserName.setText(info.getName());
        holder.mTime.setText(Common.convertDateFormat(info.getPulishTime())+"发出评论");
        // Content that is blank after trimming hides the text view rather than leaving an empty
        // line.
        if (info.getStrContent().trim().equals("")) {
            holder.textView_content.setVisibility(View.GONE);
        } else {
            holder.textView_content.setVisibility(View.VISIBLE);
            holder.textView_content.setText(info.strContent);
        }

        // The grid is hidden first so a recycled row that had images does not keep them when this
        // comment has none.
        holder.layout_gridview.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(info.strHeadImg, holder.imgUserHead, DisplayImageOptionsMgr.getDisplayHeadOptions());
        if (info.getImgUrls() != null && info.getImgUrls().size() > 0) {
            holder.layout_gridview.setVisibility(View.VISIBLE);
            final int nW = Common.dip2px(mContext, 38.0F);
            final int nHSpacing = Common.dip2px(mContext, 7.0F);
            holder.gridView.setColumnWidth(nW);
            // Columns follow getTop2ImagUrls, while the click handler below opens the getImgUrls
            // list, so the tapped position indexes that list.
            holder.gridView.setNumColumns(info.getTop2ImagUrls().size());
            holder.gridView.setHorizontalSpacing(nHSpacing);
            MyGridAdapter adapter = new MyGridAdapter(info.getTop2ImagUrls(), mContext, R.layout.topic_img_item,nW);
            holder.gridView.setAdapter(adapter);

            // 按图片数量设置网格宽度
            holder.gridView.post(new Runnable() {
                @Override
                public void run() {
                    // Width covers the columns plus the gaps between them. With 2 images at
                    // density 2, nW is 76 px and nHSpacing is 14 px, so the grid is 76*2+14*1 =
                    // 166 px wide and 76 px tall. Posting runs this later on the UI thread, after
                    // the adapter set above is attached.
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(nW * holder.gridView.getCount() + nHSpacing * (holder.gridView.getCount() - 1), nW);
                    holder.gridView.setLayoutParams(param);
                }

            });

            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                    Common.imageBrower(view.getContext(), position1, info.getImgUrls());
                }
            });
        }
        return convertView;
    }
}
