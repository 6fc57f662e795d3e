/*
 * Runs as a long-lived Android service that takes over headset media-button events. It calls
 * hidden AudioManager methods through reflection to do one of two things: mark the wired headset
 * unavailable, or announce it again under the DEVICE_NAME label. onStartCommand reads flags from
 * the start intent, can post an ongoing foreground notification, and then dispatches on a reason
 * extra to set up or shut down. On Lollipop and later, buttons are captured through a
 * MediaSession; earlier versions use a registered media button receiver plus a settings observer,
 * and both paths hand events to MediaButtonReceiver. Headset plug broadcasts and the
 * notification's cancel and restart actions are turned into app-specific ordered broadcasts.
 */
package com.cynebex.keycut;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cynebex.events.RefreshMediaSessionEvent;
import com.cynebex.keycut.services.HeadsetReceiverService;
import com.cynebex.utils.Log;
import com.cynebex.utils.helpers.BuildConfigHelper;
import com.cynebex.utils.helpers.BusHelper;
import com.cynebex.utils.helpers.PermissionsHelper;
import com.cynebex.utils.helpers.ServiceHelper;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Method;
import java.util.List;

public class KeyService extends Service implements AudioManager.OnAudioFocusChangeListener {
  public static final String ACTION_CANCEL = "com.cynebex.keycut.intent.action.CANCEL";
  public static final String ACTION_RESTART = "com.cynebex.keycut.intent.action.RESTART";
  public static final String ACTION_SAVE_PREFERENCES = "com.cynebex.keycut.intent.action.SAVE_PREFERENCES";
  public static final String EXTRA_NOTIFY = "com.cynebex.keycut.intent.extra.NOTIFY";
  public static final String EXTRA_NOTIFY_VISIBLE = "com.cynebex.keycut.intent.extra.NOTIFY_VISIBLE";
  public static final String EXTRA_PORTNAME = "portName";
  public static final String EXTRA_NAME = "name";
  public static final String EXTRA_MIKEY_DIALOG_ANSWER = "com.cynebex.keycut.intent.extra.MIKEY_DIALOG_ANSWER";
  public static final String EXTRA_HEADSET_DIALOG_ANSWER = "com.cynebex.keycut.intent.extra.HEADSET_DIALOG_ANSWER";
  public static final String EXTRA_FORCE_GLOBAL = "com.cynebex.keycut.intent.extra.FORCE_GLOBAL";
  /**
   * Added to FLAG_HANDLES_MEDIA_BUTTONS in beginMediaSession only when forced-global mode is on
   * and the phone-state permission is held.
   */
  public static final int FLAG_EXCLUSIVE_GLOBAL_PRIORITY = 65536;
  public static final int DEVICE_STATE_AVAILABLE = 1;
  public static final int DEVICE_STATE_UNAVAILABLE = 0;
  /**
   * OR-ing this bit in keeps input device codes apart from output codes: DEVICE_IN_WIRED_HEADSET
   * is 0x80000000 | 0x10 = 0x80000010, while DEVICE_OUT_WIRED_HEADSET stays 0x4.
   */
  public static final int DEVICE_BIT_IN = 0x80000000;
  public static final int DEVICE_IN_WIRED_HEADSET = DEVICE_BIT_IN | 0x10;
  public static final int DEVICE_IN_BUILTIN_MIC = DEVICE_BIT_IN | 4;
  public static final int DEVICE_OUT_WIRED_HEADSET = 0x4;
  public static final int DEVICE_OUT_WIRED_HEADPHONE = 0x8;
  /**
   * Label given to the headset when it is announced again; mHeadsetReceiver compares plug
   * broadcasts against it to recognise the plug event that this service caused.
   */
  private static final String DEVICE_NAME = "KeyCutPlugged";
  /**
   * Set only in setupMiKeyOreo; shutdownMiKey needs this same object to abandon focus, then clears
   * it.
   */
  AudioFocusRequest mFocusRequest;
  /**
   * Created and registered only by SettingsObserver, below Lollipop; disableButtonReceiver
   * unregisters it.
   */
  private RemoteControlClient mRemoteControlClient;
  private ComponentName mMediaButtonComponent;
  /**
   * Taken from the latest start intent, so it shapes only sessions begun after that start: their
   * flags and whether an active-sessions listener is added.
   */
  private boolean mForceGlobal;
  private MediaSession mMediaSession;
  /**
   * Non-null exactly while registered with MediaSessionManager; endMediaSession relies on this to
   * decide whether to remove it.
   */
  private MediaSessionManager.OnActiveSessionsChangedListener mMediaSessionListener;

  @Override
  public IBinder onBind(Intent intent) {
    // Not bindable; the service is driven only by start intents, broadcasts and bus events.
    return null;
  }

  private void startServicetoCatchEvent(){
    startService(new Intent(this, HeadsetReceiverService.class));
  }

  @Override
  public void onCreate() {
    super.onCreate();
    BusHelper.register(this);
    // Destination of every forwarded button event, on both the session path and the legacy path.
    mMediaButtonComponent = new ComponentName(this, MediaButtonReceiver.class);
    // On O+ the forwarded events are caught only by HeadsetReceiverService's receiver: started
    // here, it is registered before the first one is sent
    if (BuildConfigHelper.isO()) startServicetoCatchEvent();
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_HEADSET_PLUG);
    registerReceiver(mHeadsetReceiver, filter);
    IntentFilter filter2 = new IntentFilter();
    filter2.addAction(ACTION_CANCEL);
    filter2.addAction(ACTION_RESTART);
    registerReceiver(mNotificationReceiver, filter2);
  }

  /**
   * Created at most once, in onStartCommand, and only below Lollipop with forced-global mode;
   * onDestroy unregisters and clears it.
   */
  public SettingsObserver mSettingsObserver;

  @Override
  public int onStartCommand(Intent intent, int flags, final int startId) {
    // With no intent there are no extras to act on, so the service stops itself.
    if (intent == null) {
      Log.debug("Received null intent (?), aborting....");
      stopSelf();
      return START_STICKY_COMPATIBILITY;
    }
    Log.debug("Flags: " + flags + ", StartID: " + startId);
    mForceGlobal = intent.getBooleanExtra(EXTRA_FORCE_GLOBAL, false);
    boolean notify = intent.getBooleanExtra(EXTRA_NOTIFY, false);
    boolean notify_hi = intent.getBooleanExtra(EXTRA_NOTIFY_VISIBLE, false);
    // The null check keeps repeated starts from registering a second observer on the same setting.
    if (mForceGlobal && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && mSettingsObserver == null) {
      mSettingsObserver = new SettingsObserver(this);
    }
    if (notify) {
      Intent main = new Intent(this, KeyCutActivity.class);
      // NEW_TASK is required because the activity is started from a notification rather than from
      // another activity.
      main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      PendingIntent contentIntent = PendingIntent.getActivity(KeyService.this, 0, main, 0);
      Notification.Builder builder = new Notification.Builder(this);
      builder.setSmallIcon(R.drawable.ic_notification).setTicker(getString(R.string.notification_ticker)).setContentTitle(getString(R.string.notification_title))
          .setContentText(getString(R.string.notification_message)).setContentIntent(contentIntent).setAutoCancel(false).setOngoing(true);
      if (notify_hi) {
        builder.setPriority(Notification.PRIORITY_MAX);
      } else {
        builder.setPriority(Notification.PRIORITY_MIN);
      }
      // Cancel and restart go out as broadcasts; mNotificationReceiver was registered in onCreate
      // for exactly these two actions.
      Intent canintent = new Intent(ACTION_CANCEL);
      PendingIntent pcanintent = PendingIntent.getBroadcast(this, 0, canintent, 0);
      builder.addAction(R.drawable.ic_menu_cancel, getString(R.string.notification_cancel), pcanintent);
      Intent resintent = new Intent(ACTION_RESTART);
      PendingIntent presintent = PendingIntent.getBroadcast(this, 0, resintent, 0);
      builder.addAction(R.drawable.ic_menu_refresh, getString(R.string.notification_restart), presintent);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        builder.setColor(getResources().getColor(R.color.accent_color));
      }
      Notification notification = builder.build();

      // The id comes from the hash of the app name, so every start uses the same id and replaces
      // the earlier notification instead of adding one.
      startForeground(getString(R.string.app_name).hashCode(), notification);
    }
    // A missing reason gives -1. setupMiKey(false) moves audio off the wired headset, while
    // setupMiKey(true) only announces the headset again under DEVICE_NAME.
    switch (intent.getIntExtra("com.cynebex.keycut.intent.extra.REASON", -1)) {
    case -1:
      // Just a restart, don't take any action
      break;
    case HeadsetReceiver.REASON_SETUP_MIKEY:
      setupMiKey(false);
      break;
    case HeadsetReceiver.REASON_SETUP_HEADSET:
      setupMiKey(true);
      break;
    case HeadsetReceiver.REASON_SHUTDOWN_MIKEY:
      shutdownMiKey();
      break;
    }
    // START_STICKY asks the system to recreate the service after it is killed, and that recreation
    // is where a null intent can arrive.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    Log.trace(this);
    super.onDestroy();
    BusHelper.unregister(this);
    // Releases the session or legacy receiver and any audio focus before the broadcast receivers
    // are removed.
    shutdownMiKey();
    if (mSettingsObserver != null) {
      getContentResolver().unregisterContentObserver(mSettingsObserver);
      mSettingsObserver = null;
    }
    // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
    // catching it lets the second unregister still run.
    try {
      unregisterReceiver(mHeadsetReceiver);
    } catch (IllegalArgumentException exception) {
      Log.error(this, exception);
    }
    try {
      unregisterReceiver(mNotificationReceiver);
    } catch (IllegalArgumentException exception) {
      Log.error(this, exception);
    }
  }

  private void setupMiKey(final boolean nameOnly) {
    // Button capture is enabled before the version-specific routing, so it takes effect even if
    // the reflective calls below fail and are only logged.
    enableButtonReceiver();
    if (BuildConfigHelper.isO()) {
      setupMiKeyOreo(nameOnly);
    } else if (BuildConfigHelper.isM()) {
      setupMiKey23(nameOnly);
    } else {
      setupMiKey16(nameOnly);
    }
  }
  /**
   * Focus-change callbacks are delivered on this Handler, which is bound to the looper of the
   * thread constructing the service; its own handleMessage only logs.
   */
  Handler aidioListenHandler=new Handler(){
    @Override
    public void handleMessage(Message msg) {
      Log.debug("Handler msg "+msg.toString());
    }
  };
  @TargetApi(Build.VERSION_CODES.O)
  private void setupMiKeyOreo(final boolean nameOnly){


    try {
      final AudioManager audioManager = ServiceHelper.getAudioManager();
      // The four-argument hidden method is looked up at run time; if it is absent, getMethod
      // throws and the catch below logs it, so nothing is rerouted.
      Method setWiredDeviceConnectionState = AudioManager.class.getMethod("setWiredDeviceConnectionState", int.class, int.class, String.class, String.class);
      setWiredDeviceConnectionState.setAccessible(true);
      // Delayed gain is accepted, and the request is stored in the field so shutdownMiKey can
      // abandon it later.
      mFocusRequest =
              new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                      .setAcceptsDelayedFocusGain(true)
                      .setWillPauseWhenDucked(true)
                      .setOnAudioFocusChangeListener(this,aidioListenHandler)
                      .build();

      Object focusLock = new Object();
      // The request result is only logged when granted; routing proceeds either way.
      int res = audioManager.requestAudioFocus(mFocusRequest);

      synchronized(focusLock) {
        if(res == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {

        }
        else if(res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
          // playback..
          Log.debug("Playback");

        }
      }
      // Rerouting marks the wired output and the wired mic unavailable and the built-in mic
      // available, in that order.
      if (!nameOnly) {
// Disable the headset in wired mode
        setWiredDeviceConnectionState.invoke(audioManager, DEVICE_OUT_WIRED_HEADSET, DEVICE_STATE_UNAVAILABLE, "", DEVICE_NAME);
        setWiredDeviceConnectionState.invoke(audioManager, DEVICE_IN_WIRED_HEADSET, DEVICE_STATE_UNAVAILABLE, "", "");
        setWiredDeviceConnectionState.invoke(audioManager, DEVICE_IN_BUILTIN_MIC, DEVICE_STATE_AVAILABLE, "", "");
        Log.debug("Audio rerouted to phone speaker");
      } else {
        // The output is reported available again under DEVICE_NAME; the plug broadcast this
        // produces carries that name, so mHeadsetReceiver only re-enables buttons instead of
        // forwarding it.
        setWiredDeviceConnectionState.invoke(audioManager, DEVICE_OUT_WIRED_HEADSET, DEVICE_STATE_AVAILABLE, "", DEVICE_NAME);
        Log.debug("Changed name of headset to " + DEVICE_NAME);
      }
    } catch (Exception exception) {
      Log.error(this, exception);
    }


  }
  @TargetApi(Build.VERSION_CODES.M)
  private void setupMiKey23(final boolean nameOnly) {
    try {
      final AudioManager audioManager = ServiceHelper.getAudioManager();
      // Same reflective calls as setupMiKeyOreo, without requesting audio focus.
      Method setWiredDeviceConnectionState = AudioManager.class.getMethod("setWiredDeviceConnectionState", int.class, int.class, String.class, String.class);
      setWiredDeviceConnectionState.setAccessible(true);
      if (!nameOnly) {
        // Disable the headset in wired mode
        setWiredDeviceConnectionState.invoke(audioManager, DEVICE_OUT_WIRED_HEADSET, DEVICE_STATE_UNAVAILABLE, "", DEVICE_NAME);
        setWiredDeviceConnectionState.invoke(audioManager, DEVICE_IN_WIRED_HEADSET, DEVICE_STATE_UNAVAILABLE, "", "");
        setWiredDeviceConnectionState.invoke(audioManager, DEVICE_IN_BUILTIN_MIC, DEVICE_STATE_AVAILABLE, "", "");
        Log.debug("Audio rerouted to phone speaker");
      } else {
        setWiredDeviceConnectionState.invoke(audioManager, DEVICE_OUT_WIRED_HEADSET, DEVICE_STATE_AVAILABLE, "", DEVICE_NAME);
        Log.debug("Changed name of headset to " + DEVICE_NAME);
      }

    } catch (Exception exception) {
      Log.error(this, exception);
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private void setupMiKey16(final boolean nameOnly) {
    try {
      final AudioManager audioManager = ServiceHelper.getAudioManager();

      // Three-argument variant for older releases; here the device name is the last argument.
      final Method setWiredDeviceConnectionState = AudioManager.class.getMethod("setWiredDeviceConnectionState", int.class, int.class, String.class);
      setWiredDeviceConnectionState.setAccessible(true);
      if ( ! nameOnly){
        // Disable the headset in wired mode
        setWiredDeviceConnectionState.invoke(audioManager, DEVICE_OUT_WIRED_HEADSET, DEVICE_STATE_UNAVAILABLE, DEVICE_NAME);
        setWiredDeviceConnectionState.invoke(audioManager, DEVICE_IN_WIRED_HEADSET, DEVICE_STATE_UNAVAILABLE, "");
        setWiredDeviceConnectionState.invoke(audioManager, DEVICE_IN_BUILTIN_MIC, DEVICE_STATE_AVAILABLE, "");
        Log.debug("Audio rerouted to phone speaker");
      } else {
        setWiredDeviceConnectionState.invoke(audioManager, DEVICE_OUT_WIRED_HEADSET, DEVICE_STATE_AVAILABLE, DEVICE_NAME);
        Log.debug("Changed name of headset to " + DEVICE_NAME);
      }

    } catch (Exception exception) {
      Log.error(this, exception);
    }
  }

  /**
   * Reached from the shutdown reason and from onDestroy. It works when nothing was set up: the
   * session and focus steps check for null, and legacy unregister errors are caught.
   */
  private void shutdownMiKey() {
    disableButtonReceiver();
    if (mFocusRequest != null && BuildConfigHelper.isO()) {
      ServiceHelper.getAudioManager().abandonAudioFocusRequest(mFocusRequest);
      mFocusRequest = null;
    }
  }

  private void enableButtonReceiver() {
    // Lollipop and later capture buttons with a MediaSession; earlier versions register the
    // receiver component directly with AudioManager.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      beginMediaSession();
    } else {
      ServiceHelper.getAudioManager().registerMediaButtonEventReceiver(mMediaButtonComponent);
    }
  }

  private void disableButtonReceiver() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      endMediaSession();
    } else {
      // The failure is logged and the method continues, so the remote control client is still
      // unregistered.
      try {
        ServiceHelper.getAudioManager().unregisterMediaButtonEventReceiver(mMediaButtonComponent);
      } catch (IllegalArgumentException exception) {
        Log.debug("Media button event receiver not registered?");
        exception.printStackTrace();
      }
      if (mRemoteControlClient != null) {
        try {
          ServiceHelper.getAudioManager().unregisterRemoteControlClient(mRemoteControlClient);
        } catch (IllegalArgumentException exception) {
          Log.debug("Media button event receiver not registered?");
          exception.printStackTrace();
        }
      }
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void beginMediaSession() {
    // Ending any current session first leaves at most one session and one listener registered
    // after repeated setup calls.
    endMediaSession();
    mMediaSession = new MediaSession(this, getClass().getSimpleName());
    // Activates the session with a STATE_CONNECTING playback state before the flags and callback
    // are set.
    refreshMediaSession();

    // Exclusive priority needs both forced-global mode and the phone-state permission; otherwise
    // only plain button handling is requested.
    if (mForceGlobal && PermissionsHelper.hasModifyPhoneStatePerm()) {
      mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | FLAG_EXCLUSIVE_GLOBAL_PRIORITY);
    } else {
      mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS);
    }

    // redirect hardware button events to the media button receiver
    mMediaSession.setCallback(new MediaSession.Callback() {
      @Override
      public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
        // The event is redirected to MediaButtonReceiver, and returning true marks it handled so
        // the session's default handling does not run.
        mediaButtonIntent.setComponent(mMediaButtonComponent);
        sendOrderedBroadcast(mediaButtonIntent,null);
        return true;
      }
    });
    // Only in forced-global mode and with media-content-control permission: each change in the
    // active sessions reactivates this session through refreshMediaSession.
    if (mForceGlobal && PermissionsHelper.hasMediaContentControlPerm()) {
      Log.debug("Adding session listener");
      mMediaSessionListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
        @Override
        public void onActiveSessionsChanged(List<MediaController> controllers) {
          Log.debug("Active media sessions changed");
          refreshMediaSession();
        }
      };
      MediaSessionManager mediaManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
      // Passing null as the component means the listener rests on the permission checked above.
      mediaManager.addOnActiveSessionsChangedListener(mMediaSessionListener, null);
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void endMediaSession() {
    if (mMediaSession != null) {
      // Teardown deactivates the session, clears its flags and callback, then releases it and
      // nulls the field, after which refreshMediaSession leaves it alone.
      mMediaSession.setActive(false);
      mMediaSession.setFlags(0);
      mMediaSession.setCallback(null);
      mMediaSession.release();
      mMediaSession = null;
    }
    if (mMediaSessionListener != null) {
      MediaSessionManager mediaManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
      mediaManager.removeOnActiveSessionsChangedListener(mMediaSessionListener);
      mMediaSessionListener = null;
    }
  }

  /**
   * Called by the sessions listener and by the bus event. It does nothing below Lollipop or when
   * no session exists.
   */
  public void refreshMediaSession() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mMediaSession != null) {
      Log.debug("Updating session");
      mMediaSession.setActive(true);
      mMediaSession.setPlaybackState((new PlaybackState.Builder()).setState(PlaybackState.STATE_CONNECTING, 0, 0).build());
    }

  }

  /**
   * Used only below Lollipop. The constructor registers the observer itself, so creating it starts
   * the watch on the media_button_receiver system setting.
   */
  private class SettingsObserver extends ContentObserver {
    KeyService mKeyService;
    ContentResolver mContentResolver;
    private static final String MEDIA_BUTTON_RECEIVER = "media_button_receiver";

    SettingsObserver(KeyService keyService) {
      super(new Handler());
      mKeyService = keyService;
      mContentResolver = mKeyService.getContentResolver();
      Uri uri = android.provider.Settings.System.getUriFor(MEDIA_BUTTON_RECEIVER);
      mContentResolver.registerContentObserver(uri,false,this);
    }

    @Override
    public void onChange(boolean selfChange) {
      // The one-argument callback is routed to the two-argument form so both run the same check;
      // the uri is not used.
      onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
      // The setting holds a component in the form produced by flattenToString, which is what it is
      // compared with below.
      String mbr = android.provider.Settings.System.getString(mContentResolver,MEDIA_BUTTON_RECEIVER);
      Log.debug("Setting changed to "+mbr);
      // Take the media button receiver back if another component claimed it
      if(!mbr.equals(mMediaButtonComponent.flattenToString())){
        android.provider.Settings.System.putString(mContentResolver,MEDIA_BUTTON_RECEIVER, mMediaButtonComponent.flattenToString());
        ServiceHelper.getAudioManager().unregisterMediaButtonEventReceiver(ComponentName.unflattenFromString(mbr));
        ServiceHelper.getAudioManager().registerMediaButtonEventReceiver(mMediaButtonComponent);

        Intent buttonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        buttonIntent.setComponent(mMediaButtonComponent);
        // The client's pending intent broadcasts ACTION_MEDIA_BUTTON straight to
        // MediaButtonReceiver.
        PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, buttonIntent, 0);
        // Any earlier client is unregistered before it is replaced, so at most one is registered
        // at a time.
        if (mRemoteControlClient != null) {
          ServiceHelper.getAudioManager().unregisterRemoteControlClient(mRemoteControlClient);
        }
        mRemoteControlClient = new RemoteControlClient(buttonPendingIntent);
        ServiceHelper.getAudioManager().registerRemoteControlClient(mRemoteControlClient);
      }
    }
  }

  private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Only the two actions registered in onCreate are expected; anything else falls to the
      // logging default.
      switch (intent.getAction()) {
      case ACTION_RESTART:
        // Restart and cancel are passed on as app-specific ordered broadcasts; on O and later the
        // helper service is started again, as in onCreate.
        Intent enable = new Intent("com.cynebex.keycut.action.RESTART_SERVICE");
        sendOrderedBroadcast(enable, null);
        if (BuildConfigHelper.isO()) {
          KeyService.this.startServicetoCatchEvent();
        }
        break;
      case ACTION_CANCEL:
        Intent disable = new Intent("com.cynebex.keycut.action.DISABLE_SERVICE");
        sendOrderedBroadcast(disable, null);
        if (BuildConfigHelper.isO()) {
          KeyService.this.startServicetoCatchEvent();
        }
        break;
      default:
        Log.debug("Invalid intent received");
      }
    }
  };

  private final BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
        // Both extras default to 0, so a broadcast without a state counts as unplugged
        // (DEVICE_STATE_UNAVAILABLE).
        int state = intent.getIntExtra("state", 0);
        int hasMic = intent.getIntExtra("microphone", 0);
        // The name comes from "portName" on M and later and from "name" before that. A match means
        // the event came from setupMiKey(true), so only button capture is re-enabled.
        if (DEVICE_NAME.equals(intent.getStringExtra(BuildConfigHelper.isM() ? EXTRA_PORTNAME : EXTRA_NAME))) {
          Log.debug("Already setup, enabling button receiver");
          enableButtonReceiver();
        } else if (state == DEVICE_STATE_AVAILABLE) {
          Log.debug("Headset plugged, forwarding intent");
          Intent plugIntent = new Intent("com.cynebex.keycut.action.HEADSET_PLUG");
          plugIntent.putExtra("microphone", hasMic);
          sendOrderedBroadcast(plugIntent, null);
          if (BuildConfigHelper.isO()) {
            KeyService.this.startServicetoCatchEvent();
          }
        } else {
          Log.debug("Headset unplugged, forwarding intent");
          Intent unplugIntent = new Intent("com.cynebex.keycut.action.HEADSET_UNPLUG");
          sendOrderedBroadcast(unplugIntent, null);
          if (BuildConfigHelper.isO()) {
            KeyService.this.startServicetoCatchEvent();
          }
        }
      }
    }
  };

  @Subscribe
  public void refreshSession(RefreshMediaSessionEvent event) {
    Log.debug("Received");
    refreshMediaSession();
  }

  @Override
  public void onAudioFocusChange(int focusChange) {
    switch (focusChange) {
      case AudioManager.AUDIOFOCUS_GAIN:
        Log.debug("AUDIOFOCUS_GAIN");

        break;
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        Log.debug("AUDIOFOCUS_LOSS_TRANSIENT Or AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
        break;
      case AudioManager.AUDIOFOCUS_LOSS:
        Log.debug("AUDIOFOCUS_LOSS");
        break;
      case AudioManager.AUDIOFOCUS_REQUEST_FAILED:

        break;
    }
  }
}
