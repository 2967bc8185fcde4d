import java.lang.reflect.Method;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.startlevel.BundleStartLevel;
import org.osgi.framework.startlevel.FrameworkStartLevel;

/**
 * Starts the Equinox framework as Eclipse does (EclipseStarter with the bundles of osgi.bundles), makes the
 * SWT display on the main thread and runs it, as the workbench does, while the framework's start-level thread
 * starts com.daltelin.pdt.core (its start level is above the one EclipseStarter reaches); SHOWN ms after that
 * start, the open shells (the activator's message box) are printed and closed and the display ends. Then it
 * prints whether com.daltelin.pdt.core became active, and stops the framework.
 * Exit status 0 if it is active, 1 if not. Run by start.sh.
 */
public class Start {

    /** How long the display runs after the start, in ms: time to read the message box. */
    private static final int SHOWN = 5000;

    public static void main(String[] args) throws Exception {
        BundleContext context = EclipseStarter.startup(args, null);
        Bundle plugin = null, swt = null;
        for (Bundle bundle : context.getBundles()) {
            if ("com.daltelin.pdt.core".equals(bundle.getSymbolicName()))
                plugin = bundle;
            if ("org.eclipse.swt".equals(bundle.getSymbolicName()))
                swt = bundle;
        }
        // the Display of the SWT bundle, the one the activator gets with Display.getDefault()
        Object display = swt.loadClass("org.eclipse.swt.widgets.Display").getMethod("getDefault").invoke(null);
        boolean[] shown = { false };
        Runnable close = () -> {
            shown[0] = true;
            for (Object shell : (Object[]) call(display, "getShells")) {
                if ((Boolean) call(shell, "getVisible")) {
                    System.out.println("message box: " + call(shell, "getText"));
                    call(shell, "close");
                }
            }
        };
        context.getBundle(0).adapt(FrameworkStartLevel.class).setStartLevel(plugin.adapt(BundleStartLevel.class).getStartLevel(),
                event -> call(display, "asyncExec", (Runnable) () -> call(display, "timerExec", SHOWN, close)));
        while (!shown[0]) {
            if (!(Boolean) call(display, "readAndDispatch"))
                call(display, "sleep");
        }
        call(display, "dispose");
        int state = plugin.getState();
        System.out.println("com.daltelin.pdt.core: " + (state == Bundle.ACTIVE ? "active" : "not active"));
        EclipseStarter.shutdown();
        System.exit(state == Bundle.ACTIVE ? 0 : 1);
    }

    /** Calls the public method of that name and argument count (SWT is a bundle, not on this class path). */
    private static Object call(Object target, String name, Object... args) {
        try {
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length)
                    return method.invoke(target, args);
            }
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
