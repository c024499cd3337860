/*
 * Binds a list of Answer records to rows of answer_item_layout, keeping each row's child views in
 * a ViewHolder stored in the row's tag so recycled rows skip findViewById. Each row shows the
 * title as HTML, the section and source names, a time, and two status icons chosen from the
 * answer's read status and type. setReplies only swaps the list reference, so whoever calls it
 * must also call notifyDataSetChanged for the list to redraw.
 */
package com.allenex.mainclient.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.mainclient.domain.Answer;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.DateUtils;

import java.util.List;

public class AnswerAdapter extends BaseAdapter
{
    private Context context;
    /**
     * May be null; getCount then reports 0, so the list view never asks getItem or getView for a
     * position.
     */
    private List<Answer> replies;

    public AnswerAdapter(Context context, List<Answer> messages)
    {
        this.context = context;
        replies = messages;

        // 使用inflate()方法加载XML界面定义
        mLayoutInflater = LayoutInflater.from(context);
    }

    // 组件集合，对应xml文件的组件
    static class ViewHolder
    {
        public TextView reply_item_title_tv;
        public TextView reply_item_chapter_tv;
        public TextView reply_item_out_tv;
        public TextView reply_item_time;
        public ImageView iv_yuandian;
        public ImageView iv_tanhao;
    }

    // xml转化为View的辅助类
    private LayoutInflater mLayoutInflater;
    /**
     * Reassigned on every getView call to the holder of the row being bound; its value between
     * calls means nothing.
     */
    private ViewHolder viewHolder;

    // 重载函数
    public int getCount()
    {
        return replies == null ? 0 : replies.size();
    }

    /**
     * Replaces the list without notifying the view.
     */
    public void setReplies(List<Answer> replies)
    {
        this.replies = replies;
    }

    public Object getItem(int position)
    {
        return replies.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // 读取xml布局，获取对应的组件
        if (convertView == null)
        {
            // A new row is inflated with no parent, and its child views are looked up once here
            // and kept in the tag.
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.answer_item_layout, null);
            viewHolder.reply_item_title_tv = (TextView) convertView.findViewById(R.id.reply_item_title_tv);
            viewHolder.reply_item_chapter_tv = (TextView) convertView.findViewById(R.id.reply_item_chapter_tv);
            viewHolder.reply_item_out_tv = (TextView) convertView.findViewById(R.id.reply_item_out_tv);
            viewHolder.reply_item_time = (TextView) convertView.findViewById(R.id.reply_item_time);
            viewHolder.iv_yuandian = (ImageView) convertView.findViewById(R.id.iv_yuandian);
            viewHolder.iv_tanhao = (ImageView) convertView.findViewById(R.id.iv_tanhao);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Answer reply = replies.get(position);
        String filnal = reply.getFinalTitle();
        // The final title wins when present, otherwise the plain title; either way it is parsed as
        // HTML, so markup in it shows as formatting.
        viewHolder.reply_item_title_tv.setText(Html.fromHtml(filnal == null ? reply.getTitle() : filnal));
        viewHolder.reply_item_chapter_tv.setText("章节 : " + reply.getSectionName());
        viewHolder.reply_item_out_tv.setText("出处 : " + reply.getSourceName());

        // An answer time of 0 counts as unset, and the creation time is shown instead.
        if (reply.getAnswerTime() != 0)
        {
            viewHolder.reply_item_time.setText(DateUtils.getTime2(reply.getAnswerTime()));
        }
        else
        {
            viewHolder.reply_item_time.setText(DateUtils.getTime2(reply.getCreateTime()));
        }
        // Images are cleared first so a recycled row does not keep the icons of the item it showed
        // before.
        viewHolder.iv_yuandian.setImageBitmap(null);
        viewHolder.iv_tanhao.setImageBitmap(null);
        // Only type 1 changes icon visibility: status 9 hides both icons, 0 shows only iv_tanhao
        // and 1 shows only iv_yuandian. For any other pair neither visibility is touched here, so
        // each icon keeps whatever visibility this row view last had, with its image already
        // cleared.
        if (reply.getReadStatus() == 9 && reply.getType() == 1)
        {
            viewHolder.iv_yuandian.setVisibility(View.INVISIBLE);
            viewHolder.iv_tanhao.setVisibility(View.INVISIBLE);
        }
        else if (reply.getReadStatus() == 0 && reply.getType() == 1)
        {
            viewHolder.iv_yuandian.setImageDrawable(context.getResources().getDrawable(R.drawable.messagecenter_middle_dian));
            viewHolder.iv_tanhao.setImageDrawable(context.getResources().getDrawable(R.drawable.answer_middle_exclamation_normal));
            viewHolder.iv_yuandian.setVisibility(View.INVISIBLE);
            viewHolder.iv_tanhao.setVisibility(View.VISIBLE);
        }
        else if (reply.getReadStatus() == 1 && reply.getType() == 1)
        {
            viewHolder.iv_yuandian.setImageDrawable(context.getResources().getDrawable(R.drawable.messagecenter_middle_dian));
            viewHolder.iv_tanhao.setImageDrawable(context.getResources().getDrawable(R.drawable.answer_middle_exclamation_normal));
            viewHolder.iv_yuandian.setVisibility(View.VISIBLE);
            viewHolder.iv_tanhao.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public List<Answer> getReplies()
    {
        return replies;
    }

}
