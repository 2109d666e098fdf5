/*
 * Starts and pauses a voice stream to a server behind a RECORD_AUDIO permission request. startTalk
 * gives the request an action whose execute either resumes the current TalkThread for the same
 * user or stops a thread held for another user and builds a new one. The new thread gets an 8000
 * Hz 16-bit recorder, echo cancellation when available, and a Handler for its idle timer. stopTalk
 * only pauses, keeping the thread and its socket.
 */
package app.talk;

import android.Manifest;
import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Handler;

import app.download.DownloadAction;

import com.britera.android.utils.PermissionHandlerActivity;

/**
 * Holds at most one TalkThread; each thread records with its own recorder, so an old thread that
 * ends releases only its own.
 */
public class TalkStarter {

    public TalkThread talk;

    public boolean stopTalk() {
        if (talk != null) {
            talk.paused = true; // just pause/resume
            if(talk.recorder.getState() == AudioRecord.RECORDSTATE_RECORDING) {
                talk.recorder.stop();
            }
        }
        return true;
    }

    public boolean startTalk(final Activity activity, final String userId, final String deviceId, final String server, final short port, final boolean useSsl) {

        PermissionHandlerActivity.requestPermission(activity, Manifest.permission.RECORD_AUDIO, new DownloadAction() {
            @Override
            public void execute() {
                // reuse the running talk thread for the same user id
                if ((talk != null) && talk.recording && userId.equals(talk.userId)) {
                    talk.startRecording();
                } else {
                    // Stopping a thread for another user releases its recorder before a new one is
                    // built.
                    if((talk != null) && !userId.equals(talk.userId)) {
                        talk.stopRecording();
                    }

                    talk = new TalkThread();
                    talk.host = server;
                    talk.port = port;
                    talk.userId = userId;
                    talk.deviceId = deviceId;
                    talk.useSsl = useSsl;
                    int frequency = 8000;
                    // The buffer is 15 times the platform minimum; e.g. a 640-byte minimum would
                    // give 9600 bytes.
                    int bufSize = AudioRecord.getMinBufferSize(frequency, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
                    talk.recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, frequency, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, bufSize * 15);
                    if (AcousticEchoCanceler.isAvailable()) {
                        AcousticEchoCanceler echoCanceler = AcousticEchoCanceler.create(talk.recorder.getAudioSessionId());
                        echoCanceler.setEnabled(true);
                    }
                    // The Handler binds to the Looper of the thread running execute, so the idle
                    // stop posted by the talk thread runs there.
                    talk.handler = new Handler();
                    talk.startRecording();
                    // Recording is set before the thread starts, so its send loop, which runs
                    // while recording is true, does not exit at once.
                    talk.start();
                }
            }

            @Override
            public void cancel() {
                if (talk != null) {
                    // On cancel, any existing thread is stopped and its recorder released.
                    talk.stopRecording();
                }
            }
        });
        return true;
    }
}
