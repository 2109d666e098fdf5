/*
 * Lets page JavaScript start, toggle, pause and stop a talk session, and read the session state as
 * a small number. All work goes through the TalkStarter taken from the application object, which
 * is read through the shared talk field. The constructor casts the application context to
 * BriteraApplication, so the app's Application class must be that type.
 */
package app.bridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import app.talk.TalkState;
import app.talk.TalkStarter;
import app.talk.TalkThread;

import com.britera.android.core.BriteraApplication;

public class TalkiBridge
{
	public TalkStarter controller;
	public Activity activity;
	
	public TalkiBridge(Activity activity) {
		super();
		this.activity = activity;
		controller = ((BriteraApplication) activity.getApplicationContext()).appServices;
	}
	
	@JavascriptInterface
	public boolean startTalki(final String userId, final String deviceId, final String server, final short port, final boolean useSsl) {
		controller.startTalk(activity, userId, deviceId, server, port, useSsl);
		return true;
	}
	
	@JavascriptInterface
	public boolean switchTalki(final String userId, final String deviceId, final String server, final short port, final boolean useSsl) {
		TalkThread talk = controller.talk;
		// Stops only a live session, meaning connected and not paused; a missing, disconnected or
		// paused session is started instead.
		if (talk != null && talk.connected && !talk.paused) {
			controller.stopTalk();
		}
		else {
			controller.startTalk(activity, userId, deviceId, server, port, useSsl);
		}
		return true;
	}
	
	@JavascriptInterface
	public boolean pauseTalki() {
		// Uses the same stopTalk call that switchTalki uses to turn a live session off.
		controller.stopTalk();
		return true;
	}
	
	@JavascriptInterface
	public boolean stopTalki() {
		TalkThread talk = controller.talk;
		// Only stops recording on an existing thread and leaves the session otherwise alone; with
		// no thread it does nothing.
		if (talk != null)
			talk.stopRecording();
		return true;
	}
	
	@JavascriptInterface
	public char getTalkiState() {
		TalkThread talk = controller.talk;
		// Example: connected, not paused, remoteConnected false gives WAIT_REMOTE, returned as
		// char code 2. This is a numeric code, not a printable character.
		TalkState state = talk != null && talk.connected
				? talk.paused ? TalkState.PAUSE : talk.remoteConnected ? TalkState.REMOTE_CONNECTED : TalkState.WAIT_REMOTE
				: TalkState.NOT_CONNECTED;
		switch (state) {
			case PAUSE: return 1;
			case WAIT_REMOTE: return 2;
			case REMOTE_CONNECTED: return 3;
		}
		// NOT_CONNECTED has no case above, so it falls through to 0.
		return 0;
	}
}
