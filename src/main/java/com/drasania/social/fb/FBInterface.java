/*
 * Bridges calls from Lua game scripts to the social bean held by the app context. Each static
 * entry point fetches the FBBean and does nothing when it is null; otherwise it posts the work to
 * the main handler after a short delay. Operations that report back (login, unauthorized friends,
 * invites, share, request ids) wrap the bean's result in a callback. That callback waits on
 * runOnResume, then moves to the GL thread and invokes a Lua function handle kept in a static
 * field. The matching setter must run before the result is delivered, and -1 means no handle is
 * held. Logout, request deletion, messaging and the event-logging calls only forward their
 * arguments and report nothing back.
 */
package com.drasania.social.fb;

import android.os.Bundle;
import android.util.Log;

import com.drasania.base.bean.Cocos2dxApp;

import java.math.BigDecimal;
import java.util.Currency;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Every member is static, so each registered Lua handle is shared by all callers in the process,
 * and a later registration replaces the earlier one for pending results too.
 */
public class FBInterface {	
	
	/**
	 * The bean invokes this with the access token, and login passes that string unchanged to the
	 * Lua handle.
	 */
	public interface LoginCallback {
		void call(String accessToken);
	}
	
	/**
	 * This and the following callback interfaces share one shape: the bean's result string reaches
	 * Lua as is, with no parsing on the Java side.
	 */
	public interface GetUnauthorizedFriendsCallback {
		void call(String str);
	}
	
	public interface SendInvitesCallback {
		void call(String str);
	}
	
	public interface ShareFeedCallback {
		void call(String str);
	}
	
	public interface GetRequestIdCallback {
		void call(String str);
	}
	
	/**
	 * Log tag used by every message this class writes.
	 */
	public static String SIG = "FBInterface";
	
	/**
	 * Lua function handle for login results; -1 means none is held. It is read when the GL
	 * runnable fires, not when login is called, so re-registering before the result arrives routes
	 * the token to the new function.
	 */
	protected static int loginCallback = -1;
	
	/**
	 * 设置登陆回调函数.
	 */
	public static void setLoginCallback(int callback)  {
		// The old handle is released through the bridge before being overwritten, so the reference
		// the bridge holds for the replaced function is freed.
		if (loginCallback != -1) {
			Log.d(SIG, "Release lua function loginCallback :" + loginCallback);
			Cocos2dxLuaJavaBridge.releaseLuaFunction(loginCallback);
			loginCallback = -1;
		}
		// Stored without checks, so passing -1 simply clears the registration.
		loginCallback = callback;
	}
	
	protected static int getUnauthorizedFriendsCallback = -1;
	
	/**
	 * 设置获取未注册好友回调函数.
	 */
	public static void setGetUnauthorizedFriendsCallback(int callback)  {
		// Same release-then-replace pattern as setLoginCallback.
		if (getUnauthorizedFriendsCallback != -1) {
			Log.d(SIG, "Release lua function getUnauthorizedFriendsCallback :" + getUnauthorizedFriendsCallback);
			Cocos2dxLuaJavaBridge.releaseLuaFunction(getUnauthorizedFriendsCallback);
			getUnauthorizedFriendsCallback = -1;
		}
		getUnauthorizedFriendsCallback = callback;
	}
	
	protected static int sendInvitesCallback = -1;
	
	/**
	 * 设置邀请发送结果回调函数.
	 */
	public static void setSendInvitesCallback(int callback)  {
		// Same release-then-replace pattern as setLoginCallback.
		if (sendInvitesCallback != -1) {
			Log.d(SIG, "Release lua function sendInvitesCallback :" + sendInvitesCallback);
			Cocos2dxLuaJavaBridge.releaseLuaFunction(sendInvitesCallback);
			sendInvitesCallback = -1;
		}
		sendInvitesCallback = callback;
	}
	
	protected static int shareFeedCallback = -1;
	
	/**
	 * 设置分享回调函数.
	 */
	public static void setShareFeedCallback(int callback)  {
		// Same release-then-replace pattern as setLoginCallback.
		if (shareFeedCallback != -1) {
			Log.d(SIG, "Release lua function shareFeedCallback :" + shareFeedCallback);
			Cocos2dxLuaJavaBridge.releaseLuaFunction(shareFeedCallback);
			shareFeedCallback = -1;
		}
		shareFeedCallback = callback;
	}
	
	
	protected static int getRequestIdCallback = -1;
	
	/**
	 * 设置获取好友邀请的回调函数.
	 */
	public static void setGetRequestIdCallback(int callback)  {
		// Same release-then-replace pattern as setLoginCallback.
		if (getRequestIdCallback != -1) {
			Log.d(SIG, "Release lua function getRequestIdCallback :" + getRequestIdCallback);
			Cocos2dxLuaJavaBridge.releaseLuaFunction(getRequestIdCallback);
			getRequestIdCallback = -1;
		}
		getRequestIdCallback = callback;
	}
	
	/**
	 * 尝试登陆.
	 */
	public static void login() {
		// The bean is looked up once, and the runnable captures this instance.
		final FBBean fb = Cocos2dxApp.getContext().getFbBean();
		if (fb != null) {
			// The bean call runs on the main handler's thread after 48 ms rather than on the
			// caller's thread.
			Cocos2dxApp.getContext().getMainHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					fb.login(new LoginCallback() {
						
						@Override
						public void call(final String accessToken){
							// Logs the id of the thread the bean calls back on, which can differ
							// from the GL thread used below.
							Log.d(SIG,"LoginCallback," +  Thread.currentThread().getId());
							// If the context is gone when the result arrives, the result is
							// dropped and Lua is never called.
							if (null != Cocos2dxApp.getContext()){
							// Delivery is held by runOnResume first. After that,
							// runOnGLThreadDelay hands it to the GL thread 48 ms later, where the
							// Lua function is invoked.
							Cocos2dxApp.getContext().runOnResume(new Runnable() {
								
								@Override
								public void run() {
									Cocos2dxApp.getContext().runOnGLThreadDelay(new Runnable() {
										
										@Override
										public void run() {
											Log.d(SIG, "Call lua function loginCallback " + loginCallback);
											// If no handle was registered, -1 is what gets passed
											// to the bridge.
											Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginCallback, accessToken);
										}
									}, 48L);
								}
							});
							}
						}
					});
				}
			}, 48L);
		}
	}
	
	/**
	 * 登出.
	 */
	public static void logout() {
		// No result callback exists here, so Lua is not told when logout finishes.
		final FBBean fb = Cocos2dxApp.getContext().getFbBean();
		if (fb != null) {
			Cocos2dxApp.getContext().getMainHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Log.d(SIG, "Facebook logout begin.");
					fb.logout();
					Log.d(SIG, "Facebook logout end.");
				}
			}, 48L);
		}
	}
	
	/**
	 * 获取未注册好友.
	 */
	public static void getUnauthorizedFriends(final String limit) {
		// limit stays a string and reaches the bean unchanged; any number parsing is left to the
		// bean.
		final FBBean fb = Cocos2dxApp.getContext().getFbBean();
		if (fb != null) {
			Cocos2dxApp.getContext().getMainHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					fb.getUnauthorizedFriends(limit, new GetUnauthorizedFriendsCallback() {
						
						@Override
						public void call(final String result) {
							if (null != Cocos2dxApp.getContext()){
								Cocos2dxApp.getContext().runOnResume(new Runnable() {
									
									@Override
									public void run() {
										Cocos2dxApp.getContext().runOnGLThreadDelay(new Runnable() {
											
											@Override
											public void run() {
												Log.d(SIG, "Call lua function getUnauthorizedFriendsCallback " + getUnauthorizedFriendsCallback + ",result=" + result);
												Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getUnauthorizedFriendsCallback, result);
											}
										}, 48L);
									}
								});
							}
						}
					});
				}
			}, 48L);
		}
	}
	
	/**
	 * 邀请.
	 */
	public static void sendInvites(final String data, final String toIds, final String title, final String message) {
		// All four strings go to the bean unchanged, so the format of toIds is decided there.
		final FBBean fb = Cocos2dxApp.getContext().getFbBean();
		if (fb != null) {
			Cocos2dxApp.getContext().getMainHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					fb.sendInvites(data, toIds, title, message, new SendInvitesCallback() {
						
						@Override
						public void call(final String result) {
							Log.d(SIG, "SendInvitesCallback " + Thread.currentThread().getId());
							if (null != Cocos2dxApp.getContext()){
								Cocos2dxApp.getContext().runOnResume(new Runnable() {
									
									@Override
									public void run() {
										Cocos2dxApp.getContext().runOnGLThreadDelay(new Runnable() {
											
											@Override
											public void run() {
												Log.d(SIG, "Call lua function sendInvitesCallback " + sendInvitesCallback + ",result=" + result);
												Cocos2dxLuaJavaBridge.callLuaFunctionWithString(sendInvitesCallback, result);
											}
										}, 48L);
									}
								});
							}
						}
					});
				}
			}, 48L);
		}
	}
	
	/**
	 * 分享.
	 * @param feedParams 分享参数
	 */
	public static void shareFeed(final String feedParams) {
		// feedParams is forwarded unchanged. The share outcome reaches Lua through the same
		// resume-then-GL-thread path as login.
		final FBBean fb = Cocos2dxApp.getContext().getFbBean();
		if (fb != null) {
			Cocos2dxApp.getContext().getMainHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					fb.shareFeed(feedParams, new ShareFeedCallback() {
						
						@Override
						public void call(final String result) {
							Log.d(SIG, "ShareFeedCallback " + Thread.currentThread().getId());
							if (null != Cocos2dxApp.getContext()){
								Cocos2dxApp.getContext().runOnResume(new Runnable() {
									
									@Override
									public void run() {
										Cocos2dxApp.getContext().runOnGLThreadDelay(new Runnable() {
											
											@Override
											public void run() {
												Log.d(SIG, "Call lua function shareFeedResultCallback " + shareFeedCallback + ",result=" + result);
												Cocos2dxLuaJavaBridge.callLuaFunctionWithString(shareFeedCallback, result);
											}
										}, 48L);
									}
								});
							}
						}
					});
				}
			}, 48L);
		}
	}
	
	/**
	 * 获取邀请请求.
	 */
	public static void getRequestId() {
		// Same flow as the other result calls, but the GL hop waits 50 ms instead of 48, and the
		// handle is not logged before the call.
		final FBBean fb = Cocos2dxApp.getContext().getFbBean();
		if (fb != null) {
			Cocos2dxApp.getContext().getMainHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					fb.getRequestId(new GetRequestIdCallback() {
						
						@Override
						public void call(final String result) {
							Log.d(SIG, "GetRequestIdCallback " + Thread.currentThread().getId());
							if (null != Cocos2dxApp.getContext()){
								Cocos2dxApp.getContext().runOnResume(new Runnable() {
									
									@Override
									public void run() {
										Cocos2dxApp.getContext().runOnGLThreadDelay(new Runnable() {
											
											@Override
											public void run() {
												Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getRequestIdCallback, result);
											}
										}, 50L);
									}
								});
							}
						}
					});
				}
			}, 48L);
		}
	}
	
	/**
	 * 删除邀请消息.
	 */
	public static void deleteRequestId(final String requestId) {
		// Uses a 50 ms main-handler delay and has no callback, so whether the deletion succeeded
		// is not reported to Lua.
		final FBBean fb = Cocos2dxApp.getContext().getFbBean();
		if (fb != null) {
			Cocos2dxApp.getContext().getMainHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Log.d(SIG, "fbBean deleteRequestId begin");
					fb.deleteRequestId(requestId);
				}
			}, 50L);
		}
	}
	
	/**
	 * 发送Messenger消息.
	 * @param msg 消息内容
	 */
	public static void sendMessengerMsg(final String msg) {
		// Fire-and-forget: the begin and end log lines bracket the bean call, but no result is
		// returned.
		final FBBean fb = Cocos2dxApp.getContext().getFbBean();
		if (fb != null) {
			Cocos2dxApp.getContext().getMainHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Log.d(SIG, "Facebook sendMessengerMsg begin.");
					fb.sendMessengerMsg(msg);
					Log.d(SIG, "Facebook sendMessengerMsg end.");
				}
			}, 48L);
		}
	}
	
	/**
	 * 自定义事件统计
	 * @param eventName　发送事件名称
	 */
	public static void logCustomEvent(final String eventName) {
		// This and the event-logging methods below follow one pattern. Each forwards its argument
		// to the bean after 48 ms on the main handler, with no result.
		final FBBean fb = Cocos2dxApp.getContext().getFbBean();
		if (fb != null) {
			Cocos2dxApp.getContext().getMainHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					fb.logCustomEvent(eventName);
				}
			}, 48L);
		}
    }

	/**
	 * 完成玩家level统计
	 * @param level　等级
	 */
	public static void logAchievedLevelEvent(final String level) {
		final FBBean fb = Cocos2dxApp.getContext().getFbBean();
		if (fb != null) {
			Cocos2dxApp.getContext().getMainHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					fb.logAchievedLevelEvent(level);
				}
			}, 48L);
		}
    }

	/**
	 * 完成玩家注册统计
	 * @param registrationMethod　注册方式
	 */
	public static void logCompletedRegistrationEvent(final String registrationMethod) {
		final FBBean fb = Cocos2dxApp.getContext().getFbBean();
		if (fb != null) {
			Cocos2dxApp.getContext().getMainHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					fb.logCompletedRegistrationEvent(registrationMethod);
				}
			}, 48L);
		}
    }

	/**
	 * 完成游戏教学教程
	 */
	public static void logCompletedTutorialEvent() {
		final FBBean fb = Cocos2dxApp.getContext().getFbBean();
		if (fb != null) {
			Cocos2dxApp.getContext().getMainHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					fb.logCompletedTutorialEvent();
				}
			}, 48L);
		}
    }

	/**
	 * 完成购买统计（固定金额 0.99 USD）
	 */
	public static void logCompletedPurchased() {
		// The amount is fixed regardless of what was bought. BigDecimal.valueOf(0.99) goes through
		// Double.toString, so it holds exactly 0.99, whereas new BigDecimal(0.99) would carry the
		// binary expansion 0.98999999999999999111…
		BigDecimal bigDecimal = BigDecimal.valueOf(0.99);
		Currency currency = Currency.getInstance("USD");
		// The bundle, amount and currency are built before the bean null check, so they are
		// created even when nothing is sent.
		Bundle params = new Bundle();
		params.putString("desc", "logPurchased");
		final FBBean fb = Cocos2dxApp.getContext().getFbBean();
		if (fb != null) {
			Cocos2dxApp.getContext().getMainHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// The runnable captures bigDecimal, currency and params. This compiles because
					// these locals are never reassigned, which makes them effectively final.
					fb.logCompletedPurchased(bigDecimal, currency , params);
				}
			}, 48L);
		}
    }

	/**
	 * 玩家达成某一目标
	 */
	public static void logUnlockedAchievementEvent(final String desc) {
		final FBBean fb = Cocos2dxApp.getContext().getFbBean();
		if (fb != null) {
			Cocos2dxApp.getContext().getMainHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					fb.logUnlockedAchievementEvent(desc);
				}
			}, 48L);
		}
	}

	/**
	 * 玩家消耗货币统计
	 */

	public static void logSpendCreditsEvent(final String contentData, final String contentId,
											   final String contentType, final float totalValue) {
		// totalValue stays a float all the way to the bean.
		final FBBean fb = Cocos2dxApp.getContext().getFbBean();
		if (fb != null) {
			Cocos2dxApp.getContext().getMainHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					fb.logSpendCreditsEvent(contentData, contentId, contentType, totalValue);
				}
			}, 48L);
		}
	}
}
