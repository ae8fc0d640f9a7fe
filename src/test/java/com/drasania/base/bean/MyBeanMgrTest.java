/*
 * Checks that a bean manager passes each lifecycle call to every bean it holds, in the order they
 * were added, with a nested manager counted as one bean, and that remove takes out one entry per
 * call.
 */
package com.drasania.base.bean;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyBeanMgrTest {

    @Test
    public void fansOutToEachBeanInOrderAndRemovesTheFirstEntry() {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        IBean a = Cocos2dxAppTest.recorder(first);
        IBean b = Cocos2dxAppTest.recorder(second);
        MyBeanMgr inner = new MyBeanMgr();
        inner.add(b);
        MyBeanMgr mgr = new MyBeanMgr();
        mgr.add(a);
        mgr.add(inner);
        mgr.add(a);

        mgr.onCreate(null, new Bundle());
        mgr.onRequestPermissionsResult(1, new String[0], new int[0]);
        // a was added twice, so first gets every call twice; the nested manager passes each call
        // to b once.
        assertEquals(Arrays.asList("onCreate", "onCreate", "onRequestPermissionsResult", "onRequestPermissionsResult"), first);
        assertEquals(Arrays.asList("onCreate", "onRequestPermissionsResult"), second);

        mgr.remove(a);
        mgr.remove(inner);
        first.clear();
        second.clear();
        mgr.onResume(null);
        // remove(a) drops only one of the two a entries, and removing inner cuts b off.
        assertEquals(Arrays.asList("onResume"), first);
        assertEquals(Arrays.asList(), second);
    }
}
