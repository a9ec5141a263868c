package zenvizo.scheduler;

/**
 * Class used by QuartzServer to shutdown all quartz schedulers.
 *
 */
class QuartzShutdownHook extends Thread {
	QuartzServer srv;

	QuartzShutdownHook(QuartzServer s) {
		srv=s;
	}

	@Override
	public void run() {
		System.err.println("START QuartzShutdownHook");
		// Runs when the JVM shuts down, once it is registered as a hook.
		srv.stopServer();
	}
}
