package unnamed;

import java.util.TimerTask;

final class PollTask extends TimerTask {

	private final WaitScreen owner;

	private PollTask( WaitScreen owner, byte marker ) {
		this.owner = owner;
	}

	/**
	 * isProgressVisible is checked only while the owner is animating. Once either test fails, the
	 * owner's timer is stopped.
	 */
	public final void run() {
		if ( WaitScreen.isAnimating( owner ) && WaitScreen.getCanvas( owner ).isProgressVisible() ) {
			WaitScreen.getCanvas( owner ).refresh();
		}
		else {
			owner.stopTimer();
		}
	}

	PollTask( WaitScreen owner ) {
		this( owner, ( byte ) 0 );
	}
}
