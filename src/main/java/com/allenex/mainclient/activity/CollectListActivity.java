/*
 * Shows the user's saved questions for the current subject as a list built from an Integer-keyed
 * map, and opens the saved-question detail screen when a row is tapped. The subject starts as the
 * one held by the application object and is replaced whenever a refresh broadcast carrying a
 * subject arrives. Both onResume and that broadcast rebuild the list through initDate. The
 * receiver is registered during setup and unregistered in onDestroy, so those two calls must stay
 * paired.
 */
package com.allenex.mainclient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allenex.mainclient.adapter.CollectListAdapter;
import com.allenex.mainclient.dao.SavedPaperDao;
import com.allenex.mainclient.domain.Question;
import com.allenex.mainclient.domain.QuestionsList;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.phone.BaseActivity2;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectListActivity extends BaseActivity2 {

	private ListView lv_collects;
	private List<QuestionsList> lists;
	private CollectListAdapter adapter;
	/**
	 * Rebuilt on every initDate call; each key becomes a QuestionsList.type and its value becomes
	 * that row's questions.
	 */
	private Map<Integer, List<Question>> questions_map;
	private MyApplication application;
	private MyReciver reciver;
	private Subject subject;
	private MyApplication myApplication;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.collect_list);
	}

	@Override
	public void dealLogicBeforeInitView() {
		myApplication = (MyApplication) getApplicationContext();
		subject = myApplication.getSubjectFromRefresh();
		IntentFilter intentFilter = new IntentFilter(); 
		intentFilter.addAction("com.allenex.mainclient.refresh");  
		reciver=new MyReciver();
		registerReceiver(reciver, intentFilter);
		lists = new ArrayList<QuestionsList>();
		adapter = new CollectListAdapter(CollectListActivity.this);
		application=(MyApplication) getApplicationContext();
	}

	@Override
	public void initView() {
		lv_collects=(ListView) findViewById(R.id.lv_collects);
		lv_collects.setOnItemClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
	}

	@Override
	public void onClickEvent(View v) {

	}
	
	/**
	 * Does nothing while subject is null. Otherwise it clears lists and passes each of the
	 * subject's saved questions to the DAO along with a fresh map. It then either shows the
	 * empty-state text, or turns each map entry into a row and hands the whole list to the
	 * adapter.
	 */
	private void initDate(){
		if(subject != null){
			lists.clear();
			SavedPaperDao dao = new SavedPaperDao(CollectListActivity.this);
			questions_map = new HashMap<Integer, List<Question>>();
			for (Question question : dao.getSavedQUestions(subject)) {
				dao.addQuestion(question, questions_map);
			}
			if(questions_map == null || questions_map.isEmpty()){
				findViewById(R.id.lv_collects).setVisibility(View.GONE);
				findViewById(R.id.tv_noDate).setVisibility(View.VISIBLE);
			}else{
				for(Map.Entry<Integer, List<Question>> entry : questions_map.entrySet()){
					 QuestionsList list = new QuestionsList();
					 list.type = entry.getKey();
					 list.questions =  entry.getValue();
					 lists.add(list);
				}
				adapter.setLists(lists);
				lv_collects.setAdapter(adapter);
				findViewById(R.id.lv_collects).setVisibility(View.VISIBLE);
				findViewById(R.id.tv_noDate).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the source tag goes in the extras; the detail screen loads the saved questions
		// itself from the application's subject.
		Intent intent = new Intent(CollectListActivity.this,CollectQuestionDetailActivity.class);
		intent.putExtra("from", "collect_list");
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		// Reloading on every resume means questions deleted on the detail screen are already gone
		// when the user comes back.
		initDate();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(reciver);
		super.onDestroy();
	}
	
	private class MyReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals("com.allenex.mainclient.refresh")) {
				// The broadcast's subject replaces the current one even if it is null, in which
				// case initDate leaves the list as it was.
				subject = intent.getParcelableExtra("refreshSubject");
				initDate();
			}
		}
	}
}
