/*
 * Finds a download directory for course files and builds a per-courseware folder in it. The folder
 * is named userId_examId_subjectId_courseId_sectionId_uid, and the same key is used to locate,
 * delete and prune folders. The class also deletes directory trees recursively, reports storage
 * sizes through StatFs, and caches text. A free-video JSON list goes into the download directory,
 * and each user's course JSON goes into app-private files, with a CommonDao fallback. The subject
 * list is stored as one delimited string. The static DOWNLOADPATH is set only by deleteOldFiles
 * and read by delteFile(String), so that method relies on deleteOldFiles having run first.
 */
package com.allenex.mainclient.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.allenex.mainclient.dao.CommonDao;
import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.Course;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.Exam;
import com.allenex.mainclient.domain.Section;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.network.CacheCourceListener;
import com.allenex.mainclient.service.ExamService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class FileUtil {

    // 视频
    public static final String VIDEOPATH = "video/";
    // 讲义
    public static final String LECTURE = "lecture/";
    // 缓存目录
    private static String DOWNLOADPATH;

    public static void moveFile(String src, String desc) {

    }

    public static void deleteFile(String filepath) {

    }

    // 删除文件
    public static void deleteFile(Context mContext, CourseWare courseware) {
        String path = getDownloadPath(mContext);
        // The key joins six ids with "_". For example, userId 7, examId 3, subjectId 12, courseId
        // 5, sectionId 2 and uid 99 give "7_3_12_5_2_99". The key must stay identical to the one
        // in getDownlaodpath and cwContainsFile, or folders will not be found or will be pruned.
        String mUid = courseware.getUserId() + "_" + courseware.getExamId()
                + "_" + courseware.getSubjectId() + "_"
                + courseware.getCourseId() + "_" + courseware.getSectionId()
                + "_" + courseware.getUid();
        File temp = new File(path + mUid + "/");
        if (temp.exists()) {
            // The folder and everything below it are removed depth first; a missing folder is left
            // alone.
            delteFile(temp);
        }
    }

    // 获取下载路径
    public static String getDownlaodpath(Context mContext, CourseWare cw) {
        String path = getDownloadPath(mContext);
        String mUid = cw.getUserId() + "_" + cw.getExamId()
                + "_" + cw.getSubjectId() + "_"
                + cw.getCourseId() + "_" + cw.getSectionId()
                + "_" + cw.getUid();
        File temp = new File(path + mUid + "/");
        // File normalizes away the trailing "/", so unlike getDownloadPath this result has no
        // trailing separator.
        return temp.getPath();
    }

    // 获取下载路径
    public static String getDownloadPath(Context mContext) {
        // Stays "" when no mount point qualifies or getExternalFilesDir returns null; otherwise
        // the result always ends with "/".
        String f = "";
        // When primary external storage is not mounted, the method falls back to scanning mount
        // points from vold.fstab.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 内置sd卡
            final ArrayList<String> mtabs = getDevMountList();
            for (String dir : mtabs) {
                long size = getSizeByPath(dir);
                // Converts free bytes to MiB. A mount with 314572800 free bytes gives 300, which
                // is above 200 and is chosen. Because of the break, the first qualifying mount in
                // file order wins.
                if (size != 0 && size / 1024 / 1024 > 200) {
                    File download = new File(dir + "/Android/"
                            + mContext.getPackageName() + "/files/Download");
                    if (!download.exists()) {
                        // The mkdirs result is only logged, so the path is returned even if
                        // creation failed.
                        boolean ok = download.mkdirs();
                        Logger.d("创建目录 : ", download.getPath(), " >> 结果",
                                ok);
                    }
                    f = download.getPath() + "/";
                    break;
                }
            }
        } else {
            // 外置sd
            File path = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (path == null) {
                return f;
            }
            f = path.getPath() + "/";
        }
        Logger.d("当前课件下载目录 ： ", f);
        return f;
    }

    private static ArrayList<String> getDevMountList() {
        // readFile joins lines without separators, and the text is then split on single spaces.
        // For each token containing "dev_mount", the token two places later is taken as the mount
        // path. For example, "dev_mount sdcard /mnt/sdcard auto" yields "/mnt/sdcard". The i + 2
        // check keeps the index in range.
        String[] toSearch = readFile("/etc/vold.fstab").split(" ");
        ArrayList<String> out = new ArrayList<String>();
        for (int i = 0; i < toSearch.length; i++) {
            if (toSearch[i].contains("dev_mount") && i + 2 < toSearch.length) {
                // Only paths that currently exist are kept, so an absent card contributes nothing.
                if (new File(toSearch[i + 2]).exists()) {
                    out.add(toSearch[i + 2]);
                }
            }
        }
        Logger.d("挂载点列表: " + out);
        return out;
    }

    // 读sd中的文件
    public static String readFile(String file) {
        File file2 = new File(file);
        BufferedReader reader = null;
        StringBuilder result = new StringBuilder();
        try {
            reader = new BufferedReader(new FileReader(file2));
            String tempString;
            // readLine strips line terminators, so the returned text is all lines glued together
            // with no newline between them.
            while ((tempString = reader.readLine()) != null) {
                result.append(tempString);
            }
            reader.close();
        } catch (IOException e) {
            // On a missing or unreadable file, the text read so far is returned, often "".
            Logger.e("readTextFile " + file + " failed!");
            Logger.exception(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return result.toString();
    }

    // 递归删除原文件夹
    public static void delteFile(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            // A null from listFiles, which signals an I/O error, is treated like an empty
            // directory.
            if (files == null || files.length == 0) {
                file.delete();
                return;
            }
            for (File f : files) {
                delteFile(f);
            }
            file.delete();
        }
    }

    // 递归删除原文件夹
    public static void delteFile(String filename) {
        // Resolved under DOWNLOADPATH. If deleteOldFiles has not yet run, that field is null and
        // the path starts with "null/".
        File file = new File(DOWNLOADPATH + "/" + filename);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null || files.length == 0) {
                    file.delete();
                    return;
                }
                for (File f : files) {
                    delteFile(f);
                }
                file.delete();
            }
        }
    }

    /**
     * 获取内存可用大小
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // getBlockSize and getAvailableBlocks return int, but both are widened to long before
        // multiplying, so large volumes do not overflow. For example, 4096 bytes × 1000 blocks =
        // 4096000 bytes.
        return availableBlocks * blockSize;
    }

    /**
     * 获取内存总大小
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * 是否有外置存储卡
     *
     * @return true:外置卡可用 false:外置卡不可用
     */
    public static boolean externalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取指定路径所在空间的剩余可用容量字节数，单位byte
     *
     * @return 容量字节 SDCard可用空间，内部存储可用空间
     */
    @SuppressLint("NewApi")
    public static long getSizeByPath(String filePath) {
        File file = new File(filePath);
        StatFs stat = new StatFs(file.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

    /**
     * 获取外置存储卡可用大小
     *
     * @return 容量字节 SDCard可用空间，内部存储可用空间
     */
    public static long getAvailableExternalMemorySize() {
        long size;
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            size = availableBlocks * blockSize;
        } else {
            // -1 marks "no mounted card", distinct from a card with 0 bytes free.
            size = -1;
        }
        return size;
    }

    /**
     * 获取外置存储卡总大小
     */
    public static long getTotalExternalMemorySize() {
        long size;
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            size = totalBlocks * blockSize;
        } else {
            size = -1;
        }
        return size;
    }

    /**
     * 缓存免流量视频
     */
    public static void cacheFree(Context context, String data) {
        // Stored next to the courseware folders in the download directory, so deleteOldFiles
        // treats it like any other entry there.
        File temp = new File(getDownloadPath(context) + "free.link");
        try {
            if (!temp.exists()) {
                temp.createNewFile();
            }
            // FileWriter truncates any existing content, so each call replaces the cached list.
            // Write failures are only printed.
            BufferedWriter mWriter = new BufferedWriter(new FileWriter(temp));
            mWriter.write(data);
            mWriter.flush();
            mWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取缓存的免流量视频
     */
    public static JSONArray getCacheFree(Context context) {
        // Stays null when the file is missing or its content is not a JSON array.
        JSONArray mArray = null;
        File temp = new File(getDownloadPath(context) + "free.link");
        if (temp.exists()) {
            try {
                BufferedReader mReader = new BufferedReader(new FileReader(
                        temp));
                String line = null;
                String data = "";
                while ((line = mReader.readLine()) != null) {
                    // Lines are concatenated without newlines before parsing, which is fine for
                    // JSON.
                    data += line;
                }
                mArray = new JSONArray(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mArray;
    }

    /**
     * 缓存数据
     */
    public static void cacheCources(Context context, int userId, String data) {
        String mUserId = String.valueOf(userId);
        try {
            // Writes to the app's private files as "<userId>.link". MODE_PRIVATE overwrites any
            // earlier cache for that user.
            FileOutputStream out = context.openFileOutput(mUserId + ".link",
                    Context.MODE_PRIVATE);
            BufferedReader mReader = new BufferedReader(
                    new StringReader(data));
            BufferedWriter mWriter = new BufferedWriter(
                    new OutputStreamWriter(out));
            // Copies the string in chunks of up to 512000 chars.
            char buf[] = new char[1024 * 500];
            while (true) {
                int b = mReader.read(buf);
                if (b == -1) {
                    break;
                }
                mWriter.write(buf, 0, b);
            }
            mWriter.close();
            mReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            System.gc();
        }
    }

    /**
     * 获取缓存数据
     */
    @SuppressWarnings("resource")
    public static void getCacheCources(final Context context, final int userId,
                                       final CacheCourceListener listener) {
        final String mUserId = String.valueOf(userId);
        // Reading happens on a new thread, so the listener callbacks run on that background
        // thread, not on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String data = "";
                    FileInputStream mInStream;
                    BufferedReader mReader;
                    File temp = context.getFileStreamPath(mUserId + ".link");
                    // The private file written by cacheCources is preferred; without it, the
                    // course JSON comes from CommonDao.
                    if (temp.exists()) {
                        mInStream = context.openFileInput(mUserId + ".link");
                        mReader = new BufferedReader(new InputStreamReader(mInStream));
                        String line = null;
                        while ((line = mReader.readLine()) != null) {
                            data += line;
                        }
                        mReader.close();
                    }else{
                        CommonDao dao = new CommonDao(context);
                        data = dao.findCourse(userId);
                    }
                    // Null, empty or whitespace-only data goes to onLoadCacheError with the data
                    // itself, which may be null.
                    if (data != null && !data.trim().equals("")) {
                        if (listener != null)
                            listener.onLoadCacheComplete(new JSONObject(data));
                    } else {
                        if (listener != null)
                            listener.onLoadCacheError(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null)
                        listener.onLoadCacheError("");
                }
            }
        }).start();
    }

    // 删除失效的缓存目录
    public static void deleteOldFiles(final Context context,
                                      final List<Exam> exams) {
        // Sets the shared DOWNLOADPATH that delteFile(String) depends on.
        DOWNLOADPATH = getDownloadPath(context);
        File mfile = new File(DOWNLOADPATH);
        // The directory listing is taken synchronously; the comparison and deletion run later on a
        // separate thread.
        final File[] listFiles = mfile.listFiles();
        if (listFiles != null) {
            // 开启删除线程
            new Thread(new Runnable() {
                // Doomed entries are collected first and deleted after the scan.
                List<File> files = new ArrayList<File>();

                @Override
                public void run() {
                    List<Exam> mLocalExams = ExamService
                            .getExams(context, exams);
                    for (File mfile : listFiles) {
                        // Any entry whose name matches no courseware key is deleted. That includes
                        // a plain file such as free.link.
                        if (!cwContainsFile(mfile, mLocalExams)) {
                            files.add(mfile);
                        }
                    }
                    for (File file : files) {
                        delteFile(file);
                    }
                }
            }).start();
        }
    }

    // 本地课件是否含有该文件夹
    private static boolean cwContainsFile(File file, List<Exam> mLocalExams) {
        // Walks Exam, then Subject, Course, Section and CourseWare, returning on the first
        // courseware whose key equals the entry name. Every nested list must be non-null for the
        // loops to run.
        for (Exam mExam : mLocalExams) {
            List<Subject> subject = mExam.getSubject();
            for (Subject mSubject : subject) {
                List<Course> course = mSubject.getCourse();
                for (Course mCourse : course) {
                    List<Section> section = mCourse.getSection();
                    for (Section mSection : section) {
                        ArrayList<CourseWare> courseWare = mSection
                                .getCourseWare();
                        for (CourseWare cw : courseWare) {
                            String mUid = cw.getUserId() + "_"
                                    + cw.getExamId() + "_" + cw.getSubjectId()
                                    + "_" + cw.getCourseId() + "_"
                                    + cw.getSectionId() + "_" + cw.getUid();
                            if (file.getName().equals(mUid)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    // 保存报考科目信息
    public static void saveSubjects(Context context, List<Subject> subjects) {
        if (subjects == null || subjects.isEmpty())
            return;
        UserDao mUserDao = new UserDao(context);
        CommonDao mDao = new CommonDao(context);
        mUserDao.getLatestUser();
        // The subject string is always stored under user id 0, and getSubjects reads back the same
        // id.
        int userId = 0;
        String strSubject = "";
        for (Subject mSubject : subjects) {
            // Each subject becomes seven "_"-separated fields plus a trailing "_" and ":". For
            // example, uid 4, year 9, name Math, userId 7, examId 3, ordering 1 and state 0 give
            // "4_9_Math_7_3_1_0_:". getSubjects splits on these characters, so a name containing
            // ":" or "_" would not read back correctly.
            String tempSubject = strSubject
                    + mSubject.getUid() + "_" + mSubject.getYear() + "_"
                    + mSubject.getName() + "_" + mSubject.getUserId() + "_"
                    + mSubject.getExamId() + "_" + mSubject.getOrdering() + "_"
                    + mSubject.getSubscribeState() + "_"+":";
            strSubject = tempSubject;
        }
        StringBuilder mBuilder = new StringBuilder(strSubject);
        // Drops the final ":". The early return for an empty list guarantees one exists here.
        mBuilder.deleteCharAt(strSubject.lastIndexOf(":"));
        String mStrSubject = mBuilder.toString();
        mDao.insertSubject(userId, mStrSubject);
    }

    // 获取当前的报考科目信息
    public static List<Subject> getSubjects(Context context) {
        UserDao mUserDao = new UserDao(context);
        CommonDao mDao = new CommonDao(context);
        mUserDao.getLatestUser();
        int userId = 0;
        List<Subject> mList = new ArrayList<Subject>();
        String strSubject = mDao.findSubjects(userId);
        if (strSubject != null && !strSubject.equals("")) {
            String[] mStrings = strSubject.split(":");
            for (String string : mStrings) {
                // Trailing empty strings from the final "_" are discarded by split, leaving seven
                // fields. A non-numeric field throws NumberFormatException out of this method.
                String[] split = string.split("_");
                Subject mSubject = new Subject(Integer.parseInt(split[0]),
                        Integer.parseInt(split[1]), split[2],
                        Integer.parseInt(split[3]), Integer.parseInt(split[4]),
                        Integer.parseInt(split[5]), Integer.parseInt(split[6]));
                mList.add(mSubject);
            }
        }
        return mList;
    }

}
