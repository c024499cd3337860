/*
 * Shows a splash screen while a tag-manager container starts loading, then after a fixed delay
 * opens either the help screens or the main screen. The container loads in the background with a
 * timeout. On success, custom macros and a custom tag are registered on it, and
 * ContainerLoadedCallback registers them again on each later container. Navigation does not wait
 * for the container: runMainActivity is queued at the end of onCreate and runs on the UI thread
 * after its delay.
 */
package com.allenex.mainclient.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.allenex.mainclient.phone.MainActivity_;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.preferences.FirstUse_;
import com.allenex.mainclient.tagmanager.ContainerHolderSingleton;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.log.BaseConfigure;
import org.apache.log.Logger;

/**
 * 启动界面<br>
 */
@EActivity(R.layout.welcome)
public class WelcomeActivity extends Activity {

    @Pref
    protected FirstUse_ preferences;

    private static final String CONTAINER_ID = "GTM-XXXXXX";

    @ViewById(R.id.mainimage)
    protected ImageView imageView;

    /**
     * Fade duration in milliseconds; the fade runs only when isAnim is true.
     */
    private int alphaAnimTime = 2000;
    private boolean isAnim = false;

    /**
     * If loading takes longer than this, the result callback receives a status that is not a
     * success.
     */
    private static final long TIMEOUT_FOR_CONTAINER_OPEN_MILLISECONDS = 2000;// 2.0 seconds

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseConfigure.isDebug();

        TagManager tagManager = TagManager.getInstance(this);

        // Prefers a fresh container over the default one bundled as a raw resource; the call
        // returns at once and the result arrives in the callback.
        PendingResult<ContainerHolder> pending = tagManager.loadContainerPreferNonDefault(CONTAINER_ID,
                R.raw.gtm_krb5wv);
        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
                                      @Override
                                      public void onResult(ContainerHolder p) {
                                          // When the container loads successfully, register
                                          // the custom function call callbacks
                                          ContainerHolderSingleton.setContainerHolder(p);
                                          Container c = p.getContainer();
                                          // The holder was already stored above, even if loading
                                          // failed; macro and tag callbacks are registered only on
                                          // success.
                                          if (!p.getStatus().isSuccess()) {
                                              Logger.e("failure loading container");
                                          } else {
                                              ContainerHolderSingleton.setContainerHolder(p);
                                              ContainerLoadedCallback.registerCallbacksForContainer(c);
                                              // The listener registers the same callbacks on every
                                              // container that becomes available later, such as a
                                              // refreshed one.
                                              p.setContainerAvailableListener(new ContainerLoadedCallback());                                            }
                                      }
                                  }, TIMEOUT_FOR_CONTAINER_OPEN_MILLISECONDS,
                TimeUnit.MILLISECONDS);

        // Because of the @UiThread delay, this call is posted and runs about 2000 ms later on the
        // UI thread, so onCreate returns at once and the splash stays up meanwhile.
        runMainActivity();
    }

    /**
     * Runs after views are injected and fades the image from fully opaque to transparent over
     * alphaAnimTime.
     */
    @AfterViews
    void setImageViewAnim() {
        if (isAnim) {
            AnimationSet as = new AnimationSet(true);
            AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
            alphaAnim.setDuration(alphaAnimTime);
            as.addAnimation(alphaAnim);
            imageView.startAnimation(as);
        }
    }

    @UiThread(delay = 2000)
    void runMainActivity() {
        Intent intent;
        // firstUse falls back to true when the preference was never written, so a first launch
        // goes to the help screens.
        if (preferences.firstUse().getOr(true)) {
            intent = new Intent(this, HelpActivity_.class);
        } else {
            intent = new Intent(this, MainActivity_.class);
        }
        startActivity(intent);
        // Finishing removes the splash from the back stack; the transition call right after it
        // sets the enter and exit animations for this switch.
        finish();
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }

    /**
     * Registers the custom callbacks on a container whenever a new one
     * becomes available.
     */
    private static class ContainerLoadedCallback implements ContainerHolder.ContainerAvailableListener {
        @Override
        public void onContainerAvailable(ContainerHolder containerHolder, String resource) {
            // Register the callbacks on each container when it becomes available.
            Container container = containerHolder.getContainer();
            registerCallbacksForContainer(container);
        }

        /**
         * Each name gets its own CustomMacroCallback instance, so the increment counter is not
         * shared with the mod callback.
         */
        public static void registerCallbacksForContainer(Container container) {
            // Register two custom function call macros to the container.
            container.registerFunctionCallMacroCallback("increment", new CustomMacroCallback());
            container.registerFunctionCallMacroCallback("mod", new CustomMacroCallback());
            // Register a custom function call tag to the container.
            container.registerFunctionCallTagCallback("custom_tag", new CustomTagCallback());
        }
    }

    /**
     * Custom macro callback: "increment" returns a call counter, "mod"
     * returns key1 modulo key2.
     */
    private static class CustomMacroCallback implements Container.FunctionCallMacroCallback {
        /**
         * Per-instance call count; it starts at 0, so the first increment call returns 1.
         */
        private int numCalls;

        @Override
        public Object getValue(String name, Map<String, Object> parameters) {
            if ("increment".equals(name)) {
                return ++numCalls;
            } else if ("mod".equals(name)) {
                // key1 must be a Long and key2 a decimal string; for key1 = 17 and key2 = "5" this
                // returns 17 % 5 = 2 as a Long. A key2 of "0" throws ArithmeticException, and
                // other types fail the casts.
                return ((Long) parameters.get("key1")) % Integer.valueOf((String) parameters.get("key2"));
            } else {
                throw new IllegalArgumentException("Custom macro name: " + name + " is not supported.");

            }
        }
    }

    /**
     * Custom function call tag that logs when it is fired.
     */
    private static class CustomTagCallback implements Container.FunctionCallTagCallback {
        @Override
        public void execute(String tagName, Map<String, Object> parameters) {
            // Only the tag name is logged; the parameters are ignored.
            Logger.i("CuteAnimals", "Custom function call tag :", tagName, " is fired.");
        }
    }
}
