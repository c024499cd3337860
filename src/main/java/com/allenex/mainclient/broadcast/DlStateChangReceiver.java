/*
 * Reacts to a download-state broadcast in three independent steps. It refreshes whichever download
 * list adapters GlobalModel currently holds. It refreshes the download detail screen when
 * finishState is 2, and shows a long toast on the current activity when nostoragespace is true.
 * Each step is skipped when the object it needs from GlobalModel is null.
 */
package com.allenex.mainclient.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Toast;

import com.allenex.mainclient.activity.DowmLoadDetailActivity;
import com.allenex.mainclient.domain.GlobalModel;

/**
 * 文件下载状态改变接受的广播
 *
 */
public class DlStateChangReceiver extends BroadcastReceiver{

    public static final int UPDATE_PERCENT = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("DlStateChangReceiver", "file download finish");
        // Both adapters are refreshed on every broadcast, whatever the extras say, and each is
        // null-checked because GlobalModel may not hold one.
        BaseAdapter mLocalCourceDownLoadAdapter = GlobalModel.getInstance().getmLocalCourceDownloadAdapter();
        if(mLocalCourceDownLoadAdapter!=null){
            mLocalCourceDownLoadAdapter.notifyDataSetChanged();
        }
        BaseExpandableListAdapter mBaseExpandableListAdapter = GlobalModel.getInstance().getmLocalDownloadCourseSectionAdapter();
        if(mBaseExpandableListAdapter!=null){
            mBaseExpandableListAdapter.notifyDataSetChanged();
        }

        // A missing extra yields -1, so only an explicit finishState of 2 leads to the detail
        // refresh.
        int state = intent.getIntExtra("finishState", -1);
        if(state == 2){
            // The cast requires GlobalModel's stored activity to be a DowmLoadDetailActivity; any
            // other type throws ClassCastException.
            DowmLoadDetailActivity mActivity = (DowmLoadDetailActivity) GlobalModel.getInstance().getmActivity();
            if(mActivity!=null){
                mActivity.refreshListview();
            }
        }

        //是否保存空间不足提示
        boolean isStorageSpace = intent.getBooleanExtra("nostoragespace", false);
        if(isStorageSpace){
            Activity mActivity =  GlobalModel.getInstance().getCurrentActivity();
            if(mActivity!=null){
                Toast.makeText(mActivity, "您的储存空间不足，无法继续下载课程", Toast.LENGTH_LONG).show();
            }
        }
    }

}
