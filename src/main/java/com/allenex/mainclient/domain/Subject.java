/*
 * Holds one exam subject (科目) and builds subject lists from server JSON. There are two paths: one
 * nests subjects under an Exam and parses their courses, the other reads an exam-paper list and
 * tags each subject with the current user's id. Both list builders set each subject's ordering to
 * its index in the JSON array, and only the Exam path fills the course list and courseware count.
 * The object can be written to and rebuilt from a Parcel, so writeToParcel and CREATOR must keep
 * the same field order.
 */
package com.allenex.mainclient.domain;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.allenex.mainclient.dao.UserDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 科目 信息
 */
public class Subject implements Parcelable {

    private int uid;//id
    private int year;//年份
    private String name;//科目名称
    private List<Course> course;//课程信息
    private int userId;//用户id
    private int examId;//考试id
    private int ordering;//排序

    /**
     * Filled by getSubjectByJsonObject(JSONObject, Exam) from the parsed course list; the
     * exam-paper path leaves it at 0.
     */
    private int totalCwCount;//此科目下课件个数

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }

    public List<Course> getCourse() {
        return course;
    }

    public void setCourse(List<Course> course) {
        this.course = course;
    }
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getExamId() {
        return examId;
    }

    public void setExamId(int examId) {
        this.examId = examId;
    }

    public int getOrdering() {
        return ordering;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }

    private int subscribeState;//订阅状态

    public int getTotalCwCount() {
        return totalCwCount;
    }

    public void setTotalCwCount(int totalCwCount) {
        this.totalCwCount = totalCwCount;
    }

    public Subject() {
        super();
    }

    public Subject(int uid, int year, String name, int userId, int examId, int ordering, int subscribeState) {
        this.uid = uid;
        this.year = year;
        this.name = name;
        this.userId = userId;
        this.examId = examId;
        this.ordering = ordering;
        this.subscribeState = subscribeState;
    }

    public int getSubscribeState() {
        return subscribeState;
    }

    public void setSubscribeState(int subscribeState) {
        this.subscribeState = subscribeState;
    }

    /**
     * Reads the required "mobileSubjectList" array, so a missing key throws JSONException and a
     * non-object element fails the cast, rather than returning a partial list. Each ordering is
     * the array index, so the first entry gets 0.
     */
    public static ArrayList<Subject> getSubjectsByJsonObject(JSONObject jObject, Exam exam) throws JSONException{
        ArrayList<Subject> subjcets=new ArrayList<Subject>();
        JSONArray ja = jObject.getJSONArray("mobileSubjectList");
        for(int i=0;i<ja.length();i++){
            JSONObject jo = (JSONObject) ja.get(i);
            Subject s = getSubjectByJsonObject(jo,exam);
            s.setOrdering(i);
                subjcets.add(s);
        }
        return subjcets;
    }
    /**
     * Unlike the Exam variant, a missing or JSON-null "list" gives an empty list instead of an
     * exception. Subjects built here carry the current user's id but no exam id, courses or
     * courseware count.
     */
    public static ArrayList<Subject> getSubjectsByJsonObject4ExamPaper(JSONObject jObject,Context context) throws JSONException{
        ArrayList<Subject> subjcets=new ArrayList<Subject>();
        if(!jObject.has("list")||jObject.isNull("list"))
            return subjcets;
        JSONArray ja = jObject.getJSONArray("list");
        for(int i=0;i<ja.length();i++){
            JSONObject jo = (JSONObject) ja.get(i);
            Subject s = getSubjectByJsonObject(jo,context);
            s.setOrdering(i);
            subjcets.add(s);
        }
        return subjcets;
    }


    /**
     * Opens a new UserDao for every element. A latest stored user must exist, since its uid is
     * read straight into userId.
     */
    private static Subject getSubjectByJsonObject(JSONObject jo,Context context) throws JSONException {
        //取得当前用户
        UserDao mDao=new UserDao(context);
        User user=mDao.getLatestUser();
        Subject s = new Subject();
        s.setUserId(user.getUid());
        s.setYear(jo.getInt("year"));
        s.setName(jo.getString("name"));
        s.setUid(jo.getInt("id"));
        return s;
    }
    /**
     * The subject handed to Course.getCoursesByJsonObject already carries year, name, uid and
     * examId. The courseware count is computed afterwards from that same course list.
     */
    public static Subject getSubjectByJsonObject(JSONObject jo,Exam exam) throws JSONException {
        Subject s = new Subject();
        s.setYear(jo.getInt("year"));
        s.setName(jo.getString("name"));
        s.setUid(jo.getInt("id"));
        s.setExamId(exam.getUid());
        s.setCourse(Course.getCoursesByJsonObject(jo,s));
        s.setTotalCwCount(Course.getCourceWareCount(s.getCourse()));
        return s;
    }

    @Override
    public String toString() {
        return "Subject [uid=" + uid + ", year=" + year + ", name=" + name
                + ", course=" + course + ", userId=" + userId + ", examId="
                + examId + ", ordering=" + ordering + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order in CREATOR, so adding or moving a field means
     * changing both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeInt(year);
        dest.writeString(name);
        dest.writeInt(userId);
        dest.writeInt(examId);
        dest.writeInt(ordering);
        dest.writeInt(totalCwCount);
        dest.writeList(course);
    }
    public static final Parcelable.Creator<Subject> CREATOR = new Creator<Subject>()
    {
        public Subject createFromParcel(Parcel source)
        {
            Subject subject = new Subject();
            subject.uid = source.readInt();
            subject.year = source.readInt();
            subject.name = source.readString();
            subject.userId = source.readInt();
            subject.examId = source.readInt();
            subject.ordering = source.readInt();
            subject.totalCwCount = source.readInt();
            // The course list is read last, matching writeToParcel, and Course's class loader is
            // used to rebuild its elements.
            subject.course = source
                    .readArrayList(Course.class.getClassLoader());
            return subject;
        }

        @Override
        public Subject[] newArray(int size)
        {
            return null;
        }
    };
}
