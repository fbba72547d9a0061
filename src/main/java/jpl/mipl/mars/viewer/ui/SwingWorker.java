package jpl.mipl.mars.viewer.ui;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a worker thread, then finished() on the event
 * dispatch thread once construct() has returned.
 */
public abstract class SwingWorker {


	/** Computes the value; runs on the worker thread. **/
	public abstract Object construct();

	/** Called on the event dispatch thread after construct() has returned. **/
	public void finished() {
	}

	/** Starts the worker thread. **/
	public void start() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					construct();
				} finally {
					// In finally, so finished() still runs on the event thread when construct()
					// throws; construct()'s return value is dropped.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							finished();
						}
					});
				}
			}
		});
		thread.start();
	}
}
