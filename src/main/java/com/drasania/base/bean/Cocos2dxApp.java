/*
 * Game activity that starts the native helpers, a background worker thread and a main-thread
 * handler, then passes each lifecycle callback to the registered beans through the static
 * MyBeanMgr. Beans are added before myBeanMgr.onCreate runs, so those three receive onCreate,
 * while a bean added later through initIabBean gets only the callbacks that follow. Work given to
 * runOnResume is queued while the activity is not resumed and is drained in onResume. While
 * resumed, the activity holds a screen wake lock and a connectivity receiver, and both are dropped
 * again in onPause.
 */
package com.drasania.base.bean;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.util.Log;

import com.drasania.base.tools.NetWorkStateReceiver;
import com.drasania.payment.iab.GooglePayBean;
import com.drasania.push.firebase.FirebaseBean;
import com.drasania.social.fb.FBBean;
import com.drasania.social.line.LineBean;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.utils.PSNative;
import org.cocos2dx.utils.PSNetwork;

public class Cocos2dxApp extends Cocos2dxActivity
{
	public static String SIG = Cocos2dxApp.class.getSimpleName();
	public static Cocos2dxApp getContext()
	{
		return (Cocos2dxApp)Cocos2dxActivity.getContext();
	}

    /**
     * Static so other code can read it through getMessageCode(). It holds the "messageCode" string
     * extra of the launching intent, or null when the intent has none.
     */
    protected static String messageCode;
    public static String getMessageCode()
    {
        return messageCode;
    }

    protected FBBean fbBean;
    protected LineBean lineBean;
    protected FirebaseBean firebaseBean;
    protected GooglePayBean googlePayBean;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		Log.d(SIG, "onCreate");
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
        messageCode = intent.getStringExtra("messageCode");

		PSNative.init(this);
		PSNetwork.init(this);

		// The worker thread installs a process-wide default uncaught-exception handler. That
		// handler logs the failing thread's id and name, then forwards to the previous default
		// handler, so the existing crash behaviour still happens.
		this.backgroundThread = new HandlerThread(this.getClass().getName() + ".backgroundThread")
        {
            @Override
            public void run()
            {
                final UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
                {
                    @Override
                    public void uncaughtException(Thread t, Throwable e)
                    {
                        Log.e(SIG, "Thread("+t.getId()+")["+t.getName()+"] uncaught exception:"+e.getMessage(), e);
                        // 交给之前的默认处理器继续处理
                        if(handler != null)
                            handler.uncaughtException(t, e);
                    }
                });
                super.run();
            }
        };
		this.backgroundThread.start();
		// getLooper() waits until the thread has prepared its looper, which is why start() must
		// come first.
		this.backgroundHandler = new Handler(this.backgroundThread.getLooper());
		this.backgroundHandler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				Log.d(SIG, "backgroundHandler " + Thread.currentThread().getId());
			}
		});
		
		PSNative.init(this);

        this.mainHandler = new Handler(this.getMainLooper());
        Log.d(SIG, "mainHandler " + Thread.currentThread().getId());

        myBeanMgr = new MyBeanMgr();
        this.fbBean = new FBBean();
        myBeanMgr.add(this.fbBean);
        this.lineBean = new LineBean();
        myBeanMgr.add(this.lineBean);
        this.firebaseBean = new FirebaseBean();
        myBeanMgr.add(this.firebaseBean);

        myBeanMgr.onCreate(this, savedInstanceState);
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() 
	{
	    Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
	    // Requests a surface with 5, 6 and 5 bits of red, green and blue, no alpha, a 16-bit depth
	    // buffer and an 8-bit stencil buffer.
	    glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
	    return glSurfaceView;
	}

    @Override
	protected void onPause()
	{
        Log.d(SIG, "onPause");
    	// Undoes the registration made in onResume, which registers the receiver again each time
    	// the activity resumes.
    	getContext().unregisterReceiver(netWorkStateReceiver);
        super.onPause();

        try
	    {
	    	if(this.wakeLock != null)
	    		this.wakeLock.release();
	    }
	    catch (Exception e) 
	    {
            Log.e(SIG, e.getMessage(), e);
		}
        
        myBeanMgr.onPause(this);
    }

    @Override
	protected void onResume()
	{
        Log.d(SIG, "onResume");
        // isResume is set under the same lock that runOnResume checks. From this point, a newly
        // submitted callback runs directly instead of joining a queue that is being emptied.
        synchronized (this.resumeCallbacks)
        {
            this.isResume = true;
        }
        super.onResume();

        // Drains the queue one item at a time and holds the lock only to pop, so no callback runs
        // while the lock is held. Each callback is posted to the background thread with a 48 ms
        // delay, in queue order, or runs inline when there is no background handler. For example,
        // three queued callbacks become three posts.
        while(true)
        {
            Runnable runnable = null;
            boolean empty;
            synchronized (this.resumeCallbacks)
            {
                empty = this.resumeCallbacks.isEmpty();
                if(!empty)
                    runnable = this.resumeCallbacks.remove(0);
            }
            if(empty)
                break;
            if(runnable != null)
            {
                if(this.backgroundHandler != null)
                    this.backgroundHandler.postDelayed(runnable, 48);
                else
                    runnable.run();
            }
        }

        // The receiver is created once and reused, and a new filter for the connectivity-change
        // action is registered on every resume.
        if(netWorkStateReceiver == null)
            netWorkStateReceiver = new NetWorkStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getContext().registerReceiver(netWorkStateReceiver, intentFilter);

        try
	    {
		    // SCREEN_BRIGHT_WAKE_LOCK:保持WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
	    	this.powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
	        // A new wake lock is created and acquired on each resume to keep the screen bright.
	        // ON_AFTER_RELEASE keeps the screen on briefly after onPause releases the lock.
	        this.wakeLock = this.powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, SIG);
	        this.wakeLock.acquire();
	    }
	    catch(Exception e)
	    {
            Log.e(SIG, e.getMessage(), e);
	    }
        
        myBeanMgr.onResume(this);
    }

    @Override
	protected void onStop()
	{
        Log.d(SIG, "onStop");
        this.isResume = false;
        super.onStop();
        myBeanMgr.onStop(this);
    }

    @Override
	protected void onDestroy()
	{
		Log.d(SIG, "onDestroy");
		this.isResume = false;
		// quit() stops the worker looper and discards its pending messages, including delayed
		// resume callbacks.
		this.backgroundThread.quit();
		this.backgroundThread = null;

        super.onDestroy();
        
        myBeanMgr.onDestroy(this);
    }

    public Handler getBackgroundHandler() {
		return this.backgroundHandler;
	}
    public Handler getMainHandler() {
		return this.mainHandler;
	}
    /**
     * Returns the bean created in onCreate. Before onCreate it returns null, and only a debug log
     * records that.
     */
    public FBBean getFbBean() {
        if(this.fbBean == null)
            Log.d(SIG, "fbBean not initialize.");
        return this.fbBean;
    }
    public LineBean getLineBean() {
        if(this.lineBean == null)
            Log.d(SIG, "lineBean not initialize.");
        return this.lineBean;
    }

    /**
	 * 处于Resume状态时立即运行，否则加入队列，在OnResume时执行
	 * @param runnable
	 */
	public void runOnResume(Runnable runnable)
	{
		// isResume is read under the lock that onResume sets it under, so a callback is either
		// queued before the drain or run here.
		synchronized (this.resumeCallbacks) 
		{
			if(!this.isResume)
			{
				this.resumeCallbacks.add(runnable);
				return;
			}
		}
		runnable.run();
	}

	/**
	 * 延迟
	 * @param runnable
	 * @param delay 毫秒
     */
	public void runOnGLThreadDelay(final Runnable runnable, long delay)
	{
		// The delay runs on the main thread's handler, and when it fires the runnable is handed to
		// runOnGLThread. For example, a delay of 500 queues the runnable for the GL thread after
		// about 500 ms. Nothing is scheduled when there is no current activity.
		final Cocos2dxApp context = Cocos2dxApp.getContext();
		if(context != null)
			context.getMainHandler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					context.runOnGLThread(runnable);
				}
			}, delay);
	}

	/**
	 * The overrides from here call the superclass first and then pass the same arguments to every
	 * bean in registration order.
	 */
	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        myBeanMgr.onRestoreInstanceState(this, savedInstanceState);
    }
    @Override
    public void onStart()
    {
        super.onStart();
        myBeanMgr.onStart(this);
    }
    @Override
    public void onRestart()
    {
        super.onRestart();
        myBeanMgr.onRestart(this);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
        myBeanMgr.onSaveInstanceState(this, outState);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        myBeanMgr.onActivityResult(this, requestCode, resultCode, data);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        myBeanMgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    public MyBeanMgr getBeanManager()
    {
    	return this.myBeanMgr;
    }

    public FirebaseBean getFirebaseBean()
    {
        if(this.firebaseBean == null)
            Log.d(SIG, "FirebaseBean not initialize.");
        return this.firebaseBean;
    }

    public void initIabBean(String pubKey)
    {
        // The manager's onCreate has already run, so this payment bean only receives the callbacks
        // that come after it is added.
        this.googlePayBean = new GooglePayBean(pubKey, true);
        this.myBeanMgr.add(this.googlePayBean);
    }

    public GooglePayBean getGooglePayBean()
    {
        if(this.googlePayBean == null)
            Log.d(SIG, "GooglePayBean not initialize.");
        return this.googlePayBean;
    }


    /**
     * Static, so it is shared by every instance and replaced with a new manager on each onCreate.
     */
    protected static MyBeanMgr 		 	 				myBeanMgr;

    protected PowerManager 		 		 				powerManager;
    protected PowerManager.WakeLock  				 	wakeLock;

    protected volatile boolean 							isResume = false;
    protected List<Runnable> 							resumeCallbacks = new ArrayList<Runnable>();

    protected Handler backgroundHandler;
	protected HandlerThread backgroundThread;

    protected Handler mainHandler;
    NetWorkStateReceiver netWorkStateReceiver;
}
