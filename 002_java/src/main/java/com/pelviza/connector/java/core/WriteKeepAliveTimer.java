package com.pelviza.connector.java.core;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class defines a write Keep Alive timer. If finishes when a
 * pre-defined time of inactivity has been reached, sending a Keep Alive
 * message to the Cloud.
 */
class WriteKeepAliveTimer {
	
	/* Reference to the EDP handler associated to this timer */
	EDPHandler handler;
	
	/* Timer for send keep alive messages */
	private Timer keepAliveTimer = new Timer();
	
	/* Keep alive task */
	private TimerTask keepAliveTask;
	
	/**
	 * Class constructor. 
	 * 
	 * @param handler EDPHandler of this thread
	 */
	public WriteKeepAliveTimer(EDPHandler handler) {
		this.handler = handler;
	}
	
	/**
	 * Starts a timer event to send a Keep Alive message.
	 */
	public void startTimer() {
		// A cancelled java.util.Timer cannot schedule again, so each start creates a new one, once
		// the one before is cancelled.
		this.stopTimer();
		this.keepAliveTimer = new Timer();
		// Declare the task for refreshing the Keep Alive time
		declareKeepAliveTask();
		
		// IllegalStateException is swallowed; it comes from a cancelled timer or an already
		// scheduled task, and both timer and task are recreated on every start.
		try {
			// The keep-alive time is converted from seconds to milliseconds for both the first
			// delay and the period, e.g. 60 gives 60000 ms.
			this.keepAliveTimer.scheduleAtFixedRate(this.keepAliveTask,
					this.handler.getConnector().getPreferencesManager().getKeepAliveTime()*1000,
					this.handler.getConnector().getPreferencesManager().getKeepAliveTime()*1000);
		} catch (IllegalStateException e) {}
	}
	
	/**
	 * Stops the keep alive timer.
	 */
	public void stopTimer() {
		if (this.keepAliveTask != null)
			this.keepAliveTask.cancel();
		if (this.keepAliveTimer != null)
			this.keepAliveTimer.cancel();
	}
	
	/**
	 * Restarts the current keep alive timer.
	 */
	public void restartTimer() {
		// A cancelled TimerTask cannot be rescheduled, so a restart always cancels both and builds
		// a new timer and task.
		this.stopTimer();
		this.startTimer();
	}
	
	/**
	 * Declares the keep alive task. It sends a Keep Alive message to the 
	 * Cloud if the inactivity period is completed.
	 */
	private void declareKeepAliveTask() {
		this.keepAliveTask = new TimerTask() {
			public void run() {
				handler.getConnector().getLogger().logSystemDebug("Keep alive message sent.");
				byte[] keepAliveMessage = new byte[4];
				keepAliveMessage[1] = 48;
				handler.writeMessage(keepAliveMessage);
			}	
		};
	}
}
