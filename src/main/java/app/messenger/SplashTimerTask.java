/*
 * Runs on the timer thread once the splash delay ends. Without a "_tos_" record store it shows the
 * terms screen; otherwise it goes straight to Midlet.AfterTOS.
 */
package app.messenger;

import java.util.TimerTask;

import unnamed.RecordStoreQueue;
import unnamed.TermsScreen;

final class SplashTimerTask extends TimerTask {

	private final Midlet midlet;

	SplashTimerTask(final Midlet aMidlet) {
		this.midlet = aMidlet;
	}

	@Override
	public final void run() {
		if (!RecordStoreQueue.exists("_tos_")) {
			final TermsScreen termsScreen = new TermsScreen(Midlet.iMidlet);
			Midlet.iDisplay.setCurrent(termsScreen);
		} else {
			midlet.AfterTOS();
		}
	}
}
