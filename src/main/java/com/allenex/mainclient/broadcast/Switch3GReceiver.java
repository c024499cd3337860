/*
 * Responds to a broadcast by inspecting the activity GlobalModel reports as current. On the video
 * player it may warn about a switch to 3G and offer to leave the player; on any other activity it
 * shows a plain 3G warning. In both cases it then requeues failed downloads when the device is on
 * Wi-Fi. Both warnings share the notify flag in GlobalModel and the _3gnotify setting in the
 * 3gnotify preferences file, and the resume step reads autoloading from the same file. Exceptions
 * anywhere in this chain are caught and printed, so none propagate out of onReceive.
 */
package com.allenex.mainclient.broadcast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.allenex.mainclient.activity.PlayVideoActivity;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.download.DownloadRunable;
import com.allenex.mainclient.download.DownloadTask;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.NetWorkUtil;

import java.util.ArrayList;
import java.util.List;

public class Switch3GReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        // The wrapper covers the dialogs, the network checks and the download queue, so a failure
        // in any of them is only printed.
        try{
            Activity mActivity = GlobalModel.getInstance().getCurrentActivity();
            if(mActivity!=null){
                if(mActivity instanceof PlayVideoActivity){
                    notifySwitch3G(mActivity);

                }else{
                    notifySwitch3GMain(mActivity);
                }
                // Runs after whichever warning branch was taken; it does its own Wi-Fi check, so
                // on 3G it does nothing.
                resumeDownloadAtWifi(mActivity);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 视频播放切换到3G网络提示
     */
    private void notifySwitch3G(final Context context){
        // The notify flag limits the warning to once while it stays set. It is set before the
        // dialog is shown, so a second broadcast arriving while the dialog is open does not stack
        // another one.
        if(GlobalModel.getInstance().isNotify()==false){
            if(NetWorkUtil.is3G(context)){
                SharedPreferences sharedPreferences = context.getSharedPreferences("3gnotify", Context.MODE_PRIVATE);
                // The opt-out setting defaults to true, so a user with no saved choice is prompted.
                boolean isCheck = sharedPreferences.getBoolean("_3gnotify", true);
                if(isCheck){
                    GlobalModel.getInstance().setNotify(true);
                    // Button roles differ from their labels: the negative button carries the ok
                    // text and only dismisses, while the positive one carries the cancel text and
                    // closes the player.
                    new AlertDialog.Builder(context).setTitle(R.string.notify)
                            .setMessage(R.string.tip_3gchangeonlistenning)
                            .setNegativeButton(R.string.ok, null)
                            .setPositiveButton(R.string.cancel,new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The cast holds because this method is only reached when the
                                    // current activity is a PlayVideoActivity.
                                    Activity act = (Activity)context;
                                    act.finish();

                                }
                            }).show();
                }
            }
        }
    }

    /**
     * wifi恢复时自动断点续传
     */
    private void resumeDownloadAtWifi(Context context){
        if(NetWorkUtil.isWifi(context)){
            SharedPreferences sharedPreferences = context.getSharedPreferences("3gnotify", Context.MODE_PRIVATE);
            // autoloading defaults to true, so failed downloads resume unless false has been
            // saved.
            boolean isCheck = sharedPreferences.getBoolean("autoloading", true);
            if(isCheck){
                DownloadRunable downloadRunable = GlobalModel.getInstance().getDownloadRunable();
                List<DownloadTask> downloadTasks =  downloadRunable.getFailTasks();
                List<DownloadTask> tasks = new ArrayList<DownloadTask>();
                for(DownloadTask task: downloadTasks){
                    // Only failed tasks in state 2 are put in the batch. For example, a fail list
                    // with states 2, 3, 2 passes the first and third tasks to addTasks.
                    if(task.getDownloadState()==2){
                        tasks.add(task);
                    }
                }
                downloadRunable.addTasks(tasks);
            }
        }
    }


    /**
     * 随时切换到3G网络提示
     */
    private void notifySwitch3GMain(Context context){
        // Uses the same once-only flag and _3gnotify opt-out as the player warning, but with a
        // different message and a single dismissing button.
        if(GlobalModel.getInstance().isNotify()==false){
            if(NetWorkUtil.is3G(context)){

                SharedPreferences sharedPreferences = context.getSharedPreferences("3gnotify", Context.MODE_PRIVATE);
                boolean isCheck = sharedPreferences.getBoolean("_3gnotify",  true);
                if(isCheck){
                    GlobalModel.getInstance().setNotify(true);
                    new AlertDialog.Builder(context).setTitle(R.string.notify)
                            .setMessage(R.string.tip_3gchangeonusing)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            }

        }
    }
}
