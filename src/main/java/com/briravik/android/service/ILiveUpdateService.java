/*
 * Runs a background service that periodically pulls score updates and tweets and publishes them to
 * bound clients. A Timer fires updateTask at a fixed period; each run checks configuration
 * switches through DbUtility, then updateScore fetches queries from UpdateManager, applies them,
 * advances the stored version, posts a notification, retunes the timer from the livestate setting
 * and calls back listeners, while updateTweets fetches tweets and calls back listeners. Clients
 * bind with an intent whose action is this class's name and can read the latest results, register
 * keyed listeners, force a sync on a worker thread, or ask for configuration to be re-read. Each
 * latest result has its own lock object, and the listener list is locked on itself.
 */
package com.briravik.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Html;

import com.briravik.android.ipl4.R;
import com.briravik.android.tweetservice.TweetSearchResult;
import com.briravik.android.tweetservice.TweetSearcher;
import com.briravik.android.utils.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The service class.
 */
public class ILiveUpdateService extends Service {

	private static final int NOTI_SCORE_UPDATE_ID = 100;
	
	private static final String TAG = ILiveUpdateService.class.getSimpleName();
	/**
	 * Static and non-final: selfAdjust overwrites it, so a changed interval outlives this service
	 * instance within the process.
	 */
	private static int REFRESH_INTERVAL_INSEC = 60;

	private NotificationManager mNotiMgr;
	
	//Database specific
	private DbUtility dbMgr;
	private String mPrimaryURL;
	private String mDestDir;
	/**
	 * Bound to a dedicated HandlerThread; sync posts its work here, while scheduled runs use the
	 * Timer's own thread.
	 */
	Handler handler;
	private Timer mTimer;
	
	
	
	private final Object mLatestResultLock = new Object();
	
	/**
	 * Starts as an empty result so clients reading before the first update get a non-null object.
	 */
	private IResultQuery mLatestResult = new IResultQuery();
	/**
	 * Holds at most one entry per key, enforced by addListener.
	 */
	private ArrayList<ListenerIdentity> mListeners = new ArrayList<ListenerIdentity>();
	
	/**
	 * List of tweets.
	 */
	private final Object latestSearchResultLock = new Object();
	private TweetSearchResult latestSearchResult = new TweetSearchResult();


	
	/**
	 * Class to manage a {@link ILiveUpdateListener}.
	 */
	private class ListenerIdentity {

		/**
		 * The listener.
		 */
		public ILiveUpdateListener listener;

		/**
		 * The key with which this listener was added.
		 */
		public String key;
	}

	/**
	 * Stub for remote API.
	 */
	private ILiveCollectorApi.Stub mBinder = new ILiveCollectorApi.Stub() {
		
		@Override
		public IResultQuery getLatestSearchResult() throws RemoteException {
			// The lock makes the read see the latest reference that updateScore assigned under the
			// same lock.
			synchronized(mLatestResultLock) {
				return mLatestResult;
			}
		}

		@Override
		public void addListener(String key, ILiveUpdateListener listener)
				throws RemoteException {
            // With a duplicate key the existing entry is kept and the new listener ignored, even
            // if it is a different object.
            synchronized (mListeners) {
                Log.d(TAG, "Before Add::"+mListeners.size());
                for (int i = 0; i < mListeners.size(); i++) {
                	ListenerIdentity l = mListeners.get(i);
                	if (l.key.equals(key)) {
                		Log.d(TAG, "Listener already exists::"+mListeners.size());
                		return;
                	}
                }
                ListenerIdentity l = new ListenerIdentity();
                l.key = key;
                l.listener = listener;
                mListeners.add(l);
                Log.d(TAG, "After Add::"+mListeners.size());
            }
		}

		@Override
		public void removeListener(String key, ILiveUpdateListener listener)
				throws RemoteException {
            // Matches by key only; the listener argument is not compared, and an unknown key
            // changes nothing.
            synchronized (mListeners) {
                Log.d(TAG, "Before Remove::"+mListeners.size());
                for (int i = 0; i < mListeners.size(); i++) {
                	ListenerIdentity l = mListeners.get(i);
                	if (l.key.equals(key)) {
                		mListeners.remove(i);
                		break;
                	}
                }
                Log.d(TAG, "After Remove::"+mListeners.size());
            }
		}

		@Override
	    public void forcedSync () throws RemoteException {
            // Only posts work to the handler thread and returns at once.
            sync();
	    }
		
		@Override
	    public void configDataUpdated () throws RemoteException {
            // Re-reads the cached notification switch so notifyUser sees a changed setting.
            dbMgr.refresh();
	    }
		
		@Override
		public TweetSearchResult getTweetSearchResult()
				throws RemoteException {
			synchronized(latestSearchResultLock) {
				return latestSearchResult;
			}
		}
		
	};

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Other intent actions get null, so such a bind yields no interface.
		if (ILiveUpdateService.class.getName().equals(intent.getAction())) {
			Log.d(TAG, "Bound by intent " + intent);
			return mBinder;
		} else {
			return null;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "Service creating");

		
		// Worker thread for sync; its looper is quit in onDestroy.
		HandlerThread worker = new HandlerThread(TAG);
		worker.start();
		handler = new Handler(worker.getLooper());
		dbMgr = new DbUtility(this);
		Log.d(TAG, "Current Version : " + dbMgr.getVersion());

		// The private directory is where UpdateManager works; the primary URL is read once here,
		// so a later change needs a new service instance.
		mDestDir = getApplicationContext().getDir("dnfiles", Context.MODE_PRIVATE).getPath();
		mPrimaryURL = dbMgr.getConf("dnfilelink");
		// Only logs: the timer below is still scheduled and each run checks the switches itself.
		if(!dbMgr.isServiceEnabled()) {
			Log.d(TAG, "Tournament is over. No need to start the service");
		}

	    mTimer = new Timer(TAG);
	    // First run after 1 s, then every REFRESH_INTERVAL_INSEC seconds, 60 unless an earlier
	    // selfAdjust in this process changed it.
	    mTimer.schedule(updateTask, 1000L, REFRESH_INTERVAL_INSEC * 1000L);

	    mNotiMgr=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "Service destroying");
		// Cancelling stops further timer runs; quitting the looper drops sync runnables not yet
		// started.
		mTimer.cancel();
		mTimer = null;
		handler.getLooper().quit();
	}
	
	/**
	 * Timer to do stuff in regular interval....
	 */
	private TimerTask updateTask = new TimerTask() {
		@Override
		public void run() {
			Log.fi(TAG, ">> Timer Task in run() >> "
					+ "listeners: [" + mListeners.size() + "] (" + Calendar.getInstance().getTime() + ")");
			// Live score related
			
			if("1".equals(dbMgr.getConf(DbUtility.LIVESCOREUPDATE)))
				updateScore();
			else
				Log.fi(TAG, "Live score service is disabled...");
			
			// Tweet related
			if("1".equals(dbMgr.getConf(DbUtility.TWEETSERVICE)))
				updateTweets();
			else
				Log.fi(TAG, "Tweet service is disabled...");
		}
	};
	
	/**
	 * A TimerTask runs on one Timer once: each new schedule takes a new one that runs updateTask.
	 */
	private TimerTask newUpdateTask() {
		return new TimerTask() {
			@Override
			public void run() {
				updateTask.run();
			}
		};
	}
	
	private void selfAdjust() {
		// livestate 0 stops the service, 1 applies sleeptime, 2 applies refreshtime; after 1 or 2
		// it is set to 3 so later calls hit default and leave the timer alone. A missing or
		// non-numeric value throws here and is caught in updateScore.
		int live = Integer.valueOf(dbMgr.getConf("livestate"));
		switch(live) {
			case 0:
				Log.e(TAG, "Tournament is over, stopping service...");
				// Writing 0 to the live score switch makes later runs skip score updates.
				dbMgr.setConf(DbUtility.LIVESCOREUPDATE, "0");
				mTimer.cancel();
				stopSelf();
				break;
			
			case 1:
				Log.e(TAG, "Match is over, increasing refresh time.");
				live = Integer.valueOf(dbMgr.getConf("sleeptime"));
				Log.d(TAG, "Setting refresh time (seconds). Current[" + REFRESH_INTERVAL_INSEC + "] New[" + live + "]");
				REFRESH_INTERVAL_INSEC = live;
				// The Timer is replaced because its period cannot be changed, and a fresh task
				// comes from newUpdateTask because a scheduled task cannot be scheduled again.
				mTimer.cancel();
				mTimer = new Timer(TAG);
			    // The interval is set before scheduling: with sleeptime 600 the next run comes
			    // after 1 s, then every 600 s.
			    mTimer.schedule(newUpdateTask(), 1000L, REFRESH_INTERVAL_INSEC * 1000L);
				dbMgr.setConf("livestate", "3");
				break;
			
			case 2:
				Log.e(TAG, "Match is live, setting proper refresh interval.");
				live = Integer.valueOf(dbMgr.getConf("refreshtime"));
				Log.d(TAG, "Setting refresh time (seconds). Current[" + REFRESH_INTERVAL_INSEC + "] New[" + live + "]");
				mTimer.cancel();
				mTimer = new Timer(TAG);
				// The first delay uses the old interval, assigned only afterwards: old 60 and
				// refreshtime 30 give a first run after 61 s, then every 30 s.
				mTimer.schedule(newUpdateTask(), 1000L+REFRESH_INTERVAL_INSEC * 1000L, live * 1000L);
				REFRESH_INTERVAL_INSEC = live;
				dbMgr.setConf("livestate", "3");
				break;

			default:
				break;
		}
	}
	
	private void notifyUser() {
		Log.d(TAG, "notifyUser()...");
		// Uses the cached switch, so a changed setting needs configDataUpdated first.
		if(!dbMgr.getNotiState()) 
			Log.d(TAG, "Notification disabled");
		else {
			// The body is the getLive HTML rendered by Html.fromHtml; nothing is posted when there
			// are no fixtures today.
			String nContent = dbMgr.getLive();
			if (nContent != null) {				
		        int icon = R.drawable.icon;
		        CharSequence tickerText = "Live Match Update";
		        long when = System.currentTimeMillis();

		        Context context = getApplicationContext();
		        CharSequence contentTitle = "Today's Live Score";
		        CharSequence contentText = Html.fromHtml(nContent);
		                
		        Intent notiIntent = new Intent(); 
		        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notiIntent, 0);
		        
		        Notification noti = new Notification(icon, tickerText, when);
		        noti.defaults |= Notification.DEFAULT_VIBRATE; 
		        noti.flags |= Notification.FLAG_AUTO_CANCEL; 

		        noti.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		        // A fixed ID makes each score notification replace the previous one instead of
		        // stacking.
		        mNotiMgr.notify(NOTI_SCORE_UPDATE_ID, noti);
		        Log.d(TAG,"Sent score update notification");
			}
		}			
	}
	
	
	public void sync() {
		Log.i(TAG, "forcedSync()... listeners: [" + mListeners.size() 
				+ "] (" + Calendar.getInstance().getTime() + ")");
		 // Runs the same checks as updateTask, but on the handler thread, so a forced sync does
		 // not wait for the timer.
		 handler.post(new Runnable(){
			  public void run(){
					Log.fi(TAG, ">> Timer Task in run() >> "
							+ "listeners: [" + mListeners.size() + "] (" + Calendar.getInstance().getTime() + ")");
					// Live score related
					
					if("1".equals(dbMgr.getConf(DbUtility.LIVESCOREUPDATE)))
						updateScore();
					else
						Log.fi(TAG, "Live score service is disabled...");
					
					// Tweet related
					if("1".equals(dbMgr.getConf(DbUtility.TWEETSERVICE)))
						updateTweets();
					else
						Log.fi(TAG, "Tweet service is disabled...");
			  }
		      });
		}

	
	
	/**
	 * Checks if network connections are available. This is
	 * used to disable searches if network is not available.
	 * 
	 * @return true if connected.
	 */
	public boolean isConnected() {
		// Wi-Fi is checked first, then mobile; any exception while checking is treated as not
		// connected.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {
					return true;
			}
			if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) {
					return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Invoked to fetch new score data and apply it to the DB.
	 */
	private void updateScore() {
		boolean notify = false;
		try {
			UpdateManager mgr = new UpdateManager(mDestDir);

			// Asks for updates newer than the stored version; a message of "Update not required"
			// thrown from here is handled as normal in the catch below.
			IResultQuery newSearchResult = mgr.checkUpdate(mPrimaryURL, dbMgr.getVersion());

			Log.d(TAG, "Retrieved " + newSearchResult.getQueries().size() + " queries");
			// The result is published before it is applied, so clients may read queries not yet
			// written to the database.
			synchronized(mLatestResultLock) {
				mLatestResult = newSearchResult;
			}
			/*
			 * Dont notify listener if there is no update.
			 */
			
			if(newSearchResult.getQueries().size() != 0) {
				// Locking dbMgr keeps the batch, the version bump and selfAdjust together as one
				// step against other code locking it.
				synchronized (dbMgr) {
					// Non-zero only when every query succeeded; after a partial failure the
					// version is not advanced, so the next check asks from the old version again.
					if(dbMgr.execute(mLatestResult) != 0) {
						Log.d(TAG, "Need to notify listeners...");
						notify = true;
						notifyUser();
						dbMgr.setVersion(newSearchResult.getVersion());
						// livestate is applied only after a successful update, so timer changes
						// wait for the next update to arrive.
						selfAdjust();
					}
				}
			}
			
			if (notify) {
				synchronized (mListeners) {
					// Callbacks run while holding the list lock; a RemoteException from one
					// listener is logged and the rest are still called.
					for (final ListenerIdentity listener : mListeners) {
						try {
							listener.listener.handleLiveUpdated();
						} catch (RemoteException e) {
							Log.w(TAG, "Failed to notify listener " + listener);
							e.printStackTrace();
						}
					}
				}
			}
			
		} catch (Throwable t) {
			// The "Update not required" message counts as the normal up-to-date outcome; any other
			// failure prints its stack trace.
			String reason = t.getMessage();
			if(reason !=null && reason.equals("Update not required")) 
				Log.d(TAG, "Upto date, no update required...");
			else
				t.printStackTrace();
		}
	}
	
	
	
	private void updateTweets () {
		// Only tweets are skipped offline; updateScore does no connectivity check.
		if (!isConnected()) {
			Log.d(TAG, "No network, tweet search skipped");
			return;
		}
		try {
			TweetSearcher searcher = new TweetSearcher();
			TweetSearchResult newSearchResult = searcher.search();
			Log.d(TAG, "Retrieved " + newSearchResult.getTweets().size() + " tweets");
			synchronized(latestSearchResultLock) {
				latestSearchResult = newSearchResult;
			}
			/*
			 * Notify listeners.
			 */
            synchronized (mListeners) {
                // Every listener is called after each successful search, even when the tweets are
                // unchanged.
                for (final ListenerIdentity l : mListeners) {
                    try {
                        l.listener.handleTweetsUpdated();
                    } catch (RemoteException e) {
                        Log.w(TAG, "Failed to notify listener " + l.listener);
                        e.printStackTrace();
                    }
                }
            }
		} catch (Throwable t) {
			Log.e(TAG, "Failed to retrieve the twitter results");
			t.printStackTrace();
		}
	}
	
}
