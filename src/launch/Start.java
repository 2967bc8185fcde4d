import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Starts the Equinox framework as Eclipse does (EclipseStarter with the bundles of osgi.bundles),
 * prints whether com.daltelin.pdt.core became active, and stops the framework.
 * Exit status 0 if it is active, 1 if not. Run by start.sh.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        BundleContext context = EclipseStarter.startup(args, null);
        int state = 0;
        for (Bundle bundle : context.getBundles()) {
            if ("com.daltelin.pdt.core".equals(bundle.getSymbolicName()))
                state = bundle.getState();
        }
        System.out.println("com.daltelin.pdt.core: " + (state == Bundle.ACTIVE ? "active" : "not active"));
        EclipseStarter.shutdown();
        System.exit(state == Bundle.ACTIVE ? 0 : 1);
    }
}
