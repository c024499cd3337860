package com.allenex.mainclient.phone;

import android.app.Application;
import android.content.Intent;

import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.define.CommonDefine;
import com.allenex.mainclient.domain.Answer;
import com.allenex.mainclient.domain.ExaminationPaper;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Message;
import com.allenex.mainclient.domain.Question;
import com.allenex.mainclient.domain.Reply;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.download.DownloadService;
import com.allenex.mainclient.util.FileUtil;
import com.allenex.mainclient.util.UUIDUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.log.Logger;

import fi.iki.elonen.NanoHTTPD;

/**
 * Application: hands objects from one screen to the next, starts the download service and the
 * local file server that plays downloaded lessons.
 */
public class MyApplication extends Application {

	private static FileServer fileServer;

	private Answer answer;
	private Question question;
	private ExaminationPaper examinationPaper;
	private List<Question> record_questions;
	private Subject subject;
	private Subject subjectFromRefresh;
	private int userId;
	private String formdata;
	private String from;
	private boolean refresh;
	private Reply reply;
	private Message message;
	private int position;

	@Override
	public void onCreate() {
		super.onCreate();
		String downloadPath = FileUtil.getDownloadPath(this);
		Logger.setLogPath(downloadPath + UUIDUtil.getDeviceUUID(this));
		GlobalModel.getInstance().setDownloadPaperPath(getFilesDir().getPath() + "/paper");
		// The remembered user is the current one from the start, as the tab screens make it on resume; a guest stays null.
		GlobalModel.getInstance().setUser(new UserDao(this).getLatestUser());
		startService(new Intent(this, DownloadService.class));
		if (fileServer == null) {
			fileServer = new FileServer();
			try {
				fileServer.start();
			} catch (IOException e) {
				Logger.e("本地文件服务启动失败", e);
			}
		}
		fileServer.root = downloadPath;
	}

	/**
	 * Serves the download folder on localhost:HTTPSERVER_PORT, e.g.
	 * /&lt;userId_examId_subjectId_courseId_sectionId_uid&gt;/video/video.m3u8.
	 */
	static class FileServer extends NanoHTTPD {

		volatile String root;

		FileServer() {
			super("127.0.0.1", CommonDefine.HTTPSERVER_PORT);
		}

		@Override
		public Response serve(IHTTPSession session) {
			File file = new File(root + session.getUri());
			try {
				if (!file.getCanonicalPath().startsWith(new File(root).getCanonicalPath() + File.separator)) {
					return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
				}
				return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
						new FileInputStream(file), file.length());
			} catch (IOException e) {
				return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
			}
		}
	}

	public Answer getAnswer() {
		return answer;
	}

	public void setAnswer(Answer answer) {
		this.answer = answer;
	}

	public Question getQuestion() {
		return question;
	}

	public void setQuestion(Question question) {
		this.question = question;
	}

	public ExaminationPaper getExaminationPaper() {
		return examinationPaper;
	}

	public void setExaminationPaper(ExaminationPaper examinationPaper) {
		this.examinationPaper = examinationPaper;
	}

	public List<Question> getRecord_questions() {
		return record_questions;
	}

	public void setRecord_questions(List<Question> record_questions) {
		this.record_questions = record_questions;
	}

	public Subject getSubject() {
		return subject;
	}

	public void setSubject(Subject subject) {
		this.subject = subject;
	}

	public Subject getSubjectFromRefresh() {
		return subjectFromRefresh;
	}

	public void setSubjectFromRefresh(Subject subjectFromRefresh) {
		this.subjectFromRefresh = subjectFromRefresh;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getFormdata() {
		return formdata;
	}

	public void setFormdata(String formdata) {
		this.formdata = formdata;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public boolean isRefresh() {
		return refresh;
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	public void setReply(Reply reply) {
		this.reply = reply;
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
