package com.drasania;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drasania.base.bean.Cocos2dxApp;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Launches Cocos2dxApp as Android does and runs its threads until their work is done. */
public final class TestApp {

    private TestApp() {
    }

    public static ActivityController<Cocos2dxApp> controller(String messageCode) {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("messageCode", messageCode);
        return Robolectric.buildActivity(Cocos2dxApp.class, intent);
    }

    /** Created, started and resumed. */
    public static Cocos2dxApp launch() {
        return controller(null).setup().get();
    }

    /** Runs the main looper (moving the clock on), the background thread and the GL thread in turn. */
    public static void settle(Cocos2dxApp app) {
        // Work on one thread can post to another, so the three are run ten times in turn. Each
        // round moves the main clock 100 ms, which lets 48 ms delays fire.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // The background handler may not exist yet; then its looper is skipped.
            if (app.getBackgroundHandler() != null) {
                shadowOf(app.getBackgroundHandler().getLooper()).idle();
            }
            shadowOf(app.getGLLooper()).idle();
        }
    }
}
