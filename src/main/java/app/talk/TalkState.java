/*
 * Names the stages of a talk session's connection, plus a paused state.
 */
package app.talk;

public enum TalkState {
    NOT_CONNECTED,
    WAIT_REMOTE,
    REMOTE_CONNECTED,
    PAUSE
}
