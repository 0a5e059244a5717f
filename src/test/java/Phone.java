import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The MIDlet jar running in MicroEmulator's headless runner, with its record stores in files
 * under user.home, so that a restart finds them. The MIDlet's classes live in the emulator's
 * MIDlet class loader, so they are reached by name.
 */
public class Phone {

	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	public static final String SERVER = "sms://+447700900000";

	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	static {
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public void write(int b) {
				console.write(b);
				synchronized (printed) {
					printed.write(b);
				}
			}
		}, true));
	}

	private MIDlet midlet;

	/**
	 * A phone on its first run: no record stores yet.
	 */
	public static Phone firstRun() throws Exception {
		delete(new File(System.getProperty("user.home"), ".microemulator"));
		Phone phone = new Phone();
		phone.start();
		return phone;
	}

	/**
	 * A first run that has set its nickname and shows the main screen.
	 */
	public static Phone withNickname(String nickname) throws Exception {
		Phone phone = firstRun();
		phone.enter(nickname);
		phone.command("okCommand");
		return phone;
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		f.delete();
	}

	private void start() throws Exception {
		final MIDlet before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] { "--rms", "file", "--resizableDevice", "208", "208", System.getProperty("midlet.jar") });
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				MIDlet now = MIDletBridge.getCurrentMIDlet();
				return now != null && now != before && now.getClass().getName().equals("ComeksSMSGeneric");
			}
		});
		midlet = MIDletBridge.getCurrentMIDlet();
		listening();
	}

	/**
	 * Waits until the screen is shown and the SMS listener has its connection.
	 */
	private void listening() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return current() != null && field(app("smsService"), "inbound") != null;
			}
		});
		flush();
	}

	public void pause() throws Exception {
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !receiving();
			}
		});
	}

	public void resume() throws Exception {
		MIDletBridge.getMIDletAccess(midlet).startApp();
		listening();
	}

	/**
	 * Pauses and ends the MIDlet (its destroyApp saves the state), then starts it again.
	 */
	public void restart() throws Exception {
		close();
		start();
	}

	public void close() throws Exception {
		if (!ended()) {
			MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
			access.pauseApp();
			access.destroyApp(true);
		} else {
			// The MIDlet ended itself; in this JVM its SMS listener would keep the port.
			call(midlet, "pauseApp");
		}
	}

	/**
	 * @return true once the MIDlet has ended
	 */
	public boolean ended() {
		return MIDletBridge.getMIDletContext(midlet) == null;
	}

	public DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	public Displayable current() {
		return display().getCurrent();
	}

	/**
	 * Waits until the events queued so far have been handled, and those that they queued.
	 */
	public void flush() throws Exception {
		for (int round = 0; round < 2 && !ended(); round++) {
			final CountDownLatch done = new CountDownLatch(1);
			display().getDisplay().callSerially(new Runnable() {
				public void run() {
					done.countDown();
				}
			});
			done.await(5, TimeUnit.SECONDS);
		}
	}

	public void press(int... keyCodes) throws Exception {
		for (int i = 0; i < keyCodes.length; i++) {
			display().keyPressed(keyCodes[i]);
			display().keyReleased(keyCodes[i]);
			flush();
		}
	}

	/**
	 * Fires one of AppState's commands on the current screen, as its soft key does.
	 */
	public void command(String name) throws Exception {
		display().commandAction((Command) app(name), current());
		flush();
	}

	/**
	 * Types into the current TextBox, replacing its text.
	 */
	public void enter(String text) {
		((javax.microedition.lcdui.TextBox) current()).setString(text);
	}

	/**
	 * Delivers one SMS and waits until the phone has handled it: until the inbox, the ads or the
	 * avatar have changed (or a second has passed, for an SMS that changes none), the SMS listener
	 * waits for the next one and the screen events are done.
	 */
	public void sms(String kind, String sender, byte[] payload) throws Exception {
		final Object inbox = call(app("inbox"), "size"), ads = call(app("adTexts"), "size"), avatar = app("avatar");
		send(kind, sender, payload);
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return !inbox.equals(Phone.call(app("inbox"), "size")) || !ads.equals(Phone.call(app("adTexts"), "size"))
							|| avatar != app("avatar");
				}
			}, 1000);
		} catch (AssertionError unchanged) {
			// The test checks what stayed.
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return receiving();
			}
		});
		flush();
	}

	/**
	 * @return true while a thread waits in the SMS stand-in's receive
	 */
	private static boolean receiving() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().equals("org.microemu.cldc.sms.Connection") && frame.getMethodName().equals("receive"))
					return true;
		return false;
	}

	/**
	 * Sends one datagram to the phone's SMS port, as the README's shell command does.
	 */
	public void send(String kind, String sender, byte[] payload) throws Exception {
		byte[] head = (kind + " " + sender + " ").getBytes("UTF-8");
		byte[] data = new byte[head.length + payload.length];
		System.arraycopy(head, 0, data, 0, head.length);
		System.arraycopy(payload, 0, data, head.length, payload.length);
		DatagramSocket socket = new DatagramSocket();
		int port = Integer.parseInt((String) app("smsPort"));
		socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
		socket.close();
	}

	public void text(String sender, String text) throws Exception {
		sms("text", sender, text.getBytes("UTF-8"));
	}

	/**
	 * The SMS printed by the SMS stand-in since the last call, each as "address: text".
	 */
	public static List<String> sent() throws Exception {
		String all;
		synchronized (printed) {
			all = printed.toString("UTF-8");
			printed.reset();
		}
		List<String> sms = new ArrayList<String>();
		String[] lines = all.split("\n");
		for (int i = 0; i < lines.length; i++)
			if (lines[i].startsWith("SMS to "))
				sms.add(lines[i].substring("SMS to ".length()));
		return sms;
	}

	/**
	 * A static field of the MIDlet's AppState.
	 */
	public Object app(String name) throws Exception {
		return midlet.getClass().getClassLoader().loadClass("AppState").getField(name).get(null);
	}

	/**
	 * A field of an object of the MIDlet, whatever its access, looked up in its class and
	 * superclasses.
	 */
	public static Object field(Object target, String name) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * Calls a public method of an object of the MIDlet, matched by name and argument count.
	 */
	public static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
				return m.invoke(target, args);
		throw new NoSuchMethodException(name);
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(condition, 10000);
	}

	public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("waited " + millis + " ms in vain");
			Thread.sleep(20);
		}
	}
}
