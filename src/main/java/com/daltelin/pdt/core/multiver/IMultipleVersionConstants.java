package com.daltelin.pdt.core.multiver;

/* ********************************************************************************
 * Contains id for actions which are added on views such as
 * on projects, code, problems, debug console etc.
 * ********************************************************************************
 */
public interface IMultipleVersionConstants
{
   /* Enable project selection in code navigation action  */ 
   public static final String ENABLE_PROJECT_SELECTION = "com.daltelin.pdt.text.enableprojectselection";
   
   /* Actions on Server Probes extension point related */
   public static final String QUERY_APPSERVER_SESSION_STATE = "com.daltelin.pdt.server.queryAppserverSessionState";
}
