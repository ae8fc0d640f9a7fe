/*
 * Drives one Cocos2dxApp through its whole lifecycle and checks each step in turn: the launch
 * extra, the GL view, and the three beans in order. It also checks that work queued for resume
 * runs once the app is resumed, that the connectivity receiver and wake lock are held only while
 * resumed, and that a recording bean sees each lifecycle call in order.
 */
package com.drasania.base.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.drasania.TestApp;
import com.drasania.base.tools.NetWorkStateReceiver;
import com.drasania.push.firebase.FirebaseBean;
import com.drasania.social.fb.FBBean;
import com.drasania.social.line.LineBean;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxAppTest {

    /** A bean that writes the name of each lifecycle call it gets into log. */
    static IBean recorder(final List<String> log) {
        return (IBean) Proxy.newProxyInstance(IBean.class.getClassLoader(), new Class<?>[]{IBean.class},
                (proxy, method, args) -> {
                    // equals answers by identity and stays out of the log; every other call,
                    // lifecycle or not, is logged by name and returns null.
                    if (method.getName().equals("equals")) {
                        return proxy == args[0];
                    }
                    log.add(method.getName());
                    return null;
                });
    }

    private static boolean networkReceiverRegistered() {
        // Looks at receivers registered on the application, matching both the receiver class and
        // the connectivity action.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof NetWorkStateReceiver
                    && wrapper.getIntentFilter().hasAction("android.net.conn.CONNECTIVITY_CHANGE")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launchRunsTheLifecycleThroughTheBeans() {
        ActivityController<Cocos2dxApp> controller = TestApp.controller("msg-42").create();
        Cocos2dxApp app = controller.get();
        assertEquals("msg-42", Cocos2dxApp.getMessageCode());
        assertTrue(shadowOf(app).getContentView() instanceof Cocos2dxGLSurfaceView);
        List<IBean> beans = app.getBeanManager().beanList;
        assertEquals(3, beans.size());
        assertTrue(beans.get(0) instanceof FBBean && beans.get(0) == app.getFbBean());
        assertTrue(beans.get(1) instanceof LineBean && beans.get(1) == app.getLineBean());
        assertTrue(beans.get(2) instanceof FirebaseBean && beans.get(2) == app.getFirebaseBean());

        List<String> log = new ArrayList<>();
        // Added after create, so onCreate never reaches the recorder and the log begins with
        // onStart.
        app.getBeanManager().add(recorder(log));
        final List<String> ran = new ArrayList<>();
        // Before resume the runnable is only queued; it runs once resume and settle have happened,
        // exactly once.
        app.runOnResume(() -> ran.add("queued"));
        controller.start().restoreInstanceState(new Bundle()).postCreate(null).resume();
        TestApp.settle(app);
        assertEquals(Arrays.asList("queued"), ran);
        assertTrue(networkReceiverRegistered());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        // Once the app is resumed, runOnResume runs the task at once, with no settle needed.
        app.runOnResume(() -> ran.add("now"));
        assertEquals(Arrays.asList("queued", "now"), ran);

        // Called directly, so the recorder logs onActivityResult between onResume and onPause.
        app.onActivityResult(1, 2, new Intent());
        controller.pause();
        assertFalse(networkReceiverRegistered());
        assertFalse(wakeLock.isHeld());
        controller.saveInstanceState(new Bundle()).stop().restart().stop().destroy();
        // onRestart comes between the two stops and brings a second onStart; postCreate adds
        // nothing to the log.
        assertEquals(Arrays.asList("onStart", "onRestoreInstanceState", "onResume", "onActivityResult",
                "onPause", "onSaveInstanceState", "onStop", "onRestart", "onStart", "onStop", "onDestroy"), log);
    }
}
