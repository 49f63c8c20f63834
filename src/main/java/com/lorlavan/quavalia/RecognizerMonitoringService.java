/*
 * Runs a sticky foreground service that listens for a spoken keyword while the screen is off and
 * plays a sound through SoundMeter when it hears it. onCreate registers the alarm receiver and the
 * screen on/off listener. Each start command checks the network, sets up the recognizer once per
 * run through Utility.isServiceStarted, and posts the foreground notification. Turning the screen
 * off starts recognition, and every result, no-match or speech timeout posts another attempt
 * through restartListenHandler. The loop stops when the screen comes on, a ring plays, or the
 * service is destroyed, while the notification text and widget icon mirror the state.
 */
package com.lorlavan.quavalia;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lorlavan.quavalia.ScreenOnOffBroadCast.ScreenOnOffBroadCast;
import com.lorlavan.quavalia.ScreenOnOffBroadCast.ScreenOnOffBroadCastListener;
import com.logger.log.AppLogger;

import java.util.ArrayList;

public class RecognizerMonitoringService extends Service
{
	/**
	 * Used by startForeground, by every notify call and as the request code of the notification's
	 * PendingIntent, so each update replaces the same notification.
	 */
	private static int NOTIFICATION_ID_NO = 10003;
	/**
	 * Set in onCreate; the screen listener passes it to the Utility and SoundMeter lookups.
	 */
	static RecognizerMonitoringService context;
	/**
	 * True from a successful startListening call until onEndOfSpeech, screen-on teardown or
	 * onDestroy; being static and public, it is shared and readable outside the service.
	 */
	public static boolean isRecognizing;
	SoundMeter soundMeterInstance;
	boolean isPausedFromNotification;
	private ScreenOnOffBroadCast screenOnOffBroadCast;
	private static final String TAG = RecognizerMonitoringService.class.getSimpleName();
	public static final String ALARM_BROADCAST_OFF_ACTION="recognizermonitoring.alarm.receiver.off";
	public static final String ALARM_BROADCAST_ON_ACTION="recognizermonitoring.alarm.receiver.on";
	/**
	 * Delayed messages posted by sendMessageForRetry arrive here and start a fresh recognition on
	 * the main thread; the message code is ignored. Clearing this handler's messages on screen-on
	 * and in onDestroy ends the retry loop.
	 */
	final Handler restartListenHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			startListeningNoDialog();
			return true;
		}
	});

	/**
	 * Notification Managers
	 */

	private RemoteViews notificationWithLayout;

	private Notification notification;
	private NotificationManager notificationManager;


	SpeechRecognizer recognizer;
	AlertDialog.Builder builderAdminEnable;
	MainActivity activity;
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// START_STICKY asks the system to recreate the service after it is killed, which may
		// deliver a null intent; startAction tolerates that.
		super.onStartCommand(intent, flags, startId);
		startAction(intent);
		return START_STICKY;
	}


	/**
	 * Refreshes the activity UI and handles the remove-notification action by pausing playback.
	 * With a network it creates the recognizer and marks the service started only on the first
	 * start of a run, and every start redoes the foreground notification. Without a network it
	 * stops itself and shows the off widget icon.
	 */
	private void startAction(Intent intent)
	{
		activity = MainActivity.instance;
		if (activity != null)
		{
			AppLogger.d(TAG, "activity  is gone now");
			activity.upDateUI();
		}
		Utility.fromRingerMode=false;
		if (intent != null)
		{
			String action = intent.getAction();
			if (action != null&&action.equals(SoundMeter.KEY_REMOVE_NOTIFICATION))
			{
				AppLogger.d(TAG, "Hello Sound is gone now");
				if (soundMeterInstance == null)
					soundMeterInstance = SoundMeter.getInstance(this, this);
				soundMeterInstance.pauseSong();
			}
		}

		if (Utility.isNetworkAvailable(this))
		{
			// Utility.isServiceStarted is static and cleared in onDestroy, so this block runs once
			// per run even if onStartCommand is called many times.
			if (!Utility.isServiceStarted)
			{
				if (recognizer == null)
				{
					recognizer = SpeechRecognizer.createSpeechRecognizer(this);
					recognizer.setRecognitionListener(listener);
				}
                if (soundMeterInstance == null)
				soundMeterInstance = SoundMeter.getInstance(this, this);
				isRecognizing =false;
				Utility.isServiceStarted = true;
				toggleImage(true);
			}

			makeForeground();
		} else
		{
			// The started flag and widget icon are reset right away rather than left to onDestroy.
			stopSelf();
			Utility.setServiceStarted(false);
			toggleImage(false);
		}
	}


	@Override
	public void onCreate()
	{
		// Stored statically before the listener below is created, because that listener reads it.
		context = this;
		// Registered once per run of the service, as onDestroy unregisters it once.
		registerAlarmBroadcast();
		soundMeterInstance = SoundMeter.getInstance(this, this);
		Utility.sharedPreferences = getSharedPreferences((String) null, Context.MODE_PRIVATE);
		screenOnOffBroadCast = ScreenOnOffBroadCast.getSharedInstacne(this);
		screenOnOffBroadCast.setScreenOnOffListener(new ScreenOnOffBroadCastListener()
		{
			@Override
			public void screenOnOff(ScreenOnOffBroadCast sender, boolean isScreenOn)
			{
				// Screen on destroys and nulls the recognizer and drops pending retries. Listening
				// resumes only on the next screen-off, and startListeningNoDialog then rebuilds
				// the recognizer.
				if (isScreenOn)
				{

					AppLogger.d(TAG, "screen is on");
					if(recognizer!=null)
					{
						recognizer.stopListening();
						recognizer.destroy();
						recognizer = null;
					}
					isRecognizing = false;
					restartListenHandler.removeCallbacksAndMessages(null);
				}
				else
				{
					AppLogger.d(TAG, "screen is off");
					// Listening starts only when both Utility checks pass; otherwise the method
					// returns before the music-player notification update.
					if (Utility.canReactToSound(context) && Utility.canReactOnMusicPlayer(context))
					{
						Utility.beepOnSilent(context, SoundMeter.getSharedInstance(context).audioManager);
						startListeningNoDialog();
					}
					else return;
				}
				// Reached on screen-on, and on screen-off only when listening was started.
				if (Utility.canShowMusicPause)
					createMusicPlayerNotification();
			}
		});
		// The receiver is a shared instance, so it is registered only if it is not already
		// registered.
		if (!screenOnOffBroadCast.isRegister())
		{
			screenOnOffBroadCast.register();
		}
	}


	/**
	 * Must be paired with unRegisterAlarmBroadcast, because unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	private void registerAlarmBroadcast()
	{
		Context context = getBaseContext();
		IntentFilter intentFilter = new IntentFilter(ALARM_BROADCAST_ON_ACTION);
		intentFilter.addAction(ALARM_BROADCAST_OFF_ACTION);
		context.registerReceiver(alarmReceiveBroadCast, intentFilter);

	}


	private void unRegisterAlarmBroadcast()
	{
		Context context = getBaseContext();
		context.unregisterReceiver(alarmReceiveBroadCast);
	}


	/**
	 * Receives callbacks for the recognizer. A result matches when any candidate equals the
	 * phone-find key ignoring case or contains it; with the key hello, the candidate say hello
	 * matches. Only a match while the service is started reaches respondToVoice, and every result
	 * then schedules the next listen.
	 */
	RecognitionListener listener = new RecognitionListener()
	{
		boolean isDetected = false ;

		@Override
		public void onResults(Bundle results)
		{
			AppLogger.d(TAG, "onReadyForSpeech");
			final ArrayList<String> data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			String detectWord = Utility.getKeyForPhoneFind();
			boolean isDetected = false;

				for (String string : data) {
					if (isDetected) break;
					if (string.equalsIgnoreCase(Utility.getKeyForPhoneFind()) || string.contains(Utility.getKeyForPhoneFind())) {
						detectWord = Utility.getKeyForPhoneFind();
						isDetected = true;
						break;
					}

				}

			if (isDetected && Utility.isServiceStarted)
			{

				if (!detectWord.equalsIgnoreCase(Utility.detectForFind))
				{
					AppLogger.d(RecognizerMonitoringService.this, "detected");
				}
				respondToVoice(detectWord);
				sendMessageForRetry();
			} else {
				sendMessageForRetry();
				AppLogger.d(RecognizerMonitoringService.this, "not detected");
			}


		}

		@Override
		public void onReadyForSpeech(Bundle params) {
			AppLogger.d(TAG, "onReadyForSpeech");
		}

		@Override
		public void onRmsChanged(float rmsdB) {

		}

		@Override
		public void onPartialResults(Bundle partialResults) {
			Log.d("Recognizer","partial result");
		}


		@Override
		public void onEvent(int eventType, Bundle params) {
			AppLogger.d(TAG, "onEvent");
		}

		@Override
		public void onError(int error)
		{
			AppLogger.d(RecognizerMonitoringService.this,"onError"+ error);
			// Other error codes schedule no retry, so listening stops until the screen is turned
			// off again.
			if(error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
			sendMessageForRetry();

		}



		@Override
		public void onEndOfSpeech() {
			Log.d(getClass().getName(), "onEndOfSpeech");
			// Only marks recognition finished; the retry decision is left to onResults and
			// onError.
			recognizer.stopListening();
			isRecognizing = false;

		}

		@Override
		public void onBufferReceived(byte[] buffer) {

		}

		@Override
		public void onBeginningOfSpeech() {
			AppLogger.d(TAG, "onBeginningOfSpeech");

		}


	};

	AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			Log.v("FOCUSTAG", "onAudioFocusChange called ..");
		}
	};


	/**
	 * Builds a free-form recognition intent with no minimum input length and a 100 ms
	 * complete-silence limit. It then starts the existing recognizer, or creates one on the
	 * application context. It always returns true, and without a network it shuts the service down
	 * as startAction does.
	 */
	public boolean startListeningNoDialog() {

		if (Utility.isNetworkAvailable(this)) {
			Log.v(TAG,String.valueOf(Utility.isMusicPlaying(context)));
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
			intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 0);
			intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS,100);
			try {
				if(recognizer!=null)
				{
					recognizer.startListening(intent);
					isRecognizing =true;
				}
				else
				{
					// Needed after a screen-on event, which destroys and nulls the recognizer.
					recognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext());
					recognizer.setRecognitionListener(listener);
					recognizer.startListening(intent);
					isRecognizing =true;
				}
			}
			catch (ActivityNotFoundException e)
			{
				Toast.makeText(getApplicationContext(),"Oops! Your device doesn't support Speech to Text",Toast.LENGTH_SHORT).show();
			}

		} else
		{
			stopSelf();
			Utility.setServiceStarted(false);
			toggleImage(false);
		}
		return true;
	}

	/**
	 * A retry is posted after 2000 ms only while no ring is playing and the screen is off;
	 * otherwise the loop ends here.
	 */
	private void sendMessageForRetry() {
		if (!soundMeterInstance.isRingPlaying && !ScreenOnOffBroadCast.isScreenOn())
			restartListenHandler.sendEmptyMessageDelayed(10001, 2000);
	}

	@Override
	public void onDestroy()
	{
		// Pending retries are removed first so that no listen starts on a destroyed service.
		restartListenHandler.removeCallbacksAndMessages(null);
		unRegisterAlarmBroadcast();
		if (activity != null)

			activity.upDateUI();
		// The recognizer, playback and widget are torn down only if this run marked itself
		// started.
		if (Utility.isServiceStarted)
		{
			if (recognizer != null) {
				recognizer.cancel();
				recognizer.destroy();
				recognizer = null;
				isRecognizing = false;
			}
			soundMeterInstance.pauseSong();
			toggleImage(false);
			Utility.isServiceStarted = false;
		}

		// Cleared again because the recognizer branch above may be skipped.
		isRecognizing = false;
		if (screenOnOffBroadCast != null && screenOnOffBroadCast.isRegister())
		{
			screenOnOffBroadCast.unRegister();
		}
		if (soundMeterInstance != null)
		{
			soundMeterInstance.destroy();
		}
		super.onDestroy();
	}

	public void pauseSound() {
		if (soundMeterInstance == null) {
			soundMeterInstance = SoundMeter.getInstance(getBaseContext(), this);
			AppLogger.e(TAG, "Sound meter was null re instanced");
		}
		soundMeterInstance.pauseSong();
	}


	/**
	 * Must run before any notify helper, since initialNotification assigns the notification, its
	 * RemoteViews and the NotificationManager those helpers use.
	 */
	public void makeForeground() {
		Log.d(getClass().getName(), "make foregraound");
		initialNotification();
		setAlarmNotificationIfCan();

		if (notification == null) {
			Log.d(getClass().getName(), "make foregraound in if block");
		}
	}

	private int getNotificationIcon()
	{
		return Utility.getNotificationIcon();
	}

	/**
	 * Each call builds a new custom-layout notification, promotes the service to the foreground
	 * with it, and wires a tap on the layout to open MainActivity. The timestamp action makes each
	 * intent distinct, and FLAG_UPDATE_CURRENT refreshes a matching PendingIntent.
	 */
	public void initialNotification() {

		String notificationTitle = getApplicationContext().getResources().getString(R.string.app_name);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(getNotificationIcon())
				.setTicker(notificationTitle)
				.setContentTitle(notificationTitle)
				.setWhen(System.currentTimeMillis())
				.setColor(Color.BLACK);

		notificationWithLayout = new RemoteViews(getApplicationContext().getPackageName(),	R.layout.notification_layout_for_mediaplay);
		builder.setContent(notificationWithLayout);

		notification = builder.build();
		startForeground(NOTIFICATION_ID_NO, notification);
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
		intent.setAction(Long.toString(System.currentTimeMillis()));
		PendingIntent pIntent = PendingIntent.getActivity(this, NOTIFICATION_ID_NO, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationWithLayout.setOnClickPendingIntent(R.id.notification_sound_detectionId, pIntent);

		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Both text helpers change the shared RemoteViews and repost the notification under the same
	 * id, replacing the foreground one.
	 */
	public void createMusicPlayerNotification()
	{
		AppLogger.d ("ButtonAction","createPauseNotification");
		notificationWithLayout.setTextViewText(R.id.text,getResources().getString(R.string.musicPlayerRunning));
		notificationManager.notify(NOTIFICATION_ID_NO, notification);
	}

	public void createPauseNotification()
	{
		AppLogger.d ("ButtonAction","createPauseNotification");
		notificationWithLayout.setTextViewText(R.id.text,getApplication().getApplicationContext().getResources().getString(R.string.notification_message));
		notificationManager.notify(NOTIFICATION_ID_NO, notification);
	}

	/**
	 * Starts playback only when the word is the phone-find key and no ring is already playing; any
	 * other word pauses playback.
	 */
	protected void respondToVoice(String detectWord) {
		if (detectWord.equalsIgnoreCase(Utility.getKeyForPhoneFind())) {
			Log.d(TAG, "hellog deteted");
			if (!soundMeterInstance.isRingPlaying) {
				Log.d(TAG, "hellog playing");

				soundMeterInstance.reactToSound();
			}
		} else {
			soundMeterInstance.pauseSong();
		}

	}


	/**
	 * Sets a flag in Utility, then pushes a widget layout with the on or off icon and its click
	 * intent.
	 */
	public void toggleImage(boolean option) {
		Utility.isFromServiceToProvider = true;
		int intId = R.drawable.widget_icon_on;
		if (option == false) {
			intId = R.drawable.widget_icon_off;
		}
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_layout);
		views.setImageViewResource(R.id.wigdetImage, intId);
		views.setOnClickPendingIntent(R.id.wigdetImage, MyWidgetProvider.buildButtonPendingIntent(this));
		MyWidgetProvider.pushWidgetUpdate(getApplicationContext(), views);

	}
	/**
	 * When the app cannot react to sound, the alarm text is shown. When it can and the
	 * music-player check also passes, the listening text is shown; otherwise the notification is
	 * left as it is.
	 */
	private void setAlarmNotificationIfCan()
	{

		if (!Utility.canReactToSound(getBaseContext()))
		{
			Log.d("alarm", "notify");
			setAlarmNotification();
		}
		else if(Utility.canReactToSound(getBaseContext()) &&  Utility.canReactOnMusicPlayer(getBaseContext()))
		{
			Log.d("normal", "notify");
			createPauseNotification();
		}
	}


	private void setAlarmNotification()
	{
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
		notificationWithLayout.setTextColor(R.id.text, Color.BLACK);
		notificationWithLayout.setTextViewText(R.id.text,getResources().getString(R.string.Alarm_on_message));
		notificationManager.notify(NOTIFICATION_ID_NO, notification);
		AppLogger.d(TAG, "setAlarmNotification " + Log.getStackTraceString(new Throwable()));
	}

	public class LocalBinder extends Binder
	{
		public RecognizerMonitoringService getServiceInstance()
		{
			return RecognizerMonitoringService.this;
		}
	}
	/**
	 * Alarm off restores the listening text and hides the pause message; alarm on re-evaluates the
	 * text and shows the pause message. In both cases the activity captured in startAction, if
	 * any, is relaunched to refresh it.
	 */
	private BroadcastReceiver alarmReceiveBroadCast =new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equals(ALARM_BROADCAST_OFF_ACTION))
			{
				AppLogger.d(TAG, "Alarm is off");
				createPauseNotification();
				if (activity != null)
				{
					activity.hidePauseMessage();
					refreshActivity(activity);
				}
				AppLogger.d(TAG, "Alarm is off "+ Utility.shouldServiceStart(context));

			}
			else if(intent.getAction().equals(ALARM_BROADCAST_ON_ACTION))
			{
				setAlarmNotificationIfCan();
				if (activity != null)
				{
					activity.showPausMessage();
					refreshActivity(activity);
				}
				AppLogger.d(TAG, "Alarm is on "+ Utility.shouldServiceStart(context));
			}
		}
	};
	/**
	 * Relaunches the activity's own class with NEW_TASK and SINGLE_TOP; the timestamp action makes
	 * each intent differ.
	 */
	public void refreshActivity(Activity activity)
	{
		Intent intent = new Intent(activity, activity.getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setAction(Long.toString(System.currentTimeMillis()));
		activity.startActivity(intent);
	}

}
