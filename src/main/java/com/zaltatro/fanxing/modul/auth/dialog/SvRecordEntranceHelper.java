/*
 * Gates entry into the short-video recorder behind login, an upload-in-progress check and recorder
 * authorization, then opens the recorder, a multi-show start page, or the recorder with a resolved
 * audio or topic. The public entry points openRecord and openRecordFromExtra wrap their work in
 * performAfterLogin, which runs it at once when the current user matches, or after a token or
 * interactive login. That work shows the loading dialog, cancels the pipeline held in
 * subscription, and builds an Rx chain that starts with checkRecordEntrance, whose filters drop
 * the chain with a toast when recording cannot start. Network lookups for audio by hash, costar
 * enablement, costar data and topic detail are wrapped as Observables, and their results feed
 * startRecordPage, which checks runtime permissions before starting the recorder activity. All
 * flows share the main-thread handler and the loading dialog, and release clears pending handler
 * posts and the live subscription.
 */
package com.zaltatro.fanxing.modul.auth.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.shortvideo.controller.entrance.EntranceCostarDataEntity;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordController;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.protocol.CoStarRequest;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.song.protocol.AudioByHashProtocol;
import com.zaltatro.fanxing.shortvideo.topic.request.TopicDetailRequest;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.fanxing.shortvideo.upload.UploadManager;
import com.zaltatro.fanxing.shortvideo.utils.ShortVideoPermissionHelper;
import com.zaltatro.shortvideo.common.app.AppContextHolder;
import com.zaltatro.shortvideo.common.event.PermissionDeniedEvent;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.ThemedDialog;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideo.core.user.callback.LoginCallback;
import com.zaltatro.shortvideo.core.user.entity.LoginUser;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.common.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.multishow.SVMultiShowStartFragment;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowData;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.shortvideoapp.module.player.entity.CostarEnable;
import com.zaltatro.shortvideoapp.module.player.protocol.CostarEntryProtocol;
import com.zaltatro.shortvideoapp.module.record.recordopt.FxShortVideoRecorderActivity;
import com.zaltatro.shortvideoapp.module.topiccollection.entity.TopicDetailListEntity;
import com.zaltatro.video.login.FxChatLoginManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SvRecordEntranceHelper {
	/**
	 * Shared by all instances. The first constructor call that finds it null loads it from
	 * preferences with an empty default, so later instances skip the read; openRecord reads it for
	 * audio whose h5Source is "8" or "9".
	 */
	public static String lastSongHash;
	
	/**
	 * Host used for dialogs, toasts and navigation; isActivityAlive checks it before most UI work
	 * and before callbacks emit.
	 */
	private Activity activity;
	/**
	 * Main-looper handler for posted UI work, the delayed recorder start and the login retry.
	 * Calling removeCallbacksAndMessages(null) on it clears all of these at once, including a
	 * pending LoginRetryRunnable and a delayed startRecordPage post.
	 */
	private Handler handler;
	private Dialog loadingDialog;
	/**
	 * Kept apart from loadingDialog, so showWaitingDialog and hideWaitingDialog never touch the
	 * dialog that the record flows show and hide.
	 */
	private Dialog waitingDialog;
	/**
	 * The entrance pipeline that is currently running. Each open call unsubscribes the previous
	 * one before assigning a new one, so two rapid taps leave only the second pipeline alive.
	 */
	private Subscription subscription;
	/**
	 * Audio fetched by hash in openRecord. It is reused while its hash equals lastSongHash, which
	 * skips the network lookup, and it is mutated (h5Source and flags) before being emitted.
	 */
	private AudioEntity lastAudioEntity;
	
	public SvRecordEntranceHelper(Activity activity) {
		this.activity = activity;
		handler = new Handler(Looper.getMainLooper());
		
		if(lastSongHash == null) {
			lastSongHash = (String)SharedPreferencesUtil.get(activity, "last_song_hash_record", "");
		}
	}
	
	/**
	 * 持久化最后一次选择的歌曲hash值
	 */
	public static void persistLastSongHash() {
		// An empty hash is skipped, so it never overwrites a stored value. The application context
		// is used, so this static method works without an instance.
		if(!TextUtils.isEmpty(lastSongHash)) {
			Context cxt = AppContextHolder.getContext();
			SharedPreferencesUtil.put(cxt, "last_song_hash_record", lastSongHash);
		}
	}
	
	/**
	 * False when the activity is null or finishing. Callbacks use this to drop results after the
	 * host is gone.
	 */
	private boolean isActivityAlive() {
		if(activity != null && !activity.isFinishing()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 需要登陆后执行某些操作
	 * @param requestCode
	 * @param token
	 * @param action
	 */
	public void performAfterLogin(int requestCode, String token, Runnable action) {
		performAfterLogin(requestCode, token, true, action);
	}
	
	/**
	 * The uid defaults to the current user id, so with no token, or with a token that fails to
	 * decode or parse, only isLogin decides. Example: the token decodes to {"userid":123} while
	 * the user is logged in as 456, so the ids differ and the login path runs. With startLogin
	 * false, a failed or absent login still runs the action.
	 */
	public void performAfterLogin(int requestCode, String token, boolean startLogin, Runnable action) {
		long uid = UserInfoManager.getUserId();
		if(!TextUtils.isEmpty(token)) {
			try {
				// Flag 0 is Base64.DEFAULT. Bad Base64 raises IllegalArgumentException and bad
				// JSON raises JSONException; both are caught, and uid stays at the current id.
				JSONObject jsonObj = new JSONObject(new String(Base64.decode(token, 0)));
				uid = jsonObj.optLong("userid", uid);
			} catch (JSONException | IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		
		//如果已经登陆了, 并且登陆用户和传进来的userId一致，则执行Action
		if (UserInfoManager.isLogin() && uid == UserInfoManager.getUserId()) {
			if (action != null) {
				action.run();
			}

		//没登陆或者登陆的用户和传进来的userId不一致，则执行登陆相关逻辑
		} else {
			// One callback serves both the pending-login and the token paths. Each method returns
			// early when the activity is gone, then clears every handler post so a scheduled
			// LoginRetryRunnable cannot also run the action.
			LoginCallback callBack = new LoginCallback() {
				
				@Override
				public void onSuccess(LoginUser loginUser) {
					if(!isActivityAlive()) {
						return;
					}
					if(handler != null) {
						handler.removeCallbacksAndMessages(null);
					}
					
					if(action != null) {
						action.run();
					}
				}
				
				@Override
				public void onFailure(int code, String subCode, String msg) {
					if(!isActivityAlive()) {
						return;
					}
					if(handler != null) {
						handler.removeCallbacksAndMessages(null);
					}
					
					// Same choice as the empty-token branch: open the login page with requestCode,
					// or run the action without a login.
					if(startLogin) {
						ActivityHelper.startLoginFromActivity(activity, requestCode);
					} else {
						if(action != null) {
							action.run();
						}
					}
				}
				
				@Override
				public void onCancel() {
					if(!isActivityAlive()) {
						return;
					}
					if(handler != null) {
						handler.removeCallbacksAndMessages(null);
					}
				}
			};
			
			// The current session is cleared on every path that reaches here, including a
			// mismatched user and an empty token, before any login is attempted.
			UserHelper.logout(AppContextHolder.getContext());

			// When a login is already in flight, a retry is scheduled 2000 ms later and login is
			// also requested with the callback. Whichever of the two comes first decides: the
			// callback removes the retry, and the retry checks isLogin on its own.
			if(FxChatLoginManager.isRequestingLogin()){
				Log.d("SvRecordEntranceHelper", "preformAfterLogin: isRequestingLogin");
				if(handler == null){
					handler = new Handler(Looper.getMainLooper());
				}
				handler.postDelayed(new LoginRetryRunnable(action, requestCode), 2000);
				FxChatLoginManager.login(activity, callBack);
			}else {
				// Without a token there is nothing to log in with, so startLogin picks between the
				// login page and running the action directly.
				if (TextUtils.isEmpty(token)) {
					if (startLogin) {
						ActivityHelper.startLoginFromActivity(activity, requestCode);
					} else {
						if (action != null) {
							action.run();
						}
					}
				} else {
					// The token is decoded again inside loginByToken, and the result comes back
					// through callBack.
					loginByToken(activity, token, callBack);
				}
			}
		}
	}
	
	/**
	 * Emits at most one true, only when no upload is running, the recorder reports it is enabled,
	 * and no recording is in progress. Example: supported with a recording already running posts
	 * PermissionDeniedEvent(true), reopens the record page and emits nothing. The event is posted
	 * on every pass of the last filter, whatever the outcome.
	 */
	private Observable<Boolean> checkRecordEntrance() {
		return checkUploading().filter(new Func1<Boolean, Boolean>() {
					@Override
					public Boolean call(Boolean canUpload) {
						if (!canUpload) {
							// Callers subscribe on the io scheduler, so this filter can run off
							// the main thread; the toast and the dialog work are posted through
							// runOnMainThread.
							runOnMainThread(new Runnable() {
								@Override
								public void run() {
									hideLoadingDialog();
									ToastUtils.showToast(activity, activity.getString(R.string.sv_video_uploading), 0);
								}
							});
						}
						return canUpload;
					}
				}).flatMap(new Func1<Boolean, Observable<Boolean>>() {
					@Override
					public Observable<Boolean> call(Boolean b) {
						return requestRecordInit(b);
					}
				}).filter(new Func1<Boolean, Boolean>() {
					@Override
					public Boolean call(Boolean isSupport) {
						boolean shouldContinue = (boolean) isSupport;
						// An active recording takes priority over the support result: the existing
						// record page is reopened through the main handler and the chain stops.
						if (RecordController.getInstance().isRecording()) {
							hideLoadingDialog();
							handler.post(new Runnable() {
								@Override
								public void run() {
									RecordController.getInstance().openRecordPage(activity);
								}
							});
							shouldContinue = false;
						} else if (!isSupport) {
							hideLoadingDialog();
							showToast("暂不支持录制功能");
						}
						EventBus.getDefault().post(new PermissionDeniedEvent(isSupport));
						return shouldContinue;
					}
				});
	}
	
	/**
	 * 录制授权检查初始化
	 * @return 是否支持录制
	 */
	private Observable<Boolean> requestRecordInit(boolean isSupport){
		// The isSupport argument is ignored. Support is decided only by
		// RecordController.isEnabled() after the one-time authorize and initialize steps. The
		// authorize step always yields true.
		return Observable.create(new Observable.OnSubscribe<Boolean>() {

			@Override
			public void call(final Subscriber<? super Boolean> subscriber) {
				// Emission waits for the authorize callback; if onComplete is never invoked,
				// nothing downstream runs.
				if (!RecordController.getInstance().isAuthorized()) {
					Logger.debug("SvRecordEntranceHelper", "RecordController.getInstance().isAuthorized() false");
					RecordController.getInstance().authorize(AppContext.getContext(),new RecordController.AuthCallback() {
						@Override
						public void onComplete() {
							subscriber.onNext(true);
							subscriber.onCompleted();
						}
					});
				}else {
					Logger.debug("SvRecordEntranceHelper", "RecordController.getInstance().isAuthorized() true");
					subscriber.onNext(true);
					subscriber.onCompleted();
				}
			}
		}).flatMap(new Func1<Boolean, Observable<Boolean>>() {
			@Override
			public Observable<Boolean> call(Boolean b) {
				return Observable.create(new Observable.OnSubscribe<Boolean>() {

						@Override
						public void call(final Subscriber<? super Boolean> subscriber) {
							// When initialization is needed, isEnabled is read only after the
							// initialize callback completes; when it is already initialized, it is
							// read at once.
							if (!RecordController.getInstance().isInitialized()) {
								Logger.debug("SvRecordEntranceHelper", "RecordController.getInstance().isInitialized() false");
								RecordController.getInstance().initialize(AppContext.getContext(), new RecordController.AuthCallback() {
									@Override
									public void onComplete() {
										boolean isSupport = RecordController.getInstance().isEnabled();
										Logger.debug("SvRecordEntranceHelper","mCheckHelper init end enable = "+isSupport);
										subscriber.onNext(isSupport);
										subscriber.onCompleted();
									}
								});
							} else {
								boolean isSupport = RecordController.getInstance().isEnabled();
								Logger.debug("SvRecordEntranceHelper","RecordController.getInstance().isInitialized() true" +
										"    enable = " + isSupport);
								subscriber.onNext(isSupport);
								subscriber.onCompleted();
							}
						}
					});
			}
		});
	}
	
	/**
	 * 检查是否正在上传视频，正在上传时不能继续
	 * @return
	 */
	private Observable<Boolean> checkUploading() {
		// Emits false while UploadManager reports an upload, otherwise true, as one synchronous
		// value followed by completion.
		return Observable.create(new Observable.OnSubscribe<Boolean>() {

			@Override
			public void call(Subscriber<? super Boolean> subscriber) {
				boolean canContinue = true;
				
				if(UploadManager.getInstance().isUploading()){
					canContinue = false;
				}
				
				Logger.debug("SvRecordEntranceHelper" , "VideoUploader.getInstance().isUploading() -> "+UploadManager.getInstance().isUploading());
				
				subscriber.onNext(canContinue);
				subscriber.onCompleted();
			}
		});
	}
	
	/**
	 * 跳转录制页面
	 * @param context
	 * @param topicInfo
	 * @param audio
	 * @param multiShowData
	 * @param isDelay
	 */
	private void startRecordPage(final Context context, final VideoTopicExtraInfoEntity topicInfo, final AudioEntity audio,
			final SVMultiShowData multiShowData, boolean isDelay){
		// With isDelay the start is posted 500 ms later, otherwise on the next handler turn.
		// openRecord passes false, while openRecordFromExtra and startMultiShow pass true.
		long delay =0;
		if(isDelay){
			delay = 500;
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// When the "has_record_permission" preference is false, the permission request
				// runs directly. Only its grant callback sets the flag and starts the recorder,
				// and the denial callback does nothing, so a denial leaves the user on the current
				// page.
				Boolean hasrequest = (Boolean)SharedPreferencesUtil.get(context, "has_record_permission", false);
				if(!hasrequest){
					ShortVideoPermissionHelper.requestRecordPermissions(context, context.getString(R.string.permission_denied_record),
							new Runnable() {
								
								@Override
								public void run() {
									SharedPreferencesUtil.put(context, "has_record_permission", true);
									FxShortVideoRecorderActivity.start (context, topicInfo , audio , multiShowData);
								}
							}, new Runnable() {
								
								@Override
								public void run() {
									
								}
							});
				}else{
					// Below Android M, checkSelfPermission is skipped and hasPermission stays
					// true, so the recorder starts directly. On M and above, all four permissions
					// must be granted, and any one missing resets the flag and asks again.
					boolean hasPermission = true;
					String[] permissions = {Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
					for(String s : permissions){
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							hasPermission &= context.checkSelfPermission(s) == PackageManager.PERMISSION_GRANTED;
						}
					}
					if(hasPermission){
						FxShortVideoRecorderActivity.start (context, topicInfo , audio , multiShowData);
					}else{
						SharedPreferencesUtil.put(context, "has_record_permission", false);
						ShortVideoPermissionHelper.requestRecordPermissions(context, context.getString(R.string.permission_denied_record),
								new Runnable() {
									
									@Override
									public void run() {
										SharedPreferencesUtil.put(context, "has_record_permission", true);
										FxShortVideoRecorderActivity.start (context, topicInfo , audio , multiShowData);
									}
								}, new Runnable() {
									
									@Override
									public void run() {
										
									}
								});
					}
				}
			}
		},delay);
	}

	
	/**
	 * 使用默认参数打开拍摄
	 */
	public void openRecordWithDefaults() {
	   // Uses requestCode 0 and no topic, audio or multi-show data; recordMode is not read by
	   // openRecord.
	   openRecord(0, null, null, null, 0);
	}
	
	/** 打开拍摄
	 * @param recordMode            未使用
	 * @param topicInfo             话题信息
	 * @param audio					音乐信息
	 * @param multiShowData         多剪辑
	 * @param requestCode			请求登录码
	 */
	public void openRecord(final int recordMode,
			final VideoTopicExtraInfoEntity topicInfo,
			final AudioEntity audio , 
			final SVMultiShowData multiShowData,
			final int requestCode){
		Logger.debug("SvRecordEntranceHelper" , "------openRecord-------");
		// A null token means only the current login state matters, and startLogin is true, so a
		// user who is not logged in is sent to the login page with requestCode.
		performAfterLogin(requestCode, null,new Runnable() {
			@Override
			public void run() {
				
				// The dialog is shown before the pipeline starts. The filters in
				// checkRecordEntrance hide it on each stopping path, and the final subscriber
				// hides it on success.
				showLoadingDialog();
				unsubscribeRecordTask();
				subscription = checkRecordEntrance()
						.filter(new Func1<Boolean, Boolean>() {
							@Override
							public Boolean call(Boolean canRecord) {
								Logger.debug("SvRecordEntranceHelper" , "------checkEntrance-------"+canRecord);
								if (canRecord == false) {
									hideLoadingDialog();
								}
								return canRecord;
							}
						})
						.observeOn(Schedulers.io())
						.flatMap(new Func1<Boolean, Observable<AudioEntity>>() {
							@Override
							public Observable<AudioEntity> call(Boolean b) {
								//判断是否歌曲为拍同款, 是拍同款的情况下，查看本地是否有歌曲的hash值，有hash值才能正常走录制拍同款的流程
								if (audio != null) {
									switch (audio.h5Source) {
									case "9":
									case "8":
										boolean netConnected = DeviceUtil.isNetworkAvailable(activity);
										if (netConnected) {
											String hash = lastSongHash;
											Logger.debug("SvRecordEntranceHelper" , "------just hash-------"+hash);
											if(!TextUtils.isEmpty(hash)){
												if(lastAudioEntity != null && TextUtils.equals(lastAudioEntity.hash, hash)){
													Logger.debug("SvRecordEntranceHelper" , "------just mLastAudioEntity-------"+lastAudioEntity);
												} else {
													AudioByHashProtocol protocol = new AudioByHashProtocol(activity);
													FxProtocolClient.ResultHandler callbackHandler = protocol.buildUrl(hash);
													// A failed request, or a parse error below, leaves
													// lastAudioEntity as it was; when it is still null,
													// the caller's audio is used.
													if(callbackHandler.isRequestSuccess()){
														try {
															Logger.debug("SvRecordEntranceHelper" , "------just callback-------"+callbackHandler.getData());
															lastAudioEntity  = JsonUtils.fromJson(callbackHandler.getData(), AudioEntity.class);
														}catch (Exception e){
															e.printStackTrace();
														}
													}
												}
												
												if(lastAudioEntity == null) {
													audio.isBeatPointTab = true;
													return Observable.just(audio);
												}
												// The caller's source is copied onto the cached
												// entity. "9" makes the record page download the
												// material, and "8" clears that flag.
												lastAudioEntity.h5Source = audio.h5Source;
												if(lastAudioEntity.h5Source.equals("9")){
													lastAudioEntity.downloadMatrialInRecordPage = true;
												} else {
													lastAudioEntity.downloadMatrialInRecordPage = false;
												}
												lastAudioEntity.isBeatPointTab = true;
												return Observable.just(lastAudioEntity);
											} else {
												audio.isBeatPointTab = true;
											}
										}
									}
								} 
								Logger.debug("SvRecordEntranceHelper" , "------just audioEntity-------"+audio);
								return Observable.just(audio);
							}
						})
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Action1<AudioEntity>() {
							@Override
							public void call(AudioEntity entity) {
								hideLoadingDialog();
								startRecordPage(activity, topicInfo , entity , multiShowData, false);
							}
						}, new SimpleErrorAction());
			}
		});
	}
	
	/**
	 * 根据extra(json)打开拍摄：合演、话题或普通录制
	 * @param extra
	 * @param needLoginToken
	 * @param requestCode
	 */
	public void openRecordFromExtra(final String extra, final String needLoginToken, final int requestCode){
        // Chooses one of three flows from the extra JSON: a costar video id (type "4"), then a
        // topicId, then a plain recording. Each flow builds its own checkRecordEntrance chain.
        Logger.debug("SvRecordEntranceHelper" , "------openRecordFromExtra-------");

		// needLoginToken lets an H5 caller log in a specific user. A mismatch with the current
		// user forces logout and a token login.
		performAfterLogin(requestCode, needLoginToken,new Runnable() {
			@Override
			public void run() {
				showLoadingDialog();
				unsubscribeRecordTask();
				// Never null; it is empty for a missing or invalid extra or any type other than
				// "4", which sends the flow to the topic branch.
				String costarVideoId = parseCostarVideoId(extra);
				//进入多剪辑
				if(!TextUtils.isEmpty(costarVideoId)){
					subscription = checkRecordEntrance()
							.filter(new Func1<Boolean, Boolean>() {
								@Override
								public Boolean call(Boolean aBoolean) {
									if (aBoolean == false) {
										hideLoadingDialog();
									}
									return aBoolean;
								}
							}).flatMap(new Func1<Boolean, Observable<Boolean>>() {
								@Override
								public Observable<Boolean> call(Boolean aBoolean) {
									return requestCostarEnable();
								}
							}).filter(new Func1<Boolean, Boolean>() {
								@Override
								public Boolean call(Boolean is_enable) {
									if (is_enable == false) {
										// This filter can run on the io scheduler, so the toast
										// and the dialog hide are posted to the main thread.
										runOnMainThread(new Runnable() {
											@Override
											public void run() {
												ToastUtils.showToast(activity, "你的机型暂不支持合演");
												hideLoadingDialog();
											}
										});
									}
									return is_enable;
								}
							}).flatMap(new Func1<Boolean, Observable<EntranceCostarDataEntity>>() {
								@Override
								public Observable<EntranceCostarDataEntity> call(Boolean aBoolean) {
									// Emits either an entity with data or one holding only
									// errorMsg. The subscriber opens a page only when data.data is
									// set, so the error entity just hides the dialog.
									return requestCostarData(costarVideoId);
								}
							})
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Action1<EntranceCostarDataEntity>() {
								@Override
								public void call(EntranceCostarDataEntity data) {
									Logger.debug("SvRecordEntranceHelper" , "openCostarRecordPage");
									if(data != null && data.data != null){
										startMultiShow(activity, data.data);
									}
									hideLoadingDialog();
								}
							}, new SimpleErrorAction());
				}else{
					// optString returns "" when the key is missing, so extra without a topicId
					// falls to the plain branch; null comes back only for empty or unparseable
					// extra.
					String topicId = parseTopicId(extra);
					if(!TextUtils.isEmpty(topicId)){
						subscription = checkRecordEntrance()
								.filter(new Func1<Boolean, Boolean>() {
									@Override
									public Boolean call(Boolean aBoolean) {
										if (aBoolean == false) {
											hideLoadingDialog();
										}
										return aBoolean;
									}
								})
								.flatMap(new Func1<Boolean, Observable<VideoTopicExtraInfoEntity>>() {
									@Override
									public Observable<VideoTopicExtraInfoEntity> call(Boolean aBoolean) {
										return requestTopicInfo(topicId);
									}
								})
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(new Action1<VideoTopicExtraInfoEntity>() {
									@Override
									public void call(VideoTopicExtraInfoEntity entity) {
										Logger.debug("SvRecordEntranceHelper" , "start entrance record!!!!");
										// The audio comes from extra, but when the topic lists
										// audios, the hash of the first one replaces it. Example:
										// a topic with audios [A, B] sets hash to A.hash and marks
										// the material for download.
										AudioEntity audio = parseAudioEntity(extra);
										if(entity != null) {	
											if(entity.getAudioInfoList().size() > 0){
												audio.hash = entity.getAudioInfoList().get(0).hash;
												audio.downloadMatrialInRecordPage = true;
											}
											startRecordPage(activity,entity,audio,null, true);
										}else{
											// A failed topic request emits null, so the recorder
											// opens with only the audio parsed from extra.
											startRecordPage(activity,null,audio,null, true);
										}
										hideLoadingDialog();
									}
								}, new SimpleErrorAction());
					}else{
						// Plain recording: after the entrance checks pass, the recorder opens with
						// the audio parsed from extra.
						subscription = checkRecordEntrance()
								.filter(new Func1<Boolean, Boolean>() {
									@Override
									public Boolean call(Boolean aBoolean) {
										if (aBoolean == false) {
											hideLoadingDialog();
										}
										return aBoolean;
									}
								})
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(new Action1<Boolean>() {
									@Override
									public void call(Boolean aBoolean) {
										hideLoadingDialog();
										Logger.debug("SvRecordEntranceHelper" , "-----FxShortVideoRecorderActivity.start  mainLooper = "+ (Looper.myLooper() == Looper.getMainLooper()));
										AudioEntity audio = parseAudioEntity(extra);
										startRecordPage(activity,null,audio,null, true);
									}
								}, new SimpleErrorAction());
					}
				}
			}
		});
	}
	
	/**
	 * Returns the id only when "type" is "4" and costarVideoId is not empty; optString also turns
	 * a numeric 4 into "4". Example: {"type":"4","costarVideoId":"88"} gives "88". A parse error
	 * is swallowed and gives "".
	 */
	private String parseCostarVideoId(String extra){
		String costarVideoId = "";
		try{
			JSONObject extraObj = new JSONObject(extra);
			//type为4是多剪辑
			String type_shotSame = extraObj.optString("type","0");
			if(TextUtils.equals(type_shotSame, "4")){
				costarVideoId = extraObj.optString("costarVideoId", "");
				if(!TextUtils.isEmpty(costarVideoId)){
					return costarVideoId;
				}
			}
		} catch(Exception e){
		}
		return "";
	}
	
	/**
	 * Returns "" for JSON without topicId and null for empty or invalid extra; callers treat both
	 * as empty.
	 */
	private String parseTopicId(String extra){
		if (!TextUtils.isEmpty(extra)) {
			try {
				JSONObject extraObj = new JSONObject(extra);
				return extraObj.optString("topicId");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
		
	}
	/**
	 * 进入多剪辑 - 检查是否允许合演
	 * @return
	 */
	private Observable<Boolean> requestCostarEnable(){
		// Emits true only when the response has enable == 1. A null body, a failure or a network
		// error emits false. When the activity is gone, nothing is emitted or completed, so the
		// downstream chain simply waits until it is unsubscribed.
		return Observable.create(new Observable.OnSubscribe<Boolean>() {
			@Override
			public void call(final Subscriber<? super Boolean> subscriber) {
				CostarEntryProtocol protocol = new CostarEntryProtocol(AppContext.getContext());
				protocol.requestCostarEntry(UserInfoManager.getUserId(), new FxProtocolClient.TypedObjectHandler<CostarEnable>() {
					@Override
					public void onNetworkError() {
						onFail(-1, "");
					}
					@Override
					public void onSuccess(CostarEnable costarEnable) {
						if(!isActivityAlive()) {
							return;
						}

						if(costarEnable != null){
							subscriber.onNext(costarEnable.enable == 1 ? true : false);
						}else{
							subscriber.onNext(false);
						}
						subscriber.onCompleted();
					}
					
					@Override
					public void onFail(Integer errorCode, String errorMsg) {
						if(!isActivityAlive()) {
							return;
						}
						
						subscriber.onNext(false);
						subscriber.onCompleted();
					}
				});
			}
		});
		
	}
	
	/**
	 * 关联多剪辑合演视频的详细信息
	 * @return
	 */
	private Observable<EntranceCostarDataEntity> requestCostarData(final String costarVideoId){
		return Observable.create(new Observable.OnSubscribe<EntranceCostarDataEntity>() {
			@Override
			public void call(final Subscriber<? super EntranceCostarDataEntity> subscriber) {
				CoStarRequest dataRequest = new CoStarRequest(AppContext.getContext());
				dataRequest.loadCache(costarVideoId, new FxProtocolClient.GenericObjectHandler<SVMultiShowData>() {
					@Override
					public void onNetworkError() {
						// A network error is mapped to code 100000, which selects the generic
						// failure message in onFail.
						onFail(100000, "");
					}
					@Override
					public void onSuccess(SVMultiShowData messageList) {
						if(!isActivityAlive()) {
							return;
						}

						// Non-empty data gets its parent video id set and is cut to at most 4
						// videos. Example: 6 videos become 4. Null or empty data goes through
						// onFail with -1, which picks the not-allowed message.
						if(messageList != null && messageList.getMultiShowVideoSize() > 0){
							messageList.parent_video_id = costarVideoId;
							if(messageList.getMultiShowVideoSize() > 4){
								messageList.subMultiShowVideos(4);
							}
							EntranceCostarDataEntity data = new EntranceCostarDataEntity();
							data.data = messageList;
							subscriber.onNext(data);
						}else{
							onFail(-1, "视频制作人设置了不允许合演");
						}
						subscriber.onCompleted();
					}
					
					@Override
					public void onFail(int errorCode, String errorMsg) {
						if(!isActivityAlive()) {
							return;
						}

						EntranceCostarDataEntity data = new EntranceCostarDataEntity();
						// Codes -1, 1170004 and 1170005 pick the "producer does not allow costar"
						// message; every other code picks the generic fetch-failure message.
						String message = (errorCode == -1 || errorCode == 1170004 || errorCode == 1170005)
								? "视频制作人设置了不允许合演"
								: "获取合演信息失败，无法合演";
						data.errorMsg = message;
						subscriber.onNext(data);
						subscriber.onCompleted();
					}
				});
			}
		});
	}
	
	/**
	 * 根据topicId请求话题信息
	 * @param topicId
	 * @return
	 */
	private Observable<VideoTopicExtraInfoEntity> requestTopicInfo(final String topicId){
		// Maps the topic detail to a VideoTopicExtraInfoEntity with (audio_id, hash) pairs. A
		// failure, or a null topic, emits null so the subscriber falls back to a recording without
		// a topic; when the activity is gone, nothing is emitted.
		return Observable.create(new Observable.OnSubscribe<VideoTopicExtraInfoEntity>() {
			@Override
			public void call(final Subscriber<? super VideoTopicExtraInfoEntity> subscriber) {
				Logger.debug("SvRecordEntranceHelper" , "requestTopicInfo start");
				TopicDetailRequest request = new TopicDetailRequest(AppContext.getContext());
				request.loadCache(topicId, new FxProtocolClient.TypedObjectHandler<TopicDetailListEntity>() {
					@Override
					public void onNetworkError() {
						onFail(-1, "");
					}
					@Override
					public void onSuccess(TopicDetailListEntity topicEntity) {
						if(!isActivityAlive()) {
							return;
						}
						Logger.debug("SvRecordEntranceHelper" , "requestTopicInfo success");
						// Starts empty and stays non-null when the topic has no audios, so
						// getAudioInfoList().size() in the subscriber reads 0.
						List<TopicEntity.AudioInfo> mAudioInfoList = new ArrayList<>();
						if(topicEntity != null && topicEntity.getAudioList() != null && topicEntity.getAudioList().size() > 0){
							for (int i = 0; i < topicEntity.getAudioList().size(); i++) {
								mAudioInfoList.add(new TopicEntity.AudioInfo(topicEntity.getAudioList().get(i).audio_id,topicEntity.getAudioList().get(i).hash));
							}
						}
						VideoTopicExtraInfoEntity entity = topicEntity == null ? null : new VideoTopicExtraInfoEntity(topicEntity.getId(), topicEntity.getTitle(), topicEntity.getMark(), topicEntity.getParticipants(), mAudioInfoList);
						subscriber.onNext(entity);
						subscriber.onCompleted();
					}
					
					@Override
					public void onFail(Integer errorCode, String errorMsg) {
						if(!isActivityAlive()) {
							return;
						}
						Logger.debug("SvRecordEntranceHelper" , "requestTopicInfo fail");
						subscriber.onNext(null);
						subscriber.onCompleted();
					}
				});
			}
		});
	}
	
	/**
	 * When fromH5 is absent or false and there is no "type" key, the keys songId and songHash are
	 * read; otherwise audioId and fileHash. Example: {"fromH5":true,"audioId":"12","fileHash":"h"}
	 * gives audio_id 12, hash "h" and the download flag. A non-boolean fromH5 throws inside the
	 * try and leaves every field null. An empty extra returns a blank entity.
	 */
	private AudioEntity parseAudioEntity(String extra){
		AudioEntity audio = new AudioEntity();
		if(!TextUtils.isEmpty(extra)) {
			JSONObject jsonObj = null;
			String songName = null, songHash =null, songId = null, userAudioId = null, albumAudioId = "";
			try {
				jsonObj = new JSONObject(extra);
				if((jsonObj.has("fromH5")?!jsonObj.getBoolean("fromH5"):true) && !jsonObj.has("type")){
                        songName = jsonObj.optString("songName");
						songId = jsonObj.optString("songId");
						songHash = jsonObj.optString("songHash");
						userAudioId = jsonObj.optString("userAudioId");
						albumAudioId = jsonObj.optString("albumAudioId");
				}else{
                    songName = jsonObj.optString("songName");
                    songId = jsonObj.optString("audioId");
                    songHash = jsonObj.optString("fileHash");
                    userAudioId = jsonObj.optString("userAudioId");
                    albumAudioId = jsonObj.optString("albumAudioId");
				}
				audio.h5Source = jsonObj.optString("h5Source" ,"");
				audio.isBeatPointTab = jsonObj.optBoolean("isBpt",false);
			} catch (Exception e){
				e.printStackTrace();
			}
			
			// songId must be numeric, because this parseInt runs outside the try and a
			// NumberFormatException would leave the method.
			if(!TextUtils.isEmpty(songId)){
				audio.audio_id = Integer.parseInt(songId);
			} 
			
			// With a hash the name is stored as audio_name, and without one as song_name.
			if(!TextUtils.isEmpty(songHash)){
				audio.audio_name = songName;
			}else{
				audio.song_name = songName;
			}
			audio.hash = songHash;
			
			audio.user_audio_id = userAudioId;
			
			if(!TextUtils.isEmpty(audio.user_audio_id)){
				audio.is_user_audio = 1;
			}
			audio.albumAudioId = albumAudioId;
			// Either a hash or a user audio id is enough to make the record page download the
			// material.
			if(!TextUtils.isEmpty(audio.hash) || !TextUtils.isEmpty(audio.user_audio_id)){
				audio.downloadMatrialInRecordPage = true;
			}
		}
		return audio;
	}
	
	/**
	 * The dialog is created once, without text, cancelable and dimmed, and then reused. Cancelling
	 * it only dismisses it; the running pipeline keeps going.
	 */
	public void showLoadingDialog() {
		if(!isActivityAlive()) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = createLoadingDialog(activity, null, false, true, true);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				} 
			});
		}
		
		// This can be called from io threads, so show is posted to the main thread, and liveness
		// is checked again because the activity may finish before the post runs.
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if(!isActivityAlive()) {
					return;
				}
				Logger.debug("SvRecordEntranceHelper" , "showLoadingDialog mLoadingDialog -> "+loadingDialog);
				if (loadingDialog != null && !loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			}
		});
	}
	
	/**
	 * Same pattern as showLoadingDialog, on the separate waitingDialog instance.
	 */
	public void showWaitingDialog() {
		if(!isActivityAlive()) {
			return;
		}
		if (waitingDialog == null) {
			waitingDialog = createLoadingDialog(activity, null, false, true, true);
			waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				} 
			});
		}
		
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if(!isActivityAlive()) {
					return;
				}
				Logger.debug("SvRecordEntranceHelper" , "showLoadingDialog mLoadingDialog -> "+waitingDialog);
				if (waitingDialog != null && !waitingDialog.isShowing()) {
					waitingDialog.show();
				}
			}
		});
	}
	
	/**
	 * Hides only waitingDialog; loadingDialog is untouched.
	 */
	public void hideWaitingDialog() {
		if(!isActivityAlive()) {
			return;
		}
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if(!isActivityAlive()) {
					return;
				}
				Logger.debug("SvRecordEntranceHelper" , "hideLoadingDialog mLoadingDialog -> "+waitingDialog);
				if (waitingDialog != null && waitingDialog.isShowing()) {
					waitingDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Safe to call repeatedly and when the dialog was never shown, because dismiss runs only while
	 * it is showing.
	 */
	public void hideLoadingDialog() {
		if(!isActivityAlive()) {
			return;
		}
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if(!isActivityAlive()) {
					return;
				}
				Logger.debug("SvRecordEntranceHelper" , "hideLoadingDialog mLoadingDialog -> "+loadingDialog);
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Runs the task inline on the main thread, otherwise posts it. Posted tasks are dropped if
	 * release or a login callback clears the handler first.
	 */
	private void runOnMainThread(Runnable task) {
		if(Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			handler.post(task);
		}
	}
	
	private void showToast(String msg) {
		if(isActivityAlive()) {
			ToastUtils.showToast(activity, msg);
		}
	}
	
	/**
	 * Clears every pending handler post, including delayed recorder starts and login retries, and
	 * unsubscribes the current pipeline.
	 */
	public void release() {
		if(handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		unsubscribeRecordTask();
	}
	
	private void unsubscribeRecordTask() {
		if(subscription != null) {
			subscription.unsubscribe();
		}
	}
	
	/**
	 * 通过base64 json来登录
	 * @param cxt
	 * @param json
	 * @param action
	 */
	public void loginByToken(Context cxt, String json, final LoginCallback action) {
		if(json != null && json.length() > 0) {
			String decodeToken = null;
			String appId = null;
			long uid = 0;
			try {
				decodeToken = new String(Base64.decode(json, 0));
				JSONObject jsonObj = new JSONObject(decodeToken);
				uid = jsonObj.optLong("userid", 0);
				appId = jsonObj.optString("appid", "YOUR_APP_ID");
			} catch(Exception e) {
				if(action != null) {
					action.onFailure(-1, "", "");
				}
				return;
			}
			
			// The dialog stays up for the login, and each of the three outcomes hides it before
			// forwarding to action.
			showLoadingDialog();
			UserHelper.loginThirdParty(cxt, uid , decodeToken ,appId, new LoginCallback() {
				@Override
				public void onSuccess(LoginUser loginUser) {
					hideLoadingDialog();
					if(action != null) {
						action.onSuccess(loginUser);
					}
				}
				
				@Override
				public void onFailure(int code, String subCode, String msg) {
					hideLoadingDialog();
					if(action != null) {
						action.onFailure(code, subCode, msg);
					}
				}
				
				@Override
				public void onCancel() {
					hideLoadingDialog();
					if(action != null) {
						action.onCancel();
					}
				}
			});
		} else {
			if(action != null) {
				action.onFailure(-1, "", "");
			}
		}
	}
	
	/**
	 * 打开多剪辑合演：多于一个视频时进入合演页，否则直接进入录制
	 * @param act
	 * @param multiShowData
	 */
	private void startMultiShow(Activity act, SVMultiShowData multiShowData) {
		// More than one video opens the multi-show start fragment. With exactly one video
		// (requestCostarData never emits an empty list), a new entity is appended and the recorder
		// opens. Example: 1 existing video gives the new entity video_index 2.
		if(multiShowData == null){
			return;
		}
		if(multiShowData.getMultiShowVideoSize() > 1){
			SVFragContainerActivity.start(act,
					SVMultiShowStartFragment.class,
					SVMultiShowStartFragment.createArgs(multiShowData));
		} else {
			SVMultiShowData oldData = SVMultiShowData.from(multiShowData);
			SVMultiShowVideoEntity videoEntity = SVMultiShowVideoEntity.from(2);
			oldData.addMultiShowVideo(videoEntity);
			// The index is read after the append, so it equals the new size, giving a 1-based
			// position for the added video.
			videoEntity.video_index = oldData.getMultiShowVideoSize();
			startRecordPage(activity, null, null, oldData, true);
		}
	}
	
	/**
	 * 创建加载对话框
	 * @param ctx
	 * @param message
	 * @param hasText
	 * @param isCancelable
	 * @param isDimBackground - 是否背景模糊(置灰)
	 * @return
	 */
	public static Dialog createLoadingDialog(Context ctx, CharSequence message, boolean hasText, boolean isCancelable, boolean isDimBackground) {
		// Example: hasText true with an empty message shows the default wait tip, a non-empty
		// message shows itself, and hasText false hides the text view whatever the message. The
		// dim flag is cleared only when isDimBackground is false, and touching outside never
		// cancels, so only back cancels when isCancelable is true.
		Dialog dialog = new ThemedDialog(ctx, R.style.Fanxing_Dialog);
		dialog.setContentView(R.layout.fx_loading_dialog_layout);
		dialog.setCancelable(isCancelable);
		dialog.setCanceledOnTouchOutside(false);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		if (!isDimBackground) {
			lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		}

		TextView tvInfo =  (TextView)dialog.findViewById(R.id.tvLoad);
		if (TextUtils.isEmpty(message) && hasText) {
			tvInfo.setText(R.string.fx_common_wait_tips);
		} else if (hasText) {
			tvInfo.setText(message);
		} else {
			tvInfo.setVisibility(View.GONE);
		}

		return dialog;
	}
	
	/**
	 * Scheduled 2000 ms after a login that was already in flight. If no user is logged in by then,
	 * it hides the loading dialog and opens the login page; otherwise it runs the action. A login
	 * callback that arrives first removes it from the handler.
	 */
	private class LoginRetryRunnable implements Runnable {
		private Runnable action;
		private int requestCode;
		
		public LoginRetryRunnable(Runnable action, int requestCode) {
			this.action = action;
			this.requestCode = requestCode;
		}
		
		@Override
		public void run() {
			if(!UserInfoManager.isLogin()) {
				hideLoadingDialog();
				ActivityHelper.startLoginFromActivity(activity, requestCode);
			} else if(action != null) {
				action.run();
			}
		}
		
	}
}
