/*
 * Shows the score report for the exam paper held by the application object: total score, your
 * score, right rate, time used, right and wrong counts, and a grid of question cells for each
 * question type. The report map, the full question list and the questions grouped by type are read
 * through PaperCardDao before the views are built. initView fills the summary, then initDate turns
 * each type group into a QuestionsList and adds it to the objective section or the other section.
 * Tapping a cell, or the wrong-answer button, hands a question list to the application object and
 * opens AnswerRecordActivity.
 */
package com.allenex.mainclient.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allenex.mainclient.adapter.ScoreCardAdapter;
import com.allenex.mainclient.dao.PaperCardDao;
import com.allenex.mainclient.domain.ExaminationPaper;
import com.allenex.mainclient.domain.Question;
import com.allenex.mainclient.domain.QuestionsList;
import com.allenex.mainclient.phone.BaseActivity2;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.tagmanager.Utils;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.view.MyGridView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScoreCardActivity extends BaseActivity2{

	private LinearLayout ll_customer_addview; //定义客观题布局
	private LinearLayout ll_obj_addview; //定义主观题布局
	private MyApplication application; //获得全局应用
	private ExaminationPaper examinationPaper; //获取试卷
	private PaperCardDao paperRecordDao; //数据库操作对象
	private Map<String, String> map; //存储历史记录的map
	private List<Question> questions; //储存question的list
	private Map<Integer,List<Question>> maps; //按题型分组的题目
	/**
	 * Chinese numerals for section headings, indexed by QuestionsList.position, so the first group
	 * is headed 一.
	 */
	private String[] positions = {"一","二","三","四","五","六","七","八","九","十","十一","十二","十三","十四"};
	private List<QuestionsList> lists; //将map 按照类型放入list
	private List<Question> error_questions; //错误问题list
	private AlertDialog dialog;
	/**
	 * Set only by addObjectView; initDate reads it after all groups are added, to show or hide the
	 * tv_object title.
	 */
	private boolean hasObject = false; //标记是否有主观题
	private String answeredObjectiveQuestionScore;//已完成的客观题得分
	private String rightObjectiveQuestionScore;//答对的客观题得分
	private String allObjectiveQuestionScore;//所有的客观题分
	private int examTimeSec;
	private String examinationHistoryId;
	private long terminateTime;
	private TextView tv_total_score;
	private TextView tv_your_score;
	private TextView tv_right_rate;
	private TextView tv_use_time;
	private TextView tv_right_num;
	private TextView tv_error_num;
	private ScrollView scroll_score;
	private LinearLayout ll_top;
	@Override
	public void setContentLayout() {
		setContentView(R.layout.score_card);
		ActivityTaskManager.getInstance().putActivity2("ScoreCardActivity", this);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// initView and initDate read map, questions and maps, so all three are loaded here first;
		// lists starts empty because initDate appends to it.
		application = (MyApplication) getApplicationContext();
		examinationPaper = application.getExaminationPaper();
		paperRecordDao = new PaperCardDao(ScoreCardActivity.this);
		map = paperRecordDao.getReport(examinationPaper);
		questions = paperRecordDao.getQuestionsByPaper(examinationPaper);
		maps = paperRecordDao.getRecordQuestionsByPaper(examinationPaper);
		lists = new ArrayList<QuestionsList>();
	}

	@Override
	public void initView() {
		findViewById(R.id.ll_back).setOnClickListener(this);
		findViewById(R.id.ll_lookError).setOnClickListener(this);
		ll_customer_addview = (LinearLayout) findViewById(R.id.ll_customer_addview);
		ll_obj_addview = (LinearLayout) findViewById(R.id.ll_obj_addview);
		ll_top = (LinearLayout) findViewById(R.id.ll_top);
		tv_total_score = (TextView) findViewById(R.id.tv_total_score);
		tv_your_score = (TextView) findViewById(R.id.tv_your_score);
		tv_right_rate = (TextView) findViewById(R.id.tv_right_rate);
		tv_use_time = (TextView) findViewById(R.id.tv_use_time);
		tv_right_num = (TextView) findViewById(R.id.tv_right_num);
		tv_error_num = (TextView) findViewById(R.id.tv_error_num);
		scroll_score = (ScrollView) findViewById(R.id.scroll_score);
		
		if (!map.isEmpty()) {
			tv_total_score.setText(map.get("qustionscores")); //题目总分
			tv_your_score.setText(map.get("totalpoints")); //目前得分
			tv_right_rate.setText(map.get("correct")); //正确率
			// totaltime holds whole seconds; for example 3725 splits into 01:02:05 through
			// getHour, getMin and getSec.
			int number = Integer.parseInt(map.get("totaltime")); //用时秒
			tv_use_time.setText(getHour(number) + ":" + getMin(number)+":"+getSec(number));
			tv_right_num.setText(map.get("rightnum")); //正确题数
			tv_error_num.setText(map.get("errornum")); //错误题数
		}
		scroll_score.requestChildFocus(ll_top, null);  //让界面停在顶部
		initDate();
	}
	
	/**
	 * 整理试卷数据到各部分中
	 */
	private  void initDate(){
		if (!maps.isEmpty()) {
			// i numbers the groups in the entrySet order of maps, and that number picks the
			// heading numeral from positions.
			int i =0;
			for (Map.Entry<Integer, List<Question>> entry :  maps.entrySet()) {
				QuestionsList list = new QuestionsList();
				list.type = entry.getKey();
				list.questions = entry.getValue();
				list.position = i;
				lists.add(list);
				i++;
			}
		}
		
		if (!lists.isEmpty()) {
			Iterator<QuestionsList> iterator =lists.iterator(); //等同于 for(question:lists){} 的泛型迭代器写法
			while (iterator.hasNext()) {
				QuestionsList next = iterator.next();
				// Types 1, 2, 3 and 11 (single choice, multiple choice, true/false, indefinite
				// choice) go to the objective section; every other type goes through
				// addObjectView.
				if(next.type == 1||next.type == 2 || next.type == 3||next.type==11){
					addCustomerView(next);
				}else{
					addObjectView(next);
				}
			}
		}
        // Must run after the loop above, since only addObjectView sets hasObject.
        if (hasObject) { //如果有主观题 显示该栏
        	findViewById(R.id.tv_object).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.tv_object).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Values under 10 get a leading zero, so 5 gives "05".
	 */
	private String getSec(int number) {
		int i = number%60;
		return i<10?"0"+i:i+"";
	}

	private String getMin(int number) {
		int i = number/60%60;
		return i<10?"0"+i:i+"";
	}

	/**
	 * Hours are not wrapped at 24; 100 hours or more prints three digits.
	 */
	private String getHour(int number) {
		int i = number/60/60;
		return i<10?"0"+i:i+"";
	}

	/**
	 * 具体添加客观题题目
	 */
	private void addCustomerView(final QuestionsList questionsList) {
		View view = View.inflate(ScoreCardActivity.this, R.layout.score_question_type_item, null);
		MyGridView gd_score_card = (MyGridView) view.findViewById(R.id.gd_score_card);
		TextView tv_question_type = (TextView) view.findViewById(R.id.tv_question_type);
		ScoreCardAdapter adapter= new ScoreCardAdapter(ScoreCardActivity.this, new ScoreCardAdapter.onClickListener() {
			@Override
			public void onClickListener(int position) {
				// Maps the cell index within this group to the index in the full questions list by
				// uid; the last match wins, and 0 is kept if nothing matches.
				int currentPosition=0;
				
				for(int i = 0;i<questions.size();i++){
					if(questionsList.questions.get(position).getUid() == questions.get(i).getUid()){
						currentPosition = i;
					}
				}
				// The whole paper's list goes to the application object, and the index travels as
				// the currentPosition extra.
				application.setRecord_questions(questions);
				Intent intent = new Intent(ScoreCardActivity.this,AnswerRecordActivity.class);
				intent.putExtra("currentPosition",currentPosition);
				startActivity(intent);
			}

		});
		// true marks the adapter for the objective section; addObjectView passes false to the same
		// adapter class.
		adapter.setCustomer(true);
		adapter.setQuestionsList(questionsList);
		gd_score_card.setAdapter(adapter);
		tv_question_type.setText(positions[questionsList.position]+"、"+getType(questionsList.type));
		ll_customer_addview.addView(view);
	}
	
	/**
	 * 具体添加主观题的每一题
	 */
	public void addObjectView(final QuestionsList questionsList) {
		// Setting the flag here is what makes initDate show the tv_object title.
		hasObject = true;
		View view = View.inflate(ScoreCardActivity.this, R.layout.score_question_type_item, null);
		MyGridView gd_score_card = (MyGridView) view.findViewById(R.id.gd_score_card);
		TextView tv_question_type = (TextView) view.findViewById(R.id.tv_question_type);
		ScoreCardAdapter adapter= new ScoreCardAdapter(ScoreCardActivity.this, new ScoreCardAdapter.onClickListener() {
			@Override
			public void onClickListener(int position) {
				// Same uid lookup as in addCustomerView: the last matching index in questions, or
				// 0 if none matches.
				int currentPosition=0;
				
				//为了取得真正的position 和数据库的uid 配和！！
				for(int i = 0;i<questions.size();i++){
					if(questionsList.questions.get(position).getUid() == questions.get(i).getUid()){
						currentPosition = i;
					}
				}
				application.setRecord_questions(questions);
				Intent intent = new Intent(ScoreCardActivity.this,AnswerRecordActivity.class);
				intent.putExtra("currentPosition",currentPosition);
				startActivity(intent);
			}

		});
		adapter.setCustomer(false);
		adapter.setQuestionsList(questionsList);
		gd_score_card.setAdapter(adapter);
		tv_question_type.setText(positions[questionsList.position]+"、"+getType(questionsList.type));
		ll_obj_addview.addView(view);
	}
	
	
	public String getType(int t){
		// Codes with no case, such as 12, leave the empty string, so the heading shows only the
		// numeral and the separator.
		String type = "";
		switch (t) {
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
			type = "计算题";
			break;
		case 14:
			type = "综合分析题";
			break;
		default:
			break;
		}
		return type;
	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_lookError:
			// Rebuilt on each tap from questions; a question counts as wrong when getAnswerRight
			// returns "2".
			error_questions = new ArrayList<Question>();
			for (Question  question : questions) {
				if("2".equals(question.getAnswerRight())){
					error_questions.add(question);
				}
			}
			// With no wrong answers a dialog is shown instead of opening the review screen.
			if (error_questions.isEmpty()) {
				showNoErrorDialog();
			}else{
				// Only the wrong questions are handed over, with from set to error and no
				// currentPosition extra.
				application.setRecord_questions(error_questions);
				Intent intent = new Intent(ScoreCardActivity.this,AnswerRecordActivity.class);
				intent.putExtra("from","error");
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	public void showNoErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ScoreCardActivity.this);
		builder.setMessage("没有答错试题").setTitle("友情提示").setPositiveButton("确定", null);
		dialog = builder.create();
		// Neither the back key nor a touch outside closes it; the user must press the button to
		// dismiss it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the close event in onStop under the same screen name.
		Utils.pushOpenScreenEvent(ScoreCardActivity.this, "PHONE_TEST_REPORT_SCREEN");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.pushCloseScreenEvent(ScoreCardActivity.this, "PHONE_TEST_REPORT_SCREEN");
	}
}
