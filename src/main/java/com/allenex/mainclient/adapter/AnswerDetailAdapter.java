/*
 * Shows a question thread as rows of answerdetail_layout_item, each with the asked content and the
 * teacher's reply rendered as HTML in two WebViews. When answerType is 1, the last row also gets
 * action buttons: a follow-up button when a reply exists, otherwise edit and cancel buttons for
 * the pending question. Follow-up and edit put the chosen Answer into MyApplication and start
 * AskActivity_ for a result from the hosting activity. Cancel asks for confirmation, sends
 * cancelQuery with this adapter as callback, and on success finishes the activity with result code
 * 3. The context must be an AnswerDetailActivity, because the click handlers and onComplete cast
 * it.
 */
package com.allenex.mainclient.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.mainclient.activity.AnswerDetailActivity;
import com.allenex.mainclient.activity.AskActivity_;
import com.allenex.mainclient.domain.Answer;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.DateUtils;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerDetailAdapter extends BaseAdapter implements CallBackListener
{
    /**
     * Passed to loadDataWithBaseURL so content strings load as UTF-8 HTML.
     */
    private static final String mimeType = "text/html";
    private static final String encoding = "utf-8";
    private Context context;
    private List<Answer> answers;
    /**
     * Defaults to 0, which shows no action buttons; only 1 enables them, so setAnswerType must run
     * before the list is drawn.
     */
    private int answerType;
    private LayoutInflater inflater;
    /**
     * Handed to setResult after a successful cancel, so the caller's onActivityResult can tell
     * this outcome apart.
     */
    private static final int RESULT_CANCEL_SUCCESS = 3;

    protected static final int RESULT_OK = 1;

    public AnswerDetailAdapter(Context context, List<Answer> answers)
    {
        this.context = context;
        this.answers = answers;

        inflater = LayoutInflater.from(context);
    }

    // 组件集合，对应xml文件的组件
    static class ViewHolder
    {
        public TextView mQa;
        public TextView mQaCode;
        public TextView mreplyStudent;
        public TextView mQatime;
        public WebView mQaContent;

        public TextView mReplyTeacher;
        public WebView mReplyContent;
        public TextView mReplyTime;

        // 提问、追问、取消追问、重新提问
        public RelativeLayout btn_asks;
        public Button btn_ask;
        // 取消或重新提问按钮
        public RelativeLayout btn_alters;
        public Button btn_alter;
        public Button btn_cancelAsk;
        public RelativeLayout btn_answer;
    }

    /**
     * Shared holder field, reassigned on each getView call to the row being bound.
     */
    private ViewHolder viewHolder;

    public int getCount()
    {
        return answers != null ? answers.size() : 0;
    }

    public Object getItem(int position)
    {
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Both WebViews are set up again on every bind, because a recycled row may come from any
     * position.
     */
    public View getView(final int position, View view, ViewGroup arg2)
    {
        String QaTitle = "";
        // 读取xml布局，获取对应的组件
        if (view == null)
        {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.answerdetail_layout_item, null);
            viewHolder.mQa = (TextView) view.findViewById(R.id.replydetail_qa);// 提问还是追问
            viewHolder.mQaCode = (TextView) view.findViewById(R.id.reply_code);
            viewHolder.mreplyStudent = (TextView) view.findViewById(R.id.reply_stuname);

            viewHolder.mQatime = (TextView) view.findViewById(R.id.reply_qatime);
            viewHolder.mQaContent = (WebView) view.findViewById(R.id.reply_qacontent);

            viewHolder.mReplyTeacher = (TextView) view.findViewById(R.id.reply_teachername);
            viewHolder.mReplyContent = (WebView) view.findViewById(R.id.reply_content);
            viewHolder.mReplyTime = (TextView) view.findViewById(R.id.reply_replytime);

            viewHolder.btn_asks = (RelativeLayout) view.findViewById(R.id.btn_asks);// 提问、追问按钮布局
            viewHolder.btn_ask = (Button) view.findViewById(R.id.btn_ask);
            viewHolder.btn_alters = (RelativeLayout) view.findViewById(R.id.btn_alters);// 取消或重新提问
            viewHolder.btn_answer = (RelativeLayout) view.findViewById(R.id.btn_answer);// 查看回复详情按钮
            viewHolder.btn_alter = (Button) view.findViewById(R.id.btn_alter);
            viewHolder.btn_cancelAsk = (Button) view.findViewById(R.id.btn_cancelalter);

            view.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) view.getTag();
        }
        Answer answer = answers.get(position);
        // 只支持网络,不使用缓存
        viewHolder.mQaContent.getSettings().setAppCacheEnabled(false);
        viewHolder.mQaContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 默认编码
        viewHolder.mQaContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // A plain WebChromeClient is installed on each bind, so both WebViews have a chrome client
        // from the first load.
        viewHolder.mQaContent.setWebChromeClient(new WebChromeClient());
        // JS支持
        viewHolder.mQaContent.getSettings().setJavaScriptEnabled(true);
        // Zoom is turned on only for the question content, not for the reply.
        viewHolder.mQaContent.getSettings().setSupportZoom(true);

        // 只支持网络,不使用缓存
        viewHolder.mReplyContent.getSettings().setAppCacheEnabled(false);
        viewHolder.mReplyContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 默认编码
        viewHolder.mReplyContent.getSettings().setDefaultTextEncodingName("UTF-8");
        viewHolder.mReplyContent.setWebChromeClient(new WebChromeClient());

        // JS支持
        viewHolder.mReplyContent.getSettings().setJavaScriptEnabled(true);

        // Uses the final title when it is not null, otherwise the plain title.
        QaTitle = answer.getFinalTitle() == null ? answer.getTitle() : answer.getFinalTitle();
        // A parentId of 0 labels the row as the original question; any other value labels it as a
        // follow-up.
        viewHolder.mQa.setText(Html.fromHtml((answer.getParentId() == 0 ? "<b><font color='red'>提问</font></b> : " : "<b><font color='red'>追问</font></b> : ") + QaTitle));
        viewHolder.mQaCode.setText("[答疑编号:" + answer.getUid() + "]");
        viewHolder.mreplyStudent.setText(answer.getAskStudentName());
        // Content comes from the Answer as an HTML string instead of being fetched from a URL.
        viewHolder.mQaContent.loadDataWithBaseURL("", answer.getContent(), mimeType, encoding, "");
        viewHolder.mQatime.setText("提问时间:" + DateUtils.getTime2(answer.getCreateTime()));
        viewHolder.mReplyContent.loadDataWithBaseURL("", answer.getAnswer(), mimeType, encoding, "");
        viewHolder.mReplyTeacher.setText(answer.getTeacherName());
        viewHolder.mReplyTime.setText("回答时间:" + DateUtils.getTime2(answer.getAnswerTime()));

        if (answerType == 1 && position == getCount() - 1)// 属于未回复问题集合、最后一条
        {
            viewHolder.btn_asks.setVisibility(View.VISIBLE);// 显示按钮布局
            // A reply counts as present only when it is non-null, non-empty and not the literal
            // text "null"; the same test, inverted, decides the answer button for other rows.
            if (answer.getAnswer() != null && !answer.getAnswer().equals("") && !answer.getAnswer().equals("null"))
            {
                viewHolder.btn_alters.setVisibility(View.INVISIBLE);
                viewHolder.btn_ask.setVisibility(View.VISIBLE);
                viewHolder.btn_answer.setVisibility(View.VISIBLE);
                viewHolder.btn_ask.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View arg0)
                    {
                        // submmitType 2 marks the follow-up path; the edit button below sends 3.
                        Intent intent = new Intent(context, AskActivity_.class);
                        intent.putExtra("submmitType", 2);
                        AnswerDetailActivity activitys = (AnswerDetailActivity) context;
                        MyApplication application = (MyApplication) activitys.getApplication();

                        // The entry at position 0 is passed through MyApplication instead of the
                        // Intent.
                        application.setAnswer(answers.get(0));

                        // Request code 0; the result goes back to AnswerDetailActivity, not to
                        // this adapter.
                        activitys.startActivityForResult(intent, 0);
                    }
                });
            }
            else
            {
                viewHolder.btn_alters.setVisibility(View.VISIBLE);
                viewHolder.btn_ask.setVisibility(View.INVISIBLE);
                viewHolder.btn_answer.setVisibility(View.GONE);
                viewHolder.btn_alter.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View arg0)
                    {
                        // Reads the last answer when clicked, and if isLockedNow reports it
                        // locked, shows a toast instead of opening the editor.
                        final Answer answer = answers.get(answers.size() - 1);
                        if (answer.isLockedNow())
                        {
                            Toast.makeText(context, "老师正在回答您提出的问题。", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Intent intent = new Intent(context, AskActivity_.class);
                            intent.putExtra("submmitType", 3);
                            AnswerDetailActivity activitys = (AnswerDetailActivity) context;
                            MyApplication application = (MyApplication) activitys.getApplication();

                            application.setAnswer(answer);

                            activitys.startActivityForResult(intent, 0);
                        }
                    }
                });
                viewHolder.btn_cancelAsk.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View arg0)
                    {
                        // Uses the same lock check as edit; only an unlocked question reaches the
                        // confirmation dialog.
                        final Answer answer = answers.get(answers.size() - 1);
                        if (answer.isLockedNow())
                        {
                            Toast.makeText(context, "老师正在回答您提出的问题。", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            showBackDialog(answer);
                        }
                    }
                });
            }
        }
        else
        // 不属于未回复问题集合
        {
            // Rows other than the last, and every row when answerType is not 1, hide the action
            // area; the answer button then depends only on whether a reply exists.
            viewHolder.btn_asks.setVisibility(View.GONE);
            if (answer.getAnswer() == null || answer.getAnswer().equals("") || answer.getAnswer().equals("null"))
            {
                viewHolder.btn_answer.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.btn_answer.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    public List<Answer> getAnswers()
    {
        return answers;
    }

    /**
     * Swaps the list without notifying the view.
     */
    public void setAnswers(List<Answer> answers)
    {
        this.answers = answers;
    }

    public void setAnswerType(int answerType)
    {
        this.answerType = answerType;
    }

    @Override
    public void onComplete(Object object, String methodName)
    {
        // The progress dialog is closed before parsing, so it disappears even when the reply is
        // not valid JSON, a case that is only printed.
        try
        {
            CommonUtils.closeProgressDialog();
            JSONObject json = new JSONObject(object.toString());
            int ret = json.getInt("result");
            // Only a result of 1 counts as a cancelled question; any other value shows a failure
            // toast and keeps the screen open.
            if (ret == 1)
            {
                AnswerDetailActivity activitys = (AnswerDetailActivity) context;
                activitys.setResult(RESULT_CANCEL_SUCCESS);
                activitys.finish();
            }
            else
            {
                CommonUtils.showToast(context, "取消失败");
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Object result)
    {
        // Closes the progress dialog and shows the no-network message.
        CommonUtils.closeProgressDialog();
        CommonUtils.showToast(context, context.getString(R.string.message_nonet));
    }

    @Override
    public void onError(Object result, String methodName)
    {
        // This overload closes the progress dialog without telling the user anything.
        CommonUtils.closeProgressDialog();
    }

    private void showBackDialog(final Answer answer)
    {
        // The dialog cannot be dismissed with the back key, so the user has to press one of the
        // two buttons.
        AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).setTitle("提示").setMessage("您确定要取消提问吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        RequestParams netWorkParams = new RequestParams();
                        // The question's uid and its user id are both sent as strings.
                        netWorkParams.put("id", String.valueOf(answer.getUid()));
                        netWorkParams.put("userId", String.valueOf(answer.getUserid()));
                        CommonUtils.showProgressDialog(context, "正在取消");
                        // Passes this adapter as the callback, so the server's reply arrives in
                        // onComplete or onError.
                        NetWork.getInstance().cancelQuery(netWorkParams, AnswerDetailAdapter.this);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                }).create();
        dialog.show();
    }

}
