/*
 * Groups the app's event types as static nested subclasses of one OttoEvent base, so every event
 * shares a common type. Classes with no fields are signals whose meaning comes from their type
 * alone. The rest carry values set once in the constructor and read back through getters, with no
 * setters. AudioPlayerServiceEvent holds a shared snapshot of player state, and two concrete
 * events extend it: one with the snapshot alone and one that adds the current program, episode and
 * live stream.
 */
package org.dalneto.android.events;

import org.dalneto.android.models.Episode;
import org.dalneto.android.models.LiveStream;
import org.dalneto.android.models.Program;
import org.dalneto.android.models.ScheduledProgram;

public class OttoEvent {
	public static class PlayPauseEvent extends OttoEvent {}
	/**
	 * Carries a single flag set at construction, so one class can signal either state.
	 */
	public static class ServiceDisconnectedEvent extends OttoEvent {
		private boolean isServiceDisconnected;
		
		public ServiceDisconnectedEvent(boolean isServiceDisconnected) {
			this.isServiceDisconnected = isServiceDisconnected;
		}
		
		public boolean isServiceDisconnected() {
			return isServiceDisconnected;
		}
	}
	public static class StopPlaybackEvent extends OttoEvent {}
	public static class StopTimerEvent extends OttoEvent {}
	public static class UpdateLiveStreamsEvent extends OttoEvent {}
	public static class CancelNotificationEvent extends OttoEvent {}
	public static class StreamingErrorEvent extends OttoEvent {}
	public static class NetworkStateChangeEvent extends OttoEvent {}

 	/**
 	 * Carries a countdown length in seconds and whether the countdown should begin at once.
 	 */
 	public static class StartTimerEvent extends OttoEvent {
		private int secs;
		private boolean startImmediately;
		
		public StartTimerEvent(final int secs, final boolean startImmediately) {
			this.secs =  secs;
			this.startImmediately = startImmediately;
		}
		
		public int getSecs() {
			return secs;
		}
		
		public boolean shouldStartImmediately() {
			return startImmediately;
		}
	}
	
	/**
	 * Reports the timer's running flag together with the seconds left.
	 */
	public static class TimerStatusEvent extends OttoEvent {
		private boolean timerRunning;
		private int timerCountdownSecs;
		
		public TimerStatusEvent(boolean timerRunning, int timerCountdownSecs) {
			this.timerRunning = timerRunning;
			this.timerCountdownSecs = timerCountdownSecs;
		}

		/**
		 * Requires both the flag and a positive countdown. For example, (true, 30) gives true,
		 * while (true, 0) or (false, 30) gives false, so a timer that has reached zero never reads
		 * as running.
		 */
		public boolean isTimerRunning() {
			return this.timerRunning && this.timerCountdownSecs > 0;
		}
		
		public int getTimerCountdownSecs() {
			return timerCountdownSecs;
		}
	}

	/**
	 * Wraps the Program passed in, which may be null since the constructor does not check it.
	 */
	public static class UpdateProgramEvent extends OttoEvent {
		private Program currentProgram;
		
		public UpdateProgramEvent(final Program currentProgram) {
			this.currentProgram = currentProgram;
		}
		
		public Program getCurrentProgram() {
			return currentProgram;
		}
	}
	
	/**
	 * A true value means move ahead; false means the opposite direction.
	 */
	public static class MoveAheadInTrackEvent extends OttoEvent {
		private boolean moveAhead;
		
		public MoveAheadInTrackEvent(final boolean moveAhead) {
			this.moveAhead = moveAhead;
		}
		
		public boolean isMoveAhead() {
			return moveAhead;
		}
	}
	
	/**
	 * Cannot be created directly; the two concrete subclasses supply the same seven player-state
	 * values through this constructor. Positions and duration are in milliseconds as ints, and
	 * buffering is a percentage.
	 */
	public static abstract class AudioPlayerServiceEvent extends OttoEvent {
		private final boolean alive;
		private final boolean networkRecoveryActive;
		private final boolean preparing;
		private final boolean playing;
		private final int currentPositionMillis;
		private final int bufferingPct;
		private final int durationMillis;
		
		public AudioPlayerServiceEvent(final boolean alive, 
									   final boolean networkRecoveryActive, 
									   final boolean preparing, 
									   final boolean playing, 
									   final int currentPositionMillis,
									   final int bufferingPct,
									   final int durationMillis) {
			this.alive = alive;
			this.networkRecoveryActive = networkRecoveryActive;
			this.preparing = preparing;
			this.playing = playing;
			this.currentPositionMillis = currentPositionMillis;
			this.bufferingPct = bufferingPct;
			this.durationMillis = durationMillis;
		}
		
		public boolean isAlive() {
			return alive;
		}
		
		public boolean isNetworkRecoveryActive() {
			return networkRecoveryActive;
		}
		
		public boolean isPreparing() {
			return preparing;
		}

		public boolean isPlaying() {
			return playing;
		}

		public int getCurrentPositionMillis() {
			return currentPositionMillis;
		}

		public int getBufferingPct() {
			return bufferingPct;
		}

		public int getDurationMillis() {
			return durationMillis;
		}
	}

	
	/**
	 * Adds nothing to the base class, so handlers can tell a progress tick apart from a full
	 * status report by type alone.
	 */
	public static class UpdateListeningProgressEvent extends AudioPlayerServiceEvent {
		public UpdateListeningProgressEvent(final boolean alive, 
                                            final boolean networkRecoveryActive, 
                                            final boolean preparing, 
                                            final boolean playing, 
                                            final int currentPositionMillis,
                                            final int bufferingPct,
                                            final int durationMillis) {
		    super(alive, networkRecoveryActive, preparing, playing, currentPositionMillis, bufferingPct,
		            durationMillis);
		}	    
	}
	
	/**
	 * Extends the player snapshot with what is playing: a scheduled program, an episode and a live
	 * stream. Any of these may be null, since none is checked.
	 */
	public static class PlaybackStatusEvent extends AudioPlayerServiceEvent {
		private final ScheduledProgram currentScheduledProgram;
		private final Episode currentEpisode;
		private final LiveStream liveStream;
		
		public PlaybackStatusEvent(final boolean alive, 
								   final boolean networkRecoveryActive, 
								   final boolean preparing, 
								   final boolean playing, 
								   final int currentPositionMillis,
								   final int bufferingPercent,
								   final int durationMillis,
								   final ScheduledProgram currentScheduledProgram,
								   final Episode currentEpisode,
			                       final LiveStream liveStream) {
			// The super call must come first, so the shared player state is set before this class
			// stores its own three references.
			super(alive, networkRecoveryActive, preparing, playing, currentPositionMillis, bufferingPercent, durationMillis);
			this.currentScheduledProgram = currentScheduledProgram;
			this.currentEpisode = currentEpisode;
			this.liveStream = liveStream;
		}
		
		public Episode getCurrentEpisode() {
			return currentEpisode;
		}

		public LiveStream getLiveStream() {
			return liveStream;
		}
	}
	
	
	/**
	 * Holds the target position and the starting position as float percentages, plus a flag
	 * telling whether the seek gesture has finished.
	 */
	public static class SeekToPositionEvent extends OttoEvent {
		private final float seekPositionPct;
		private final float initialPct;
		private final boolean isCompleted;
		
		public SeekToPositionEvent(final float seekPositionPct, 
								   final float initialPct, 
								   final boolean isCompleted) {
			this.seekPositionPct = seekPositionPct;
			this.initialPct = initialPct;
			this.isCompleted = isCompleted;
		}
		
		public float getSeekPositionPct() {
			return seekPositionPct;
		}
		
		/**
		 * Returns the value passed as initialPct; the getter name differs from the field name.
		 */
		public float getInitialPositionPct() {
			return initialPct;
		}
		
		public boolean isCompleted() {
			return isCompleted;
		}
	}
}
