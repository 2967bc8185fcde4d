/*
 * String identifiers for published events, written as lowercase hyphenated names: file open, close
 * and focus events, project and session startup and shutdown, and server and module publish
 * events.
 */
package com.daltelin.core.runtime;

public interface IPublishedEventConstants
{
    public static final String OPEN = "open-file";
    public static final String CLOSE = "close-file";
    /**
     * Save, compile, run and debug each come as a pair of names, one for before and one for after.
     */
    public static final String BEFORE_SAVE = "before-save";
    public static final String AFTER_SAVE = "after-save";
    public static final String GET_FOCUS = "get-focus";    
    public static final String BEFORE_COMPILE = "before-compile";
    public static final String AFTER_COMPILE = "after-compile";
    public static final String BEFORE_RUN = "before-run";
    public static final String AFTER_RUN = "after-run";
    public static final String BEFORE_DEBUG = "before-debug";
    public static final String AFTER_DEBUG = "after-debug";    
    /**
     * Startup and shutdown names exist at two levels, project and session.
     */
    public static final String PROJECT_START = "project-startup";
    public static final String PROJECT_SHUTDOWN = "project-shutdown";
    public static final String SESSION_START = "session-startup";
    public static final String SESSION_SHUTDOWN = "session-shutdown";
    
    // Server Events
    public static final String SERVER_STARTING = "server-starting";
    /**
     * Server lifecycle names run starting, started, stopping, stopped; the publish names again
     * come as before and after pairs.
     */
    public static final String SERVER_STARTED = "server-started";
    public static final String SERVER_STOPPING = "server-stopping";
    public static final String SERVER_STOPPED = "server-stopped";
    public static final String BEFORE_SERVER_PUBLISH = "before-server-publish";
    public static final String AFTER_SERVER_PUBLISH = "after-server-publish";
    
    // Module Events
    public static final String BEFORE_MODULE_PUBLISH = "before-module-publish";
    public static final String AFTER_MODULE_PUBLISH = "after-module-publish";
}
