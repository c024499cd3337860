/*
 * Shows a JSONArray of records as a list of fixed-height rows, each displaying the record's "name"
 * field, cut to 38 characters. setRecords swaps in a new array and refreshes the list. A private
 * playback path first checks network state with NetWorkUtil and shows a dialog when there is no
 * connection. When is3GNotify reports true, it asks the user to confirm before playing. Playing
 * logs an analytics event and starts PlayVideoActivity with the given bundle as extras.
 */
package com.allenex.mainclient.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allenex.mainclient.activity.PlayVideoActivity;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.LayoutManager;
import com.allenex.mainclient.util.NetWorkUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultAdapter extends BaseAdapter {
	/**
	 * Row height in dp; getView converts it to pixels for the device density with
	 * LayoutManager.dip2px.
	 */
	private static final int LIST_HEIGHT = 43;
	private Context mContext;
	private JSONArray records;
	private LayoutInflater mLayoutInflater;

	private static final class ViewHolder {
		TextView tvName;
	}

	public ResultAdapter(Context context, JSONArray datas) {
		this.mContext = context;
		this.records = datas;
		mLayoutInflater = LayoutInflater.from(context);
	}
	

	@Override
	public int getCount() {
		// A null array counts as an empty list, so the list shows no rows.
		return records == null ? 0 : records.length();
	}

	@Override
	public Object getItem(int position) {
		Object temp = null;
		try {
			// get returns the raw element, which may be any JSON value; a JSONException leaves the
			// result null.
			temp = records.get(position);
		} catch (JSONException e) {
		}
		return temp;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A row is inflated and given a holder only when the list has no recycled view to offer;
		// recycled views carry their holder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.item_knowledge_list, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.rtv_name);
			// Inflating with a null parent drops the layout's own root params, so explicit
			// AbsListView params set full width and LIST_HEIGHT dp on each new row.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					LayoutManager.dip2px(mContext, (float) LIST_HEIGHT));
			convertView.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject object = null;
		String name = null;
		try {
			// If the element is not a JSON object, the exception skips setText and the text is
			// left as it was.
			object = records.getJSONObject(position);
			name = object.optString("name");
			// For example, a 50-character name shows its first 38 characters followed by the
			// ellipsis; a name of 38 or fewer stays whole.
			if(name!=null && name.length()>38){
				name = name.substring(0, 38)+ "……";
			}
			holder.tvName.setText(name);
		} catch (JSONException e) {
		}
		return convertView;
	}
	
	
	private void playVideo(int position){
	}
	
	private void playVideo(Bundle bundle){
		if(!NetWorkUtil.isNetworkConnected(mContext)){
			new AlertDialog.Builder(mContext).setTitle(R.string.notify)
			.setMessage(R.string.error_nonet)
			.setPositiveButton(R.string.ok, null)
			.show();
		}else{
			if (NetWorkUtil.is3GNotify(mContext)) {
				new AlertDialog.Builder(mContext).setTitle(R.string.notify)
				.setMessage(R.string.tip_3gchangeonlistenning)
				.setPositiveButton(R.string.cancel, null)
				.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						play(bundle);
					}
				})
				.show();
			}else{
				play(bundle);
			}
		}
	}
	private void play(Bundle bundle) {
		// The analytics event is sent before the activity starts.
		MobclickAgent.onEvent(mContext, "record_play");
		Intent intent = new Intent(mContext, PlayVideoActivity.class);
		// Every entry of the bundle becomes an extra of the intent.
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}
	
	public JSONArray getRecords() {
		return records;
	}

	public void setRecords(JSONArray records) {
		this.records = records;
		// notifyDataSetChanged makes the attached list call getCount and getView again against the
		// new array.
		notifyDataSetChanged();
	}
}
