/*
 * Timer tick for a loading indicator: while animating, it cycles the frame index through 0, 1 and
 * 2. Otherwise it moves the scroll offset toward the progress and stops the indicator once
 * progress exceeds 100.
 */
package unnamed;

import java.util.TimerTask;

final class SpinnerTask extends TimerTask {
	private final LoadingIndicator controller;

	SpinnerTask(LoadingIndicator controller) {
		this.controller = controller;
	}

	public final void run() {
		if (LoadingIndicator.isAnimating(controller)) {
			LoadingIndicator.setFrameIndex(controller, LoadingIndicator
					.nextTickCount(controller)
					% 3);
		} else {
			if (LoadingIndicator.getScrollOffset(controller) < LoadingIndicator
					.getProgress(controller)) {
				// Steps of 10 can overshoot, for example an offset of 95 with progress at 100
				// becomes 105.
				LoadingIndicator.advanceScrollOffset(controller, 10);
			}
			if (LoadingIndicator.getProgress(controller) > 100) {
				controller.stop();
			}
		}
		if (controller.running) {
			LoadingIndicator.getListener(controller).refresh();
		}
	}
}
