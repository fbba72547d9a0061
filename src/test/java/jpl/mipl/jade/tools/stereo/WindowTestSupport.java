package jpl.mipl.jade.tools.stereo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Helpers for the window tests of the JADE viewers: test images, waiting for
 * windows, finding components, running on the event thread, and stopping a
 * program's System.exit.
 */
public final class WindowTestSupport {

	/**
	 * Every expected size and pixel position in the tests is derived from these three values.
	 */
	public static final int WIDTH = 64, HEIGHT = 48, SHIFT = 4;

	private WindowTestSupport() {
	}

	/**
	 * A 12-bit scene (as camera images hold it, in 16-bit samples): dark
	 * ground (640), a bright disc (4080) and a gray box (2048), moved left by
	 * shift pixels.
	 */
	public static BufferedImage scene(int shift) {
		// A 16-bit gray model: the 12-bit values, at most 4080, fit in its signed short samples.
		ComponentColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), false, false,
				Transparency.OPAQUE, DataBuffer.TYPE_SHORT);
		WritableRaster r = cm.createCompatibleWritableRaster(WIDTH, HEIGHT);
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				int sx = x + shift, v = 640;
				if ((sx - 20) * (sx - 20) + (y - 18) * (y - 18) <= 100)
					v = 4080;
				else if (sx >= 38 && sx < 54 && y >= 20 && y < 32)
					v = 2048;
				r.setSample(x, y, 0, v);
			}
		}
		return new BufferedImage(cm, r, false, null);
	}

	/** Writes a VICAR image of the scene. */
	public static File writeVicar(File dir, String name, int shift) throws IOException {
		File f = new File(dir, name);
		// ImageIO.write returns false when no "vicar" writer is registered; that is turned into an
		// error here.
		if (!ImageIO.write(scene(shift), "vicar", f))
			throw new IOException("no VICAR writer");
		return f;
	}

	/**
	 * Writes a 2-band REAL VICAR disparity image: band 0 the right-image line,
	 * band 1 the right-image sample of each left pixel (1-based).
	 */
	public static File writeDisparity(File dir, String name) throws IOException {
		// With alpha on, the gray model has two float bands. The second band carries the right
		// sample, not an opacity.
		ComponentColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false,
				Transparency.TRANSLUCENT, DataBuffer.TYPE_FLOAT);
		WritableRaster r = cm.createCompatibleWritableRaster(WIDTH, HEIGHT);
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				r.setSample(x, y, 0, y + 1);
				// 1-based: x = 20 gives 17. For x < SHIFT the value is 0 or below, outside the
				// right image.
				r.setSample(x, y, 1, x - SHIFT + 1);
			}
		}
		File f = new File(dir, name);
		if (!ImageIO.write(new BufferedImage(cm, r, false, null), "vicar", f))
			throw new IOException("no VICAR writer");
		return f;
	}

	/** Runs on the event thread and returns the result. */
	public static <T> T onEdt(Callable<T> c) throws Exception {
		// invokeAndWait returns nothing, so the result and any exception come back through these
		// references. The exception is rethrown on the caller's thread.
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(c.call());
			} catch (Exception ex) {
				error.set(ex);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	/** Lets the event thread run what is queued (and what that queues). */
	public static void flush() throws Exception {
		// Three empty rounds let work queued by queued work, two levels deep, finish too.
		for (int i = 0; i < 3; i++)
			SwingUtilities.invokeAndWait(() -> { });
	}

	/** Waits (up to 15 s) for a showing window of the type whose title matches. */
	public static <T extends Window> T waitForWindow(Class<T> type, Predicate<T> match) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				// isShowing skips disposed and hidden windows. The predicate runs on the calling
				// thread, not the event thread.
				if (type.isInstance(w) && w.isShowing() && match.test(type.cast(w)))
					return type.cast(w);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no window " + type.getSimpleName() + " showed up");
	}

	/** Waits (up to 15 s) until the condition holds on the event thread. */
	public static void waitUntil(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// The condition runs on the event thread, the same one that changes the components.
			if (onEdt(cond))
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("condition not met in time");
	}

	/** First component of the type under root (depth first) that matches. */
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match) {
		for (Component c : root.getComponents()) {
			// A parent is tested before its children, and the first match wins.
			if (type.isInstance(c) && match.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Container) {
				T t = find((Container) c, type, match);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** First component of the type under root (depth first). */
	public static <T extends Component> T find(Container root, Class<T> type) {
		return find(root, type, t -> true);
	}

	public static AbstractButton button(Container root, String text) {
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** Disposes every window. */
	public static void disposeAll() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/** Thrown instead of exiting the VM while {@link #forbidExit()} is on. */
	public static class ExitTrapped extends SecurityException {
		public final int status;

		ExitTrapped(int status) {
			super("System.exit(" + status + ")");
			this.status = status;
		}
	}

	/**
	 * Turns System.exit into an ExitTrapped exception (until allowExit); skips
	 * the test on a VM that no longer lets a security manager be set.
	 */
	@SuppressWarnings("removal")
	public static void forbidExit() {
		// From Java 18, installing a security manager fails unless java.security.manager=allow, so
		// the test is skipped instead.
		org.junit.Assume.assumeTrue(Runtime.version().feature() < 18
				|| "allow".equals(System.getProperty("java.security.manager")));
		System.setSecurityManager(new SecurityManager() {
			// Empty permission checks let everything but exit through.
			public void checkPermission(Permission perm) {
			}

			public void checkPermission(Permission perm, Object context) {
			}

			public void checkExit(int status) {
				throw new ExitTrapped(status);
			}
		});
	}

	@SuppressWarnings("removal")
	public static void allowExit() {
		// Must run after every test that called forbidExit, or later exits stay trapped.
		System.setSecurityManager(null);
	}
}
