/*
 * Composite bean that keeps an ordered list of beans and passes each lifecycle callback to every
 * one of them with the arguments unchanged, so the activity needs to hold only this one object.
 * Because it implements IBean itself, a manager can also be registered inside another manager.
 */
package com.drasania.base.bean;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class MyBeanMgr implements IBean
{
    /**
     * Insertion order is call order for every callback, including teardown. Duplicate entries are
     * kept and called once per entry.
     */
    protected ArrayList<IBean> 						 	beanList = new ArrayList<IBean>();
    public void add(IBean bean)
    {
        this.beanList.add(bean);
    }
    public void remove(IBean bean)
    {
        // ArrayList.remove drops only the first entry that equals the given bean.
        this.beanList.remove(bean);
    }
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState)
    {
    	// The loop re-reads size() on each pass, so a bean added during a callback is also called
    	// in the same pass. A removal during the loop shifts the indices, and the bean after the
    	// removed one is skipped.
    	for (int i = 0; i < this.beanList.size(); i++) 
		{
    		IBean bean = this.beanList.get(i);
    		bean.onCreate(activity, savedInstanceState);
		}
    }
    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState)
    {
    	for (int i = 0; i < this.beanList.size(); i++) 
		{
    		IBean bean = this.beanList.get(i);
    		bean.onRestoreInstanceState( activity, savedInstanceState);
		}
    }
	@Override
	public void onStart(Activity activity)
	{
		for (int i = 0; i < this.beanList.size(); i++)
		{
			IBean bean = this.beanList.get(i);
			bean.onStart( activity);
		}
	}
	@Override
	public void onRestart(Activity activity) 
	{
		for (int i = 0; i < this.beanList.size(); i++)
		{
			IBean bean = this.beanList.get(i);
			bean.onRestart(activity);
		}
	}
    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState)
    {
    	for (int i = 0; i < this.beanList.size(); i++) 
		{
    		IBean bean = this.beanList.get(i);
    		bean.onSaveInstanceState( activity, outState);
		}
    }
    @Override
    public void onPause(Activity activity)
    {
    	for (int i = 0; i < this.beanList.size(); i++) 
		{
    		IBean bean = this.beanList.get(i);
    		bean.onPause(activity);
		}
    }
    @Override
    public void onResume(Activity activity)
    {
    	for (int i = 0; i < this.beanList.size(); i++) 
		{
    		IBean bean = this.beanList.get(i);
    		bean.onResume(activity);
		}
    }
    @Override
    public void onStop(Activity activity) 
    {
    	for (int i = 0; i < this.beanList.size(); i++) 
    	{
    		IBean bean = this.beanList.get(i);
    		bean.onStop(activity);
		}
    }
    @Override
    public void onDestroy(Activity activity) 
    {
    	// Teardown also runs in registration order rather than in reverse, so earlier-registered
    	// beans are destroyed first.
    	for (int i = 0; i < this.beanList.size(); i++) 
		{
    		IBean bean = this.beanList.get(i);
    		bean.onDestroy(activity);
		}
    }
    @Override
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) 
    {
    	for (int i = 0; i < this.beanList.size(); i++) 
		{
    		IBean bean = this.beanList.get(i);
    		bean.onActivityResult(activity, requestCode, resultCode, data);
		}
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // No activity is passed here, matching IBean, so a bean that needs one must keep its own
        // reference.
        for (int i = 0; i < this.beanList.size(); i++)
        {
            IBean bean = this.beanList.get(i);
            bean.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
