package com.daltelin.pdt.core;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

/**
 * <p>
 * Utilities used by other plugins to log performance data. This class is used when printing to the
 * performance log has been turned on in {@link OECommonLogPref}.
 * </p>
 * <p>
 * The way to use performance logging is the following:
 * <ul>
 * <li>Turn on performance log (see {@link OECommonLogPref});</li>
 * <li>Perform the activity that needs to be performance tested;</li>
 * <li>Turn off performance logging;</li>
 * <li>Open the error log view.</li>
 * </ul>
 * </p>
 * <p>
 * All the logged strings can be filtered using a regular expression of the following form:
 * "\[PERF-ACTIVITY\]". For a list of all activity codes see {@link Activity}.
 * </p>
 * <p>
 * For example, to filter all logged performance data for Visual Designer, using the console, one
 * would write:<br>
 * <code>grep '\[PERF-vd' .metadata\.log</code>.
 * </p>
 *
 */
public class Stats
{
    /**
     * Whether performance logging is turned on.
     */
    public static final boolean PERF = OECommonLogPref.LOG_PREF;
    /**
     * Registers a shutdown hook only when performance logging is on. Buffered entries reach the
     * plugin log only when persistBuffer runs: after workbench shutdown, or when a caller invokes
     * it.
     */
    static
    {
        if (PERF)
            PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener()
            {
                public void postShutdown(IWorkbench workbench)
                {
                    persistBuffer();
                    // The listener removes itself after flushing, so the buffer is written at most
                    // once by this hook.
                    PlatformUI.getWorkbench().removeWorkbenchListener(this);
                }

                public boolean preShutdown(IWorkbench workbench, boolean forced)
                {
                    // Never vetoes shutdown; the flush happens in postShutdown instead.
                    return true;
                }
            });
    }
    /**
     * Every log call appends here and nothing is removed until persistBuffer, so the list grows
     * for as long as logging is on.
     */
    public static List<IStatus> statusBuffer = new LinkedList<IStatus>();

    public enum Activity
    {
        /**
         * Used by log(String, long); the caller's text becomes the description instead of a fixed
         * one.
         */
        OTHER("", ""),
        LEXING("lexing", "Lexing time."),

        /** Time to build skeletal AST */
        AST_SKEL("astskel", "Skeltal AST Built."),

        /** Time to build full AST */
        AST_FULL("astfull", "Full AST Built."),

        RECON_FULL("recfull", "Building and notifying full AST has finished."),
        RECON_DIET("recdiet", "Building and notifying DIET AST has finished."),
        RECON_SRC_VIEWER_SKEL("recsrcviewerskel",
                "Notifying all the source viewer reconcilation listeners in skeletal case."),
        RECON_SRC_VIEWER_FULL("recsrcviewerfull",
                "Notifying all the source viewer reconcilation listeners in full case."),
        COMPUT_BIND("computbind", "Compute bindings."),
        COMPUT_BIND_FULL("computbindfull", "Compute bindings full."),
        COMPUT_BIND_DIET("computbinddiet", "Compute bindings diet."),
        CA_SMART("casmart", "Computing Content Assist proposals for smart scheme."),
        CA_FULL("cafull", "Computing Content Assist proposals for old scheme."),
        SAVE_CASE("savecase", "Keyword casing on save."),
        SAVE_COMP("savecomp", "Compiling on save."),
        SAVE_FULL("savefull", "Total time for file save."),
        REC_KEY("reckey", "Keyword casing reconcile task."),
        SYN_CHK("synchk", "Check syntax background task."),
        
        /** Keep code view/outline stuff together. */
        OL_MODEL("olmodel", "Time for recalculating outline model."),
        OL_DISP_FULL("oldispfull", "Time for udpating UI including scheduling time."),
        OL_DISP_ACT("oldispact", "Time for udpating UI, actual working time."),
        OL_GETDATA("olgetdata", "Time for getting AST data in outline."),

        CM_INIT("cminit", "Rebuilding of code model."),
        CM_BLD_PRJ("cmbldprj", "Building TOC of project."),
        CM_BLD_LIB("cmbldlib", "Building TOC of a lib."),
        CM_PROPTH("cmpropth", "Updating code model for propath change."),
        //OpenTypeModel
        OTM_PRELD("otmpreld", "OTM preloadType:"),
        
        //Visual Designer
        VD_EARLYAST("vdearlyast", "VisualDesignerLoadDesigner early createAST:"),
        VD_TYPCACHEPRE("vdtypcachpr", "VisualDesignerTypeCache preloading types"),
        
        
        //IPC CodeDom conversions.
        IPCSER("ipcser", "Total time for IPC CodeDOM Msg Serialze"),
        IPCSER_CONV("ipcserconv", "Time for conversion in IPC CodeDOM Msg Serialze"),
        IPCSER_UMRSH("ipcserumrsh", "Time for unmarshalling in IPC CodeDOM Msg Serialze"),
        IPCSER_RSXREAD("ipcserrsxred", "Time for reading RSX bytes in IPC CodeDOM Msg Serialze"),
        IPCSER_RSXFLT("ipcserrsxflt", "Time for filtering RSX bytes in IPC CodeDOM Msg Serialze"),
        IPCSER_ASTSNC("ipcserastsnc", "Time for Getting AST in IPC CodeDOM Msg Serialze"),
        IPCDSER("ipcdser", "Total time for IPC CodeDOM Msg DeSerialze"),
        
        //Visual Designer
        VDFRMLOAD("vdfrmlod", "Total time for VisualDesigner form loading"),
        VDFRMLOAD_AST("vdfrmlodast", "Time for getting AST in VisualDesigner form loading"),
        VDFRMLOAD_CDOM("vdfrmlodcdom", "Time for Creating codedom in VisualDesigner form loading"),
        VDFRMLOAD_EXEC("vdfrmlodexec", "Time for executing codedom in VisualDesigner form loading"),
        
        
        //Preprocessing...
        PP_COMPLETE("ppcomplete", "Total time for preprocessing"),
        PP_SRCANAL("ppsrcanal", "Time for analyzing source tokens"),
        PP_FILESYNC("ppfilesync", "File for syncing editor text to temp-file"),
        PP_COREAPI("ppcoreapi", "Time for callling the core API"),
        PP_DATAANAL("ppdataanal", "Time for analyzing core pp data"),
        PP_SUBST("ppsubst", "Time for pp expansion"),
        PPHL_ANAL("pphlanal", "Time for analyzing inactive highlight regions and positions"),
        PPHL_REP("pphlrep", "Time for the repainting(ui-thread)");
        
        
        /**
         * The code becomes the "[PERF-code]" tag that the grep filter in the class comment
         * matches, so renaming a code breaks existing filters.
         */
        public final String code;
        public final String description;

        Activity(String code, String description)
        {
            this.code = code;
            this.description = description;
        }
    }

    private static final ITextFileBufferManager bufferManager = ITextFileBufferManager.DEFAULT;

    /**
     * Fetched once at class load; every log method checks it for null before recording anything.
     */
    private static final ILog log = OECommonServicesPlugin.getDefault().getLog();

    /**
     * Return the location of this document if it is a file.
     *
     * @param doc
     * @return the path of this document if it is a file or null otherwise.
     */
    public static IPath getLocation(IDocument doc)
    {
        // A null document, or one with no connected file buffer, gives null, and the log line then
        // has no Path section.
        if (doc == null)
            return null;
        ITextFileBuffer fileBuf = bufferManager.getTextFileBuffer(doc);
        if (fileBuf != null)
            return fileBuf.getLocation();
        return null;
    }

    /**
     * No activity, so the time stamp is logged as 0 and no path is attached.
     */
    public static void log(String desciption, long duration)
    {
        if (PERF && log != null)
            log(Activity.OTHER.code, duration, 0, null, desciption);
    }

    public static void log(Activity act, long duration, long timeStamp)
    {
        if (PERF && log != null)
            log(act.code, duration, timeStamp, null, act.description);
    }

    public static void log(Activity act, long duration, long timeStamp, IDocument doc)
    {
        if (PERF && log != null)
            log(act, duration, timeStamp, getLocation(doc));
    }

    public static void log(Activity act, long duration, long timeStamp, IPath path)
    {
        if (PERF && log != null)
            log(act.code, duration, timeStamp, path, act.description);
    }

    /**
     * val is appended to the description with no separator, e.g. "OTM preloadType:" + "Foo" gives
     * "OTM preloadType:Foo".
     */
    public static void log(Activity act, long duration, long timeStamp, String val)
    {
        if (PERF && log != null)
            log(act.code, duration, timeStamp, null, act.description + val);
    }

    /**
     * Central formatter that every other overload calls. Null path or description drops that
     * section from the line.
     */
    public static void log(String code, long duration, long timeStamp, IPath path, String description)
    {
        if (PERF && log != null)
        {
            StringBuilder buffer = new StringBuilder();
            buffer.append("[PERF-");
            buffer.append(code);
            buffer.append("]");
            buffer.append(" \t\t");
            buffer.append("Duration:");
            // Integer division by 1000, e.g. 2,500,999 is logged as 2500, and anything below 1000
            // is logged as 0.
            buffer.append(duration / 1000);
            buffer.append(" \t\t");
            buffer.append("TimeStamp:");
            buffer.append(timeStamp);
            buffer.append(" \t\t");
            if (path != null)
            {
                buffer.append("[Path:");
                buffer.append(path);
                buffer.append("] \t\t");
            }
            if (description != null)
            {
                buffer.append("[Description:");
                buffer.append(description);
                buffer.append("] ");
            }
            // The status is only buffered here; nothing reaches the error log until persistBuffer.
            statusBuffer.add(new Status(Status.INFO, "com.daltelin.pdt.core", 0, buffer.toString(), null));
        }
    }

    /**
     * Writes buffered statuses to the plugin log, then empties the buffer. With logging off, it
     * only clears. Any exception is swallowed, and clear() is skipped if the loop throws.
     */
    public static void persistBuffer()
    {
        try
        {
            if (PERF)
            {
                for (IStatus s : statusBuffer)
                {
                    log.log(s);
                }
            }
            statusBuffer.clear();
        }
        catch (Exception e)
        {
            // ignored
        }
    }
}
