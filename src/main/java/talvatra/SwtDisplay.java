package talvatra;

import com.miratra.q.core.log.util.QGlobalExceptionHandler;
import com.miratra.q.core.prop.BooleanProp;

import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TaskBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static holder for the one SWT display and the thread that created it. Every UI call in the
 * program is routed through this class.
 */
public final class SwtDisplay {
	private static Thread swtThread;
	private static final DisplayHolder displayHolder = new DisplayHolder();
	private static DisposeHook disposeHook;
	private static DisplayTools displayTools;
	private static SharedMenus sharedMenus;

	private static final BooleanProp beepOption = new BeepEnableProp();

	@Nullable
	private static Runnable disposeCallback;

	@Nullable
	private static Runnable loopEndAction;

	/**
	 * Call this once. The calling thread becomes the SWT thread, and a second call fails the
	 * assertion because a display is already registered.
	 */
	public static Display createDisplay(@NotNull String swtThreadName) {
		Assertions.check(displayHolder.getDisplay() == null);

		// The properties must be set before the Display is constructed, or they are not applied to
		// it.
		setupPlatformProperties();

		Display.setAppName(swtThreadName);
		final Display display = new Display();
		final Logger log = LoggerFactory.getLogger("gui.swt");
		if (HostPlatform.isDebugMode()) {
			log.info("Used GTK version: " + getGtkVersion());
			log.info("Used GTK theme  : " + getGtkTheme());
		}
		log.info("Using SWT " + SWT.getVersion());

		// Written under the class lock because isSwtThread and isThread synchronize on the same
		// lock, so other threads see the new value.
		synchronized (SwtDisplay.class) {
			swtThread = Thread.currentThread();
		}
		// The display is registered before the hooks and platform tweaks run, so code they call
		// can already find it.
		displayHolder.setDisplay(display);
		disposeHook = new DisposeHook(display);
		display.disposeExec(() -> disposeHook.runDispose());
		// Clears the registered display, runs the dispose callback and releases registered
		// resources.
		display.addListener(SWT.Dispose, e -> onDisplayDispose());

		if (SWT.getPlatform().equals("win32")) {
			WindowsFixes.apply(display);
		}
		ScreenUtils.applyScaling(display, log);
		ScreenUtils.applyThemeColors(display, log);
		sharedMenus = new SharedMenus();

		if (HostPlatform.isGtk()) {
			// Needs the display's class loader to reach the GTK classes, so it runs after the
			// display exists.
			fixGtkButtonLayout(display, log);
		}
		return display;
	}

	@NotNull
	public static String getGtkTheme() {
		return Strings.nullToEmpty(System.getProperty("org.eclipse.swt.internal.gtk.theme"));
	}

	@NotNull
	public static String getGtkVersion() {
		return Strings.nullToEmpty(System.getProperty("org.eclipse.swt.internal.gtk.version"));
	}

	/**
	 * Disposal is queued to the SWT thread. If the display is already disposed when this is
	 * called, the task is dropped with a warning.
	 */
	public static void disposeDisplay() {
		asyncExec(() -> {
			Display display = displayHolder.getDisplay();
			if (display == null) return;
			try {
				display.dispose();
			} catch (Exception e) {
				getSwtLog().error("failed to dispose display", e);
			}
		});
	}

	public static String getSwtVersion() {
		return String.valueOf(SWT.getVersion());
	}

	public static DisposeHook getDisposeHook() {
		return disposeHook;
	}

	public static SharedMenus getSharedMenus() {
		return sharedMenus;
	}

	/**
	 * The stack trace is printed before throwing, so it shows up even if a caller catches the
	 * exception.
	 */
	public static void checkSwtThread() {
		if (isSwtThread()) return;

		final InvalidRangeException e = new InvalidRangeException("SWT thread expected, current thread: " + Thread.currentThread());
		e.printStackTrace();
		throw e;
	}

	public static void checkNotSwtThread() {
		if (!isSwtThread()) return;

		final InvalidRangeException e = new InvalidRangeException("No SWT thread expected");
		e.printStackTrace();
		throw e;
	}

	public static void syncExecIfNotDisposed(@NotNull Runnable runnable, @NotNull Control control) {
		syncExecUnless(runnable, control::isDisposed);
	}

	public static void syncExecUnless(@NotNull Runnable runnable, @NotNull DisposableCheck swtCheck) {
		syncExecSafe(runnable, swtCheck, displayHolder.getDisplay());
	}

	public static void syncExec(@NotNull Runnable runnable) {
		syncExecSafe(runnable, null, displayHolder.getDisplay());
	}

	public static void asyncExecIfNotDisposed(@NotNull Runnable runnable, @NotNull Control control) {
		asyncExecSafe(runnable, control::isDisposed);
	}

	public static void asyncExecUnless(@NotNull Runnable runnable, @NotNull DisposableCheck swtCheck) {
		asyncExecSafe(runnable, swtCheck);
	}

	public static void asyncExec(@NotNull Runnable runnable) {
		asyncExecSafe(runnable, null);
	}

	/**
	 * On the SWT thread the supplier runs inline. Otherwise this blocks until the display has run
	 * it. If the display is disposed, the supplier never runs.
	 */
	@Nullable
	public static Object callSync(@NotNull Supplier supplier) {
		if (isSwtThread()) return supplier.get();

		final SyncResult result = new SyncResult(supplier::get);
		syncExec(result);
		return result.getResult();
	}

	/**
	 * On the SWT thread the check is not consulted and the supplier always runs. Off it, a check
	 * reporting disposed skips the supplier.
	 */
	@Nullable
	public static Object callSyncUnless(@NotNull Supplier supplier, @Nullable DisposableCheck swtCheck) {
		if (isSwtThread()) return supplier.get();
		final SyncResult result = new SyncResult(supplier);

		if (swtCheck != null) {
			syncExecUnless(result, swtCheck);
		} else {
			syncExec(result);
		}
		return result.getResult();
	}

	/**
	 * SWT thread only. Without a registered display the runnable is dropped and only logged.
	 */
	public static void timerExec(int millis, @NotNull final Runnable runnable) {
		checkSwtThread();
		final Display display = displayHolder.getDisplay();
		if (display == null) {
			getSwtLog().info("runnable ignored - timer");
			return;
		}
		display.timerExec(millis, runnable);
	}

	/**
	 * Tells if the current thread is the SWT (UI) thread.
	 *
	 * @return <code>true</code> if the current thread is the UI thread, otherwise <code>false</code>
	 */
	public static synchronized boolean isSwtThread() {
		return isThread(Thread.currentThread());
	}

	/**
	 * Tells if the the given thread is the SWT (UI) thread.
	 *
	 * @return <code>true</code> if the given thread is the SWT thread, otherwise <code>false</code>
	 */
	public static synchronized boolean isThread(Thread thread) {
		// False until createDisplay has run.
		return swtThread != null && (swtThread == thread);
	}

	public static void runEventLoop() {
		final Display display = displayHolder.getDisplay();
		if (display == null) return;

		// Any Throwable from a dispatched event goes to the global handler, so one failing event
		// does not end the loop.
		while (!display.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (final Throwable e) {
				QGlobalExceptionHandler.handle(e);
			}
		}
		// Runs on this thread only after the display is disposed. The field is read once.
		final Runnable loopEndAction = SwtDisplay.loopEndAction;
		if (loopEndAction != null) {
			loopEndAction.run();
		}
	}

	public static void beep() {
		checkSwtThread();
		if (!beepOption.getValue()) return;

		final Display display = displayHolder.getDisplay();
		if (display == null) return;

		display.beep();
	}

	public static void addTask(@NotNull Task task) {
		checkSwtThread();
		getDisplayTools().add(task);
	}

	/**
	 * Created on first use. This requires a registered display, otherwise the assertion fails.
	 */
	public static DisplayTools getDisplayTools() {
		if (displayTools == null) {
			displayTools = new DisplayTools(Assertions.notNull(displayHolder.getDisplay()));
		}
		return displayTools;
	}

	/**
	 * Calculates a blended color by interpolating between two RGB colors.
	 * <p>
	 * The blending factor determines the weight of the second color (b)
	 * relative to the first (a).
	 * </p>
	 *
	 * @param a the base color.
	 * @param b the target color to be blended with the base color.
	 * @param t the blending factor, where 0.0 results in color a, and 1.0 results in color b.
	 *          Values outside the range [0.0, 1.0] are clamped to ensure valid results.
	 * @return a new {@link RGB} object representing the blended color.
	 */
	public static RGB blendColors(Color a, Color b, double t) {
		// Example: a red 200, b red 100, t 0.25 gives 200*0.75 + 100*0.25 = 175. Channels are
		// clamped after rounding to stay in 0..255.
		t = Math.clamp(t, 0.0, 1.0);
		final int red = Math.clamp(ColorMath.round(a.getRed() * (1.0 - t) + b.getRed() * t), 0, 255);
		final int green = Math.clamp(ColorMath.round(a.getGreen() * (1.0 - t) + b.getGreen() * t), 0, 255);
		final int blue = Math.clamp(ColorMath.round(a.getBlue() * (1.0 - t) + b.getBlue() * t), 0, 255);
		return new RGB(red, green, blue);
	}

	/**
	 * Adjusts the HSB (Hue, Saturation, Brightness) values of a color.
	 * <p>
	 * This method modifies the saturation and brightness of the provided color
	 * by multiplying them with the given factors. The resulting values are clamped
	 * to the range [0.0, 1.0] to avoid invalid values.
	 * </p>
	 *
	 * @param color the {@link RGB} color to be adjusted.
	 * @param s     the factor to adjust the saturation. Must be greater than or equal to 0.
	 * @param b     the factor to adjust the brightness. Must be greater than or equal to 0.
	 * @return a new {@link RGB} object with the adjusted color.
	 */
	public static RGB adjustHsb(RGB color, double s, double b) {
		// Hue is kept. Saturation and brightness are scaled, then clamped. Example: brightness 0.6
		// with b 2.0 gives 1.2, which clamps to 1.0. A negative factor clamps to 0.
		float[] hsb = color.getHSB();
		return new RGB(
				hsb[0],
				Math.clamp((float) (hsb[1] * s), 0.0F, 1.0F),
				Math.clamp((float) (hsb[2] * b), 0.0F, 1.0F));
	}

	/**
	 * Adjusts the HSB (Hue, Saturation, Brightness) values of a color.
	 *
	 * @param color the {@link Color} color to be adjusted.
	 * @param s     the factor to adjust the saturation. Must be greater than or equal to 0.
	 * @param b     the factor to adjust the brightness. Must be greater than or equal to 0.
	 * @return a new {@link RGB} object with the adjusted color.
	 */
	public static RGB adjustColorHsb(Color color, double s, double b) {
		return adjustHsb(color.getRGB(), s, b);
	}

	@Nullable
	public static TaskBar getSystemTaskBar() {
		final Display display = displayHolder.getDisplay();
		if (display == null) return null;
		try {
			return display.getSystemTaskBar();
		} catch (SWTError e) {
			// Only a lack of handles is swallowed and yields null. Any other SWTError propagates.
			if (e.code == SWT.ERROR_NO_HANDLES) {
				getSwtLog().warn("Could not get system taskbar - ignored", e);
				return null;
			}
			throw e;
		}
	}

	@Nullable
	public static Cursor getSystemCursor(int id) {
		checkSwtThread();
		final Display display = displayHolder.getDisplay();
		return display != null ? display.getSystemCursor(id) : null;
	}

	public static void copyToClipboard(@NotNull String text) {
		checkSwtThread();
		copyText(text, null);
	}

	public static void setDisposeCallback(@NotNull Runnable disposeCallback) {
		checkSwtThread();
		SwtDisplay.disposeCallback = disposeCallback;
	}

	public static void setLoopEndAction(@NotNull Runnable loopEndAction) {
		checkSwtThread();
		SwtDisplay.loopEndAction = loopEndAction;
	}

	/**
	 * Windows only. A 1x1 visible shell whose listener also releases all registered resources, so
	 * releaseAll may run here and again in onDisplayDispose.
	 */
	public static void createHelperShell() {
		checkSwtThread();

		if (!HostPlatform.isWindows()) return;
		final Display display = displayHolder.getDisplay();
		if (display == null) return;
		final Shell shell = new Shell(display, SWT.NONE);

		shell.setSize(1, 1);
		shell.setVisible(true);

		shell.addListener(SWT.Dispose, e -> {
			LoggerFactory.getLogger("swt").info("disposing helper shell");
			disposeResources();
			LoggerFactory.getLogger("swt").info("disposed helper shell");
		});
	}

	private static void copyText(@NotNull String text, @Nullable String html) {
		// Empty text leaves the clipboard unchanged.
		if (text.isEmpty()) return;
		final Display display = displayHolder.getDisplay();
		if (display == null) return;

		// On Windows, \n is converted to the line separator unless the text already contains the line separator.
		if (HostPlatform.isWindows() && !text.contains(DebugOptions.lineSeparator)) {
			text = Strings.replace(text, "\n", DebugOptions.lineSeparator);
		}

		final Clipboard clipboard = new Clipboard(display);
		try {
			// Plain text is always offered first. HTML is added only when it is non-empty.
			final boolean hasHtml = html != null && !html.isEmpty();
			Object[] data;
			Transfer[] dataTypes;
			if (hasHtml) {
				data = new Object[]{text, html};
				dataTypes = new Transfer[]{TextTransfer.getInstance(), HTMLTransfer.getInstance()};
			} else {
				data = new Object[]{text};
				dataTypes = new Transfer[]{TextTransfer.getInstance()};
			}
			clipboard.setContents(data, dataTypes);
		} catch (SWTError e) {
			LoggerFactory.getLogger("q.clipboard").error("Could not copy to clipboard", e);
			display.beep();
		} finally {
			clipboard.dispose();
		}
	}

	private static void onDisplayDispose() {
		LoggerFactory.getLogger("swt").info("got display's dispose event");
		// Cleared first, so lookups made by the callback or the resource release see no display.
		displayHolder.setDisplay(null);

		if (disposeCallback != null) {
			disposeCallback.run();
		}
		disposeResources();
	}

	private static void disposeResources() {
		ResourceRegistry.releaseAll();
	}

	private static void asyncExecSafe(@NotNull Runnable runnable, @Nullable DisposableCheck swtCheck) {
		final Display display = displayHolder.getDisplay();

		// Disposal is checked when the runnable is queued. swtCheck is evaluated later, on the SWT
		// thread, just before it runs.
		if (isDisplayDisposed(display)) {
			getSwtLog().warn("runnable ignored - later");
			return;
		}
		// Created on the calling thread, so its stack trace shows who queued the runnable. A
		// failure of the runnable becomes its cause.
		InvalidRangeException invalidRangeException = new InvalidRangeException();

		display.asyncExec(() -> {
			try {
				if (swtCheck != null && swtCheck.isDisposed()) return;
				runnable.run();
			} catch (Exception e) {
				invalidRangeException.initCause(e);
				throw invalidRangeException;
			}
		});
	}

	private static void syncExecSafe(@NotNull Runnable runnable, @Nullable DisposableCheck swtCheck, @Nullable Display display) {
		// On the SWT thread the runnable runs inline, and its exceptions propagate unwrapped.
		if (isSwtThread()) {
			if (swtCheck == null || !swtCheck.isDisposed()) {
				runnable.run();
			}
		} else {
			if (isDisplayDisposed(display)) {
				getSwtLog().warn("runnable ignored - thread");
			} else {
				// Captures the caller's stack. An exception from the runnable is attached as its
				// cause.
				InvalidRangeException invalidRangeException = new InvalidRangeException();

				display.syncExec(() -> {
					if ((swtCheck == null || !swtCheck.isDisposed())) {
						try {
							runnable.run();
						} catch (Exception e) {
							invalidRangeException.initCause(e);
							throw invalidRangeException;
						}
					}
				});
			}
		}
	}

	private static Logger getSwtLog() {
		return LoggerFactory.getLogger("q.swt");
	}

	private static boolean isDisplayDisposed(@Nullable Display display) {
		return display == null || display.isDisposed();
	}

	/**
	 * Each property is set only when not already configured, so values given at startup take
	 * precedence.
	 */
	private static void setupPlatformProperties() {
		if (HostPlatform.isLinux()) {
			if (DebugOptions.getProperty("org.eclipse.swt.display.useSystemTheme") == null) {
				System.getProperties().put("org.eclipse.swt.display.useSystemTheme", "true");
			}
		}
		if (!ScreenUtils.autoScale) {
			System.getProperties().putIfAbsent("swt.autoScale", "false");
		}
		System.getProperties().putIfAbsent("org.eclipse.swt.internal.activateShellOnForceFocus", "false");
		if (HostPlatform.isMac()) {
			System.getProperties().putIfAbsent("org.eclipse.swt.internal.cocoa.useNativeItemHeight", "false");
		}
		if (HostPlatform.isWindows()) {
			System.getProperties().putIfAbsent("org.eclipse.swt.internal.win32.menu.customSelectionImage", "0");
		}
	}

	private static void fixGtkButtonLayout(Display display, Logger log) {
		try {
			// Reached through reflection into SWT's GTK classes. Strings get a trailing NUL byte
			// for the native call.
			Class<?> gtkClass = display.getClass().getClassLoader().loadClass("org.eclipse.swt.internal.gtk.GTK");
			long settings = (long) gtkClass.getDeclaredMethod("gtk_settings_get_default").invoke(null);
			byte[] key = ("gtk-decoration-layout" + '\0').getBytes(StandardCharsets.UTF_8);
			byte[] value = ("menu:minimize,maximize,close" + '\0').getBytes(StandardCharsets.UTF_8);
			Class<?> osClass = display.getClass().getClassLoader().loadClass("org.eclipse.swt.internal.gtk.OS");
			osClass.getDeclaredMethod("g_object_set", long.class, byte[].class, byte[].class, long.class)
					.invoke(null, settings, key, value, 0);
		} catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException |
						 IllegalAccessException | ClassCastException e) {
			// Failure only logs. The GTK decoration layout is left as it was.
			log.error("Failed to fix min/max buttons");
		}
	}
}
