/*
 * Wraps one shared AsyncHttpClient behind a lazily created singleton and gives each server
 * endpoint its own method, which picks a URL constant and one of a few private dispatchers. post
 * hands the raw response text to the listener. postJsonResponse hands over a parsed JSONObject and
 * routes each failure shape to a matching onError overload. postSubThread delivers the text on a
 * freshly started thread. Each completion carries the request URL or a path constant as a tag, so
 * one CallBackListener can tell replies apart, and the Context overload of getExams also flattens
 * the course catalogue into exam, subject, course, section and courseware rows and batch-saves
 * them before notifying the listener.
 */
package com.allenex.mainclient.network;

import android.content.Context;
import android.util.Log;

import com.allenex.mainclient.domain.dao.CourseDao;
import com.allenex.mainclient.domain.dao.CourseWareDao;
import com.allenex.mainclient.domain.dao.ExamDao;
import com.allenex.mainclient.domain.dao.SectionDao;
import com.allenex.mainclient.domain.dao.SubjectDao;
import com.allenex.mainclient.domain.po.CoursePo;
import com.allenex.mainclient.domain.po.CourseWarePo;
import com.allenex.mainclient.domain.po.ExamPo;
import com.allenex.mainclient.domain.po.SectionPo;
import com.allenex.mainclient.domain.po.SubjectPo;
import com.allenex.mainclient.util.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.log.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Obtained through getInstance: the constructor is private, so callers share one instance and
 * therefore one httpClient.
 */
public class NetWork {
    /**
     * Public and used by every request this class sends, so any change made to it, such as the
     * user agent below, applies to all later calls.
     */
    public AsyncHttpClient httpClient = new AsyncHttpClient();

    /**
     * Value applied by the no-argument addUserAgent.
     */
    public static final String USER_AGENT = "android-phone/2.4.0 (http://loopj.com/android-async-http)";

    /**
     * Sets the default agent on the shared client and returns the static instance, so it can be
     * chained as NetWork.getInstance().addUserAgent().
     */
    public NetWork addUserAgent() {
        if (httpClient != null) {
            httpClient.setUserAgent(USER_AGENT);
        }
        return netWork;
    }

    /**
     * Builds the agent as product + "/" + version, so ("app", "1.0") gives "app/1.0". It replaces
     * whatever agent was set before, for every later request.
     */
    public NetWork addUserAgent(String product, String version) {
        if (httpClient != null) {
            httpClient.setUserAgent(product + "/" + version);
        }
        return netWork;
    }

    private NetWork() {
    }

    /**
     * Holds the single instance and stays null until the first getInstance call.
     */
    private static NetWork netWork;

    /**
     * Creates the instance on the first call and returns that same object on each later call.
     */
    public static NetWork getInstance() {
        if (netWork == null) {
            netWork = new NetWork();
        }
        return netWork;
    }

    /**
     * Base of the member API. Most constants below are this prefix plus a page name; GETFILTER,
     * for example, is this base followed by userSubject.html.
     */
    public static final String URL = "http://member.studyhub.example/api/";
    public static final String GETFILTER = URL + "userSubject.html";
    /**
     * The question-and-answer endpoints live on a separate host and are written as full literals
     * rather than built from URL.
     */
    public static final String EDITQUERY = "http://ask.studyhub.example/edit.html";
    public static final String ANSWER_DETAIL = "http://ask.studyhub.example/qasDetail.html";
    public static final String ESSENCEQAS = "http://ask.studyhub.example/essenceQas.html";
    public static final String CANCELQA = "http://ask.studyhub.example/cancelQa.html";
    public static final String REMINDQAS = "http://ask.studyhub.example/remindQas.html";
    /**
     * Same address as ANSWER_DETAIL, which getReplyListDetail and getAnswerDetail both post to,
     * differing only in how the result is delivered.
     */
    public static final String REPLY_DETAIL = "http://ask.studyhub.example/qasDetail.html";
    public static final String RELATIVEANSWER = "http://ask.studyhub.example/ask.html";
    public static final String MORE_ASK = "http://ask.studyhub.example/essenceQasOfMore.html";
    public static final String ANSWER_MY = "http://ask.studyhub.example/myQas.html";
    public static final String ANSWER_CREAM = "http://ask.studyhub.example/examQueQas.html";


    /**
     * Used only to build HOMEANSWER, which ends up at the same address as ESSENCEQAS.
     */
    private static final String ANSWER_URL = "http://ask.studyhub.example/";
    private static final String HOME = URL + "firstPage.html";
    private static final String HOME2 = URL + "firstPageTwo.html";
    private static final String HOMEANSWER = ANSWER_URL + "essenceQas.html";
    private static final String MOBILEVALID = URL + "getMobileIdentifyingCode.html";
    private static final String REGISTER = URL + "mobileRegister.html";
    public static final String SENDEXCEPTION = URL
            + "saveExceptionLog.html";
    /**
     * Written in full rather than from URL. Its path repeats the api segment, so it is not the
     * same as URL plus remindExamination.html.
     */
    public static final String REMINDEXAMINATION = "http://member.studyhub.example/api/api/remindExamination.html";


    private static final String GETCOURSE = URL + "getCourseList.html";
    private static final String SENDMSG = URL + "saveRetrainServiceFeedback.html";
    /**
     * Only a relative page name. getFreeExam prefixes it with URL when sending but passes this
     * bare name as the completion tag, so listeners must compare against FreeExam, not a full
     * address.
     */
    private static final String FreeExam = "getMobileFreeCourseWare.html";
    private static final String ORCODE = URL + "qrCodeCourse.html";
    private static final String LOGIN = URL + "login.html";
    private static final String EXCERCISE = URL + "everydayExcercise.html";
    private static final String EXAMINATION = URL + "examPaper.html";
    public static final String DELSTATIONMESSAGE = URL + "delStationMessage.html";
    public static final String ALLCOURSEWAREBYCOURSEID = URL + "allCourseWareByCourseId.html";
    public static final String ALLSUBJECT = URL + "allSubject.html";
    /**
     * Same address as GETMESSAGE. sychronizedState and getStationMessage both reach it through
     * postJsonResponse.
     */
    public static final String SYCHRONIZED = URL + "stationMessage.html";
    private static final String CHECK_MACHINE_SIGN = URL + "checkMachineSign.html";
    private static final String CHECK_ACCESSTOKEN = URL + "checkAccessToken.html";
    public static final String QUERYAGAIN = "http://ask.studyhub.example/queryAgain.html";
    public static final String ASK = "http://ask.studyhub.example/askQues.html";
    public static final String EXAMINATIONPAPER = URL + "examinationPaper.html";
    public static final String COUNTDOWNLOAD = URL + "countDownload.html";
    public static final String SUBMITEXAM = URL + "saveMobileExamPaperRecord.html";
    public static final String SAVEEXAM = URL + "saveExamPaper.html";
    public static final String SCORECARD = URL + "detailErrorPractise.html";
    public static final String EXAMRECORD = URL + "examPaperHistory.html";
    public static final String DELETERECORD = URL + "deleteExaminationHistory.html";
    public static final String GETMESSAGE = URL + "stationMessage.html";
    public static final String GETUPDATEREMIND = URL + "updateMsgs.html";
    public static final String NOREADQASLIST = URL + "noReadQasList.html";

    /**
     * Sends a GET to URL + FreeExam with each map entry as a query parameter; a null map sends
     * none. Success is reported only through the JSONArray callback, so the listener receives the
     * parsed array. Each failure overload forwards just the Throwable to onError.
     */
    public void getFreeExam(Map<String, String> parameter, final CallBackListener callBackListener) {
        String url = URL + FreeExam;
        Log.d("callback", "请求url：" + url);
        RequestParams rp = new RequestParams();
        if (parameter != null) {
            for (Map.Entry<String, String> entry : parameter.entrySet()) {
                rp.put(entry.getKey(), entry.getValue());
            }
        }
        httpClient.get(URL + FreeExam, rp, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONArray response) {
                super.onSuccess(statusCode, response);
                Log.d("callback", "返回结果" + response);
                if (callBackListener != null) {
                    // The tag is the relative FreeExam name, not the full address that was
                    // requested.
                    callBackListener.onComplete(response, FreeExam);
                }
            }

            // The three failure overloads cover an error body parsed as JSON, a body left as text,
            // and the throwable-only form. Each reports only the Throwable and drops the body.
            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                if (callBackListener != null) {
                    callBackListener.onError(e);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (callBackListener != null) {
                    callBackListener.onError(error);
                }

            }

            @Override
            @Deprecated
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if (callBackListener != null) {
                    callBackListener.onError(error);
                }
            }

        });
    }

    /**
     * Login and the form-style calls below post RequestParams to a fixed endpoint through post, so
     * the listener gets the raw response text tagged with that endpoint constant.
     */
    public void login(RequestParams parameter, final CallBackListener callBackListener) {
        post(LOGIN, parameter, callBackListener);
    }

    public void getFilter(RequestParams parameter, final CallBackListener callBackListener) {
        post(GETFILTER, parameter, callBackListener);
    }

    public void register(RequestParams parameter, final CallBackListener callBackListener) {
        post(REGISTER, parameter, callBackListener);
    }

    public void getMobileVaildCode(RequestParams parameter, final CallBackListener callBackListener) {
        post(MOBILEVALID, parameter, callBackListener);
    }

    public void getHome(RequestParams parameter, final CallBackListener callBackListener) {
        post(HOME, parameter, callBackListener);
    }

    public void getHome2(RequestParams parameter, final CallBackListener callBackListener) {
        post(HOME2, parameter, callBackListener);
    }

    public void getHomeanswer(RequestParams parameter, final CallBackListener callBackListener) {
        post(HOMEANSWER, parameter, callBackListener);
    }

    public void getOrcode(RequestParams parameter, final CallBackListener callBackListener) {
        post(ORCODE, parameter, callBackListener);
    }

    public void getExcercise(RequestParams parameter, final CallBackListener callBackListener) {
        post(EXCERCISE, parameter, callBackListener);
    }

    public void getQuestions(RequestParams parameter, final CallBackListener callBackListener) {
        post(EXAMINATION, parameter, callBackListener);
    }

    /**
     * The parameter is a ready-made query string appended after "?" with no form body, so the
     * caller must encode it: "id=5" becomes DELETERECORD + "?id=5".
     */
    public void deleteExamRecords(String parameter, final CallBackListener callBackListener) {
        post(DELETERECORD + "?" + parameter,
                null, callBackListener);
    }

    public void getExamRecords(RequestParams parameter, final CallBackListener callBackListener) {
        post(EXAMRECORD, parameter, callBackListener);
    }

    public void getScoreCard(RequestParams parameter, final CallBackListener callBackListener) {
        post(SCORECARD, parameter, callBackListener);
    }

    /**
     * Sends the fields as a form body. The String overload below targets the same endpoint with a
     * query string instead.
     */
    public void saveExam(RequestParams parameter, final CallBackListener callBackListener) {
        post(SAVEEXAM, parameter, callBackListener);
    }

    /**
     * Query-string variant: for "a=1&b=2" the URL becomes SAVEEXAM + "?a=1&b=2" and the body is
     * empty.
     */
    public void saveExam(String parameter, final CallBackListener callBackListener) {
        post(SAVEEXAM + "?" + parameter,
                null, callBackListener);
    }

    public void submitExam(RequestParams parameter, final CallBackListener callBackListener) {
        post(SUBMITEXAM, parameter, callBackListener);
    }

    /**
     * Same query-string form as saveExam(String). The listener's tag includes the appended query,
     * because post passes on the full URL it was given.
     */
    public void submitExam(String parameter, final CallBackListener callBackListener) {
        post(SUBMITEXAM + "?" + parameter, null, callBackListener);
    }

    /**
     * Shared dispatcher for plain-text replies. On success the body string goes to onComplete
     * tagged with Url; on failure only the Throwable goes to onError. Neither callback is moved to
     * another thread here.
     */
    private void post(final String Url, RequestParams parameter, final CallBackListener callBackListener) {

        Log.d("callback", "请求url：" + Url);
        // Query-string callers pass null here, so those requests carry no form fields.
        httpClient.post(Url, parameter, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                Log.d("callback", "返回结果" + content);
                if (callBackListener != null) {
                    callBackListener.onComplete(content, Url);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (callBackListener != null) {
                    callBackListener.onError(error);
                }
            }

        });
    }

    /**
     * Like post, except that onComplete is invoked on a new Thread started for each response,
     * while onError is still called directly. A listener used here must not assume its success
     * work runs on the thread that issued the request.
     */
    private void postSubThread(final String Url, RequestParams parameter, final CallBackListener callBackListener) {
        Log.d("callback", "请求url：" + Url);
        // Parameters are logged only when present; a null parameter is still handed to the client.
        if (parameter != null) {
            Log.d("callback", "请求参数：" + parameter.toString());
        }
        httpClient.post(Url, parameter, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, final String content) {
                super.onSuccess(statusCode, headers, content);
                Log.d("callback", "返回结果" + content);
                if (callBackListener != null) {
                    // content is final so this runnable can read it after the callback has
                    // returned.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {

                            callBackListener.onComplete(content, Url);
                        }
                    }).start();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (callBackListener != null) {
                    callBackListener.onError(error);
                }
            }

        });
    }

    /**
     * Dispatcher for endpoints that answer with a JSON object. Unlike postSubThread it logs
     * parameter.toString() without a null check, so callers must pass non-null params.
     */
    private void postJsonResponse(final String Url, RequestParams parameter, final CallBackListener callBackListener) {

        Log.d("callback", "请求url：" + Url);
        Log.d("callback", "请求参数：" + parameter.toString());
        httpClient.post(Url, parameter, new JsonHttpResponseHandler() {

            // Success delivers the parsed JSONObject, tagged with Url.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("callback", "返回结果" + response);
                if (callBackListener != null) {
                    callBackListener.onComplete(response, Url);
                }
            }

            // A JSON-object error body is passed on by itself through the one-argument onError,
            // without the Throwable or Url.
            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                if (callBackListener != null) {
                    callBackListener.onError(errorResponse);
                }
            }

            // A JSON-array error body goes to the two-argument onError together with Url.
            @Override
            public void onFailure(Throwable e, JSONArray errorResponse) {
                super.onFailure(e, errorResponse);
                if (callBackListener != null) {
                    callBackListener.onError(errorResponse, Url);
                }
            }


            // The throwable-only and text-body failures both report the Throwable with Url, so the
            // listener never sees a text error body.
            @Override
            @Deprecated
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if (callBackListener != null) {
                    callBackListener.onError(error, Url);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (callBackListener != null) {
                    callBackListener.onError(error, Url);
                }
            }

        });
    }

    /**
     * Fetches the whole catalogue by GET and stores it locally before reporting back. mapData must
     * be non-null because it is iterated without a check. onComplete gets the raw JSONObject on a
     * new thread, tagged GETCOURSE. onError gets either the HTTP Throwable or, if parsing or
     * saving fails, the exception's message string.
     */
    public void getExams(final Context context, final Map<String, String> mapData, final CallBackListener callBackListener) {
        RequestParams rp = new RequestParams();
        for (Map.Entry<String, String> entry : mapData.entrySet()) {
            rp.put(entry.getKey(), entry.getValue());
        }
        Logger.d("获取所有课程, 请求参数", mapData);
        httpClient.get(GETCOURSE, rp, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A null response skips parsing but still reaches onComplete below, with null.
                if (response != null) {
                    final long beginTime = System.currentTimeMillis();
                    Logger.d("begin parse json data : ", beginTime);
                    // optString does not throw for a missing key. When StringUtils.isEmpty accepts
                    // its result, nothing is parsed or saved, yet onComplete still runs.
                    if (!StringUtils.isEmpty(response.optString("data"))) {
                        try {
                            // Rows are collected per level in flat lists and saved only after the
                            // whole tree has been walked, so a parse error saves nothing.
                            List<ExamPo> examPos = new ArrayList<ExamPo>();
                            List<SubjectPo> subjectPos = new ArrayList<SubjectPo>();
                            List<CoursePo> coursePos = new ArrayList<CoursePo>();
                            List<SectionPo> sectionPos = new ArrayList<SectionPo>();
                            List<CourseWarePo> courseWarePos = new ArrayList<CourseWarePo>();
                            JSONArray examsArray = response.getJSONArray("data");
                            // Each row's ordering is its index within its parent's list, whatever
                            // its id: the third course under a subject gets ordering 2.
                            for (int i = 0; i < examsArray.length(); i++) {
                                JSONObject examObj = (JSONObject) examsArray.get(i);
                                ExamPo examPo = new ExamPo();
                                examPo.setName(examObj.getString("name"));
                                examPo.setId(examObj.getInt("id"));
                                examPo.setOrdering(i);
                                examPos.add(examPo);
                                // mobileSubjectList is required. getJSONArray throws if it is
                                // missing or null, which aborts the whole parse through the catch
                                // below.
                                JSONArray subjectArray = examObj.getJSONArray("mobileSubjectList");
                                for (int j = 0; j < subjectArray.length(); j++) {
                                    JSONObject subjectObj = (JSONObject) subjectArray.get(j);
                                    SubjectPo subjectPo = new SubjectPo();
                                    subjectPo.setYear(subjectObj.getInt("year"));
                                    subjectPo.setName(subjectObj.getString("name"));
                                    subjectPo.setId(subjectObj.getInt("id"));
                                    // Parent ids are copied down level by level, so each row
                                    // carries all its ancestors' ids; a courseware row holds exam,
                                    // subject, course and section ids.
                                    subjectPo.setExam_id(examPo.getId());
                                    subjectPo.setOrdering(j);
                                    subjectPos.add(subjectPo);
                                    // Courses are optional: a missing or JSON-null
                                    // mobileCourseList leaves the subject without children.
                                    if (subjectObj.has("mobileCourseList") && !subjectObj.isNull("mobileCourseList")) {
                                        JSONArray courseArray = subjectObj.getJSONArray("mobileCourseList");
                                        for (int k = 0; k < courseArray.length(); k++) {
                                            JSONObject courseObj = (JSONObject) courseArray.get(k);
                                            CoursePo coursePo = new CoursePo();
                                            coursePo.setId(courseObj.getInt("id"));
                                            coursePo.setExam_id(subjectPo.getExam_id());
                                            coursePo.setSubject_id(subjectPo.getId());
                                            coursePo.setProgressSuggested(courseObj.getString("progressSuggested"));
                                            coursePo.setName(courseObj.getString("name"));
                                            coursePo.setUpdateTime(courseObj
                                                    .getString("updateTime"));
                                            coursePo.setFree(courseObj
                                                    .getString("free"));
                                            coursePo.setDownloadFlag(courseObj
                                                    .getInt("downloadFlag"));
                                            coursePo.setOrdering(k);
                                            coursePos.add(coursePo);
                                            // Sections are optional in the same way.
                                            if (courseObj.has("mobileSectionList") && !courseObj.isNull("mobileSectionList")) {
                                                JSONArray sectionArray = courseObj.getJSONArray("mobileSectionList");
                                                for (int m = 0; m < sectionArray.length(); m++) {
                                                    JSONObject sectionObj = (JSONObject) sectionArray.get(m);
                                                    SectionPo sectionPo = new SectionPo();
                                                    sectionPo.setExam_id(coursePo.getExam_id());
                                                    sectionPo.setSubject_id(coursePo.getSubject_id());
                                                    sectionPo.setCourse_id(coursePo.getId());
                                                    sectionPo.setId(sectionObj.getInt("id"));
                                                    sectionPo.setName(sectionObj.getString("name"));
                                                    sectionPo.setDescription(sectionObj.getString("description"));
                                                    sectionPo.setOrdering(m);
                                                    sectionPos.add(sectionPo);
                                                    // Unlike the levels above, mobileCourseWareList is
                                                    // read without a has/isNull check, so a section
                                                    // lacking it throws and aborts the parse.
                                                    JSONArray courseWareArray = sectionObj.getJSONArray("mobileCourseWareList");
                                                    for (int n = 0; n < courseWareArray.length(); n++) {
                                                        JSONObject courseWareObject = (JSONObject) courseWareArray.get(n);
                                                        CourseWarePo courseWarePo = new CourseWarePo();
                                                        courseWarePo.setExam_id(sectionPo.getExam_id());
                                                        courseWarePo.setSubject_id(sectionPo.getSubject_id());
                                                        courseWarePo.setCourse_id(sectionPo.getCourse_id());
                                                        courseWarePo.setSection_id(sectionPo.getId());
                                                        courseWarePo.setId(courseWareObject.getInt("id"));
                                                        courseWarePo.setName(courseWareObject.getString("name"));
                                                        courseWarePo.setUrl(courseWareObject.getString("url"));
                                                        // downloadUrl is read with optString and may be
                                                        // absent; the other courseware fields are required
                                                        // and throw when missing.
                                                        courseWarePo.setDownloadUrl(courseWareObject.optString("downloadUrl"));
                                                        courseWarePo.setChapterNo(courseWareObject.getString("chapterNo"));
                                                        courseWarePo.setOrdering(n);
                                                        courseWarePos.add(courseWarePo);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Saves parents before children and skips empty levels. If a later
                            // batchSave throws, the levels already saved stay saved while the
                            // error is reported.
                            if (!examPos.isEmpty()) {
                                Logger.d("examPos size = ", examPos.size());
                                ExamDao.getInstance(context).batchSave(examPos);
                            }
                            if (!subjectPos.isEmpty()) {
                                Logger.d("subjectPos size = ", subjectPos.size());
                                SubjectDao.getInstance(context).batchSave(subjectPos);
                            }
                            if (!coursePos.isEmpty()) {
                                Logger.d("coursePos size = ", coursePos.size());
                                CourseDao.getInstance(context).batchSave(coursePos);
                            }
                            if (!sectionPos.isEmpty()) {
                                Logger.d("sectionPos size = ", sectionPos.size());
                                SectionDao.getInstance(context).batchSave(sectionPos);
                            }
                            if (!courseWarePos.isEmpty()) {
                                Logger.d("courseWarePos size = ", courseWarePos.size());
                                CourseWareDao.getInstance(context).batchSave(courseWarePos);
                            }

                        } catch (Exception e) {
                            // Any failure ends here: a missing key, a wrong type, a failed cast or
                            // a DAO error. The listener gets only the message string, and the
                            // return skips onComplete for this response.
                            Logger.exception(e);
                            if (callBackListener != null) {
                                callBackListener.onError(e.getMessage());
                            }
                            return;
                        }
                    }
                    // Logs the elapsed parse-and-save time in milliseconds.
                    Logger.d("end parse json data : ", (System.currentTimeMillis() - beginTime));
                }

                // Reached on a null response, on empty data or after a successful save. Completion
                // then runs on a new thread tagged GETCOURSE.
                if (callBackListener != null) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            callBackListener.onComplete(response, GETCOURSE);
                        }
                    }).start();

                }
            }

            // Transport failures report only the Throwable, and nothing is saved.
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (callBackListener != null) {
                    callBackListener.onError(error);
                }
            }

        });
    }

    /**
     * Same GET as above but stores nothing. Each response header is printed to standard output,
     * then onComplete gets the raw JSONObject on a new thread tagged GETCOURSE. mapData must be
     * non-null.
     */
    public void getExams(final Map<String, String> mapData, final CallBackListener callBackListener) {
        RequestParams rp = new RequestParams();
        for (Map.Entry<String, String> entry : mapData.entrySet()) {
            rp.put(entry.getKey(), entry.getValue());
        }
        httpClient.get(GETCOURSE, rp, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                for (Header head : headers) {
                    System.out.println("head==" + head.getName() + "==" + head.getValue());
                }
                if (callBackListener != null) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            callBackListener.onComplete(response, GETCOURSE);
                        }
                    }).start();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (callBackListener != null) {
                    callBackListener.onError(error);
                }
            }

        });
    }

    /**
     * Feedback, exception reporting and download counting all go through post and return raw text.
     */
    public void feedback(RequestParams parameter, final CallBackListener callBackListener) {
        post(SENDMSG, parameter, callBackListener);
    }

    public void sendException(RequestParams netWorkParams, CallBackListener callBackListener) {

        post(SENDEXCEPTION, netWorkParams, callBackListener);
    }

    public void countDownload(RequestParams netWorkParams, CallBackListener callBackListener) {
        post(COUNTDOWNLOAD, netWorkParams, callBackListener);
    }

    /**
     * The message and catalogue endpoints below use postJsonResponse, so their listeners receive a
     * JSONObject and their params must not be null.
     */
    public void getStationMessage(RequestParams netWorkParams, CallBackListener callBackListener) {
        postJsonResponse(GETMESSAGE, netWorkParams, callBackListener);

    }

    /**
     * Unlike its neighbours, update reminders come back as raw text through post.
     */
    public void getUpdateRemind(RequestParams netWorkParams, CallBackListener callBackListener) {
        post(GETUPDATEREMIND, netWorkParams, callBackListener);

    }

    public void sychronizedState(RequestParams netWorkParams, CallBackListener callBackListener) {
        postJsonResponse(SYCHRONIZED, netWorkParams, callBackListener);

    }

    public void deleteAllMessage(RequestParams netWorkParams, CallBackListener callBackListener) {
        postJsonResponse(DELSTATIONMESSAGE, netWorkParams, callBackListener);

    }

    public void getCourseWaresByCourseId(RequestParams netWorkParams, CallBackListener callBackListener) {
        postJsonResponse(ALLCOURSEWAREBYCOURSEID, netWorkParams, callBackListener);

    }

    public void getAllSubject(RequestParams netWorkParams, CallBackListener callBackListener) {
        postJsonResponse(ALLSUBJECT, netWorkParams, callBackListener);
    }

    /**
     * Ask-host lists fetched through post deliver text without moving completion to a new thread.
     */
    public void getAllReply(RequestParams netWorkParams, CallBackListener callBackListener) {
        post(ESSENCEQAS, netWorkParams, callBackListener);
    }

    public void getMoreReply(RequestParams netWorkParams, CallBackListener callBackListener) {
        post(MORE_ASK, netWorkParams, callBackListener);
    }

    /**
     * These ask-host calls use postSubThread, so onComplete runs on a separate thread for each
     * reply.
     */
    public void getAnswers(RequestParams netWorkParams, CallBackListener callBackListener) {
        postSubThread(ANSWER_CREAM, netWorkParams, callBackListener);
    }

    public void getMyAnswers(RequestParams netWorkParams, CallBackListener callBackListener) {
        postSubThread(ANSWER_MY, netWorkParams, callBackListener);
    }

    public void getAnswerDetail(RequestParams netWorkParams, CallBackListener callBackListener) {
        postSubThread(ANSWER_DETAIL, netWorkParams, callBackListener);
    }

    public void ask(RequestParams netWorkParams, CallBackListener callBackListener) {
        postSubThread(ASK, netWorkParams, callBackListener);
    }

    public void queryAgain(RequestParams netWorkParams, CallBackListener callBackListener) {
        postSubThread(QUERYAGAIN, netWorkParams, callBackListener);
    }

    public void getUpdateAnswer(RequestParams netWorkParams, CallBackListener callBackListener) {
        postSubThread(REMINDQAS, netWorkParams, callBackListener);
    }

    /**
     * Targets REMINDEXAMINATION on the member host, not the ask host.
     */
    public void getUpdateQuetion(RequestParams netWorkParams, CallBackListener callBackListener) {
        postSubThread(REMINDEXAMINATION, netWorkParams, callBackListener);
    }

    public void editQuery(RequestParams netWorkParams, CallBackListener callBackListener) {
        postSubThread(EDITQUERY, netWorkParams, callBackListener);
    }

    /**
     * Cancellation goes through post, so unlike edit and ask its completion is not moved to a new
     * thread.
     */
    public void cancelQuery(RequestParams netWorkParams, CallBackListener callBackListener) {
        post(CANCELQA, netWorkParams, callBackListener);
    }

    public void getRelativeAnswer(RequestParams netWorkParams, CallBackListener callBackListener) {
        postSubThread(RELATIVEANSWER, netWorkParams, callBackListener);

    }

    /**
     * Same endpoint as getAnswerDetail, but delivered through post instead of on a new thread.
     */
    public void getReplyListDetail(RequestParams netWorkParams, CallBackListener callBackListener) {
        post(ANSWER_DETAIL, netWorkParams, callBackListener);
    }

    /**
     * Posts to HOMEANSWER like getHomeanswer, but through postJsonResponse, so the listener gets a
     * JSONObject rather than text.
     */
    public void getReplyDetail(RequestParams netWorkParams, CallBackListener callBackListener) {
        postJsonResponse(HOMEANSWER, netWorkParams, callBackListener);

    }

    public void getExamPaper(RequestParams netWorkParams, CallBackListener callBackListener) {
        post(EXAMINATIONPAPER, netWorkParams, callBackListener);

    }

    /**
     * Device and token checks both post form fields and return raw text tagged with their
     * endpoint.
     */
    public void checkMachineSign(RequestParams netWorkParams, CallBackListener callBackListener) {
        post(CHECK_MACHINE_SIGN, netWorkParams, callBackListener);

    }

    public void checkAccessToken(RequestParams netWorkParams, CallBackListener callBackListener) {
        post(CHECK_ACCESSTOKEN, netWorkParams, callBackListener);

    }
}
