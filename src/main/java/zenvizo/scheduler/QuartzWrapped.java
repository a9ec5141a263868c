/*
 * Lets the service wrapper start a QuartzServer: main hands this listener to WrapperManager, whose
 * start call reads the XML config named by the first argument, converts it to a QuartzServerConfig
 * and builds the server from it.
 */
package zenvizo.scheduler;

import zenvizo.convert.XMLJava;
import zenvizo.util.FileContent;

import org.tanukisoftware.wrapper.WrapperListener;
import org.tanukisoftware.wrapper.WrapperManager;

/**
 * QuartzWrapped allow wrapper to manage quartz server without console.
 *
 */
public class QuartzWrapped implements WrapperListener {
    String[] args;

    QuartzWrapped(String[] argv) {
		args=argv;
	}

    void startup() throws Exception {
		// args holds the arguments given to main, so an empty array throws here and start returns
		// -1.
		byte[] buff=FileContent.getContent(args[0]);
		XMLJava xml2java=new XMLJava();
		QuartzServerConfig cfg=(QuartzServerConfig)xml2java.convert(buff,new QuartzServerConfig());
		new QuartzServer(cfg);
	}

    public static void main(String[] argv) {
		WrapperManager.start(new QuartzWrapped(argv), argv);
	}

    /**
     * Each event is only printed; none stops the server here.
     */
    public void controlEvent(int event) {
		System.err.println("controlEvent("+event+")");
        switch(event) {
            case WrapperManager.WRAPPER_CTRL_C_EVENT :
                System.out.println("\t WRAPPER_CTRL_C_EVENT");
                break;
            case WrapperManager.WRAPPER_CTRL_CLOSE_EVENT :
                System.out.println("\t WRAPPER_CTRL_CLOSE_EVENT");
                break;
            case WrapperManager.WRAPPER_CTRL_LOGOFF_EVENT :
                System.out.println("\t WRAPPER_CTRL_LOGOFF_EVENT");
                break;
            case WrapperManager.WRAPPER_CTRL_SHUTDOWN_EVENT :
                System.out.println("\t WRAPPER_CTRL_SHUTDOWN_EVENT");
                break;
            default : break;
        }
    }

    public Integer start(String[] argv) {
		System.err.println("start()");
		try {
			startup();
		} catch (Throwable th) {
			th.printStackTrace();
			return new Integer(-1);
		}

        return null;
    }

    /**
     * Only logs and hands back the exit code it was given.
     */
    public int stop(int exitCode) {
		System.err.println("stop("+exitCode+")");
        return exitCode;
    }
}
