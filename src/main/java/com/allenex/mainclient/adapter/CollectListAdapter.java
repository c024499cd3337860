/*
 * Shows collected questions grouped by type, each row giving a type label and how many questions
 * the group holds. getCount calls lists.size() directly, so setLists must be called before the
 * adapter is attached. setLists does not notify the view, so the caller must call
 * notifyDataSetChanged after replacing the list.
 */
package com.allenex.mainclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allenex.mainclient.domain.QuestionsList;
import com.allenex.mainclient.phone.R;

import java.util.List;

public class CollectListAdapter extends BaseAdapter {
	private Context context;
	private List<QuestionsList> lists;// 试题列表
	/**
	 * Shared holder field, reassigned on each getView call to the row being bound.
	 */
	private ViewHolder viewHolder;

	public CollectListAdapter(Context context) {
		this.context = context;
	}

	public void setLists(List<QuestionsList> lists) {
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {

		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.collect_list_item,
					null);
			viewHolder.tv_type = (TextView) convertView
					.findViewById(R.id.tv_type);
			viewHolder.tv_questions_num = (TextView) convertView
					.findViewById(R.id.tv_questions_num);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Any code that no case matches, including 12, leaves the label empty.
		String type = "";
		// 题型， 1:单选,2:多选,3:判断,4:简答, 5:计算,6:综合 7 其他 8 计算分析 9 案例分析 10 操作题 11
		// 不定项选择题 13 计算题（单选模式） 14 综合分析题(不定项模式)
		switch (lists.get(position).type) {
		case 1:
			type = "单选";
			break;
		case 2:
			type = "多选";
			break;
		case 3:
			type = "判断";
			break;
		case 4:
			type = "简答";
			break;
		case 5:
			type = "计算";
			break;
		case 6:
			type = "综合";
			break;
		case 7:
			type = "其它";
			break;
		case 8:
			type = "计算分析";
			break;
		case 9:
			type = "案例分析";
			break;
		case 10:
			type = "操作题";
			break;
		case 11:
			type = "不定项选择题";
			break;
		case 13:
			type = "计算题（单选模式）";
			break;
		case 14:
			type = "综合分析题（不定项模式）";

			break;
		default:

			break;
		}
		viewHolder.tv_type.setText("" + type);
		// The number shown is the size of this group's questions list.
		viewHolder.tv_questions_num.setText(""
				+ lists.get(position).questions.size());
		return convertView;
	}

	private class ViewHolder {
		TextView tv_questions_num;
		TextView tv_type;

	}
}
