/*
 * Launches a Cocos2dxApp under Robolectric and switches the shadow ConnectivityManager's active
 * network between Wi-Fi connected and none. After each switch it sends a connectivity broadcast.
 * It then reads the lines logged under the NetWorkStateReceiver tag to check that each change is
 * logged while the activity is resumed. A broadcast sent after pause must add no line.
 */
package com.drasania.base.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drasania.TestApp;
import com.drasania.base.bean.Cocos2dxApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetWorkStateReceiverTest {

    /**
     * Messages logged under the receiver's tag, in the order they were logged, so the assertions
     * can index them.
     */
    private static List<String> receiverLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NetWorkStateReceiver")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void logsEachConnectivityChangeWhileResumed() {
        ActivityController<Cocos2dxApp> controller = TestApp.controller(null).setup();
        Cocos2dxApp app = controller.get();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(change);
        TestApp.settle(app);
        // A null active network is the disconnected case.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(change);
        TestApp.settle(app);
        // After pause, this third broadcast must leave no log line, since exactly two lines are
        // expected below.
        controller.pause();
        app.sendBroadcast(change);
        TestApp.settle(app);

        List<String> log = receiverLog();
        assertEquals(2, log.size());
        // The connected line may carry more text after its prefix, so only the prefix is checked.
        assertTrue(log.get(0).startsWith("network connected"));
        assertEquals("network disconnected", log.get(1));
    }
}
