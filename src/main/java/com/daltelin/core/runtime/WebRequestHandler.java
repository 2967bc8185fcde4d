/*
 * Serves one HTTP request that is read from a line reader and answered through a WebResponse
 * writing to the output stream. serviceRequest reads and checks the request line and splits the
 * URI into path and query. It then maps the path through fixed aliases, an Eclipse workspace
 * project, AVM web aliases or default aliases to a file path and a matching ".r" path. If the ".r"
 * file exists, callWebObject writes headers, CGI values, cookies, query and form fields to a
 * ".webin" file, has the AVM run it and sends back the ".webout" file; otherwise a file, a
 * directory listing or a doc.zip entry is sent. Parsed state lives in instance fields that are
 * filled step by step and never cleared.
 */
package com.daltelin.core.runtime;

import com.daltelin.core.util.CoreUtil;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.Proversion;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class WebRequestHandler {
	private final static int READER_OR_WRITER_NULL = 500;
	private final static int FILE_READABLE = 200;
	private final static int FILE_NOT_READABLE = 401;
	private final static int FILE_NOT_FOUND = 404;
	private final static int REQUEST_LINE_LENGTH_ZERO = 400;
	private final static int REQUEST_LINE_LENGTH_BIG = 414;

	/**
	 * Sent as the status when a requested file is larger than TWO_MEGA_BYTES, instead of sending
	 * the file.
	 */
	private final static int REQUEST_LINE_LENGTH_TOO_BIG = 413;

	private final static int TWO_MEGA_BYTES = 2097152;// 2*1024*1024
	/**
	 * Upper limit, in characters, on the request line; a longer line gets REQUEST_LINE_LENGTH_BIG.
	 */
	private final static int FOUR_KILO_BYTES = 4096;

	private BufferedOutputStream webWriter = null;

	private BufferedReader webReader = null;
	private String requestMethod = "";
	private String requestURI = "";
	private String requestProtocol = "";
	private String requestQuery = "";
	private String relativePath = "";
	private String absolutePath = "";
	private String rcodePath = "";
	/**
	 * Header names compare without case, so later lookups such as "ACCEPT" or "Content-Type" match
	 * "Accept" or "content-type". Repeated headers are joined with commas by setHTTPHeader.
	 */
	private Map httpHeaders = new TreeMap(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Query and form maps join repeated names with commas. Cookie and CGI maps keep only the last
	 * value put for a name.
	 */
	private Map queryValues = new HashMap(50);
	private Map formValues = new HashMap(10);
	private Map cookieValues = new HashMap(20);
	private Map cgiValues = new HashMap(30);
	// necessary for CGIVALUE
	private String remoteAddr = null;
	private String remotePort = null;
	// necessary for CGIVALUE
	private String localPort = null;
	private String localAddr = null;
	private String localHostname = null;
	/**
	 * script_name and path_info are set by setPathVars: the URL up to and including the alias, and
	 * the rest after it.
	 */
	private String path_info;
	private String script_name;
	private WebResponse response = null;
	/**
	 * The AVM chosen while resolving the URL. It stays null for the oeide, oehelp and default
	 * aliases, so callWebObject answers not found for those.
	 */
	private IAVMClient avm;

	private final static String SERVER_IDENTIFIER = "Progress Eclipse Server 1.0";
	/**
	 * Shared by all instances and incremented once per web-object call to give each
	 * ".webin"/".webout" pair its own base name.
	 */
	private static int uniqueCounter = 1;
	private String helpLocation;
	private String runtimeLocation;

	/**
	 * Pairs of alias and directory: even indexes hold alias names and odd indexes hold the
	 * directory each one maps to.
	 */
	private static final String[] defaultWebAliases;
	
	static {
		Proversion defaultProversion = PlatformPlugin.getDefault().getPlatformSupport().getProversion(CorePdtUtil.getDefaultProgressVersion());
		// Both aliases map to subdirectories of the DLC of the default version. The array is built
		// once, when the class loads.
		defaultWebAliases = new String[] {"webtools",defaultProversion.getDLC().append("tty").toOSString(), "webspeed",defaultProversion.getDLC().append("webspeed").toOSString()};
	}

	/**
	 * @param reader
	 * @param writer
	 */
	public WebRequestHandler(BufferedReader reader, BufferedOutputStream writer) {
		webWriter = writer;
		webReader = reader;
		// The response writes through the same stream the handler was given.
		response = new WebResponse(writer);
		// helpLocation and runtimeLocation are the targets that resolveUrl maps the "oehelp" and
		// "oeide" aliases to.
		helpLocation = new Path(CoreUtil.getPluginFile("com.daltelin.pdt.langref.help", "doc.zip").toString()).toOSString();
		runtimeLocation = new Path(CoreUtil.getPluginFile("com.daltelin.pdt.project", "/runtime/").toString()).toOSString();
	}

	public void serviceRequest() {
		String requestLine = null;
		// Each early exit sends a status through response and returns without reading anything
		// more.
		if (webWriter == null | webReader == null) {
			response.statusCode = READER_OR_WRITER_NULL;
			response.returnResponse();
			return;
		}
		// Step 1 read the incoming request line
		try {
			// readLine returns null at end of stream. An IOException also leaves requestLine null,
			// and step 2 answers both cases with REQUEST_LINE_LENGTH_ZERO.
			requestLine = webReader.readLine();

		} catch (IOException e) {
			e.printStackTrace();
		}
		// Step 2 If the request is empty, return the appropriate
		// error status code
		if (requestLine == null || requestLine.length() == 0) {
			response.statusCode = REQUEST_LINE_LENGTH_ZERO;
			response.returnResponse();
			return;
		}
		// Step 3 Check request length
		if (requestLine.length() > FOUR_KILO_BYTES) {
			response.statusCode = REQUEST_LINE_LENGTH_BIG;
			response.returnResponse();
			return;
		}
		// Step 4 Parse request string(line)
		StringTokenizer requestTokens = new StringTokenizer(requestLine, " ");
		if (requestTokens.hasMoreTokens()) {// ...and parse...
			requestMethod = requestTokens.nextToken();
			requestURI = requestTokens.nextToken();
			requestProtocol = requestTokens.nextToken();
		}
		// Step 5 Resolve requested resource
		resolveRelativePath();
		resolveUrl();
		resolveRequestQuery();
		resolveRCodePath();
		// absolutePath becomes null only when setPathVars finds the mapped path outside the alias
		// target directory.
		if (absolutePath == null) {
			response.statusCode = FILE_NOT_FOUND;
			response.returnResponse();
			return;
		}
		File requestedFile = new File(absolutePath);
		File rcodeFile = new File(rcodePath);
		// Compiled code wins: for "/proj/page.html", an existing "page.r" next to it makes the
		// request run as a web object, even if page.html also exists.
		if (rcodeFile.exists()) {
			callWebObject();
		} else {
			if (requestedFile.exists()) {
				if (requestedFile.canRead()) {
					response.statusCode = FILE_READABLE;
					if (requestedFile.isDirectory()) {
						response.sendDirectoryListing(requestedFile);
					} else {
						if (requestedFile.length() > TWO_MEGA_BYTES) {
							response.statusCode = REQUEST_LINE_LENGTH_TOO_BIG;
						} else {
							response.sendFile(requestedFile);
						}
					}
				} else {
					response.statusCode = FILE_NOT_READABLE;
				}
			} else if (requestedFile.getAbsolutePath().indexOf("doc.zip") > -1) {
				response.sendZipFile(absolutePath);
			} else {
				response.statusCode = FILE_NOT_FOUND;
			}
		}
		// A single returnResponse finishes every branch that did not exit early, including the
		// web-object branch.
		response.returnResponse();
	}

	private void resolveRequestQuery() {
		if (requestURI == null) {
			return;
		}
		int queryStart = requestURI.indexOf("?");
		// queryStart must be greater than zero, so a "?" at the very start of the URI is not
		// treated as a query.
		if (queryStart > 0) {
			requestQuery = requestURI.substring(queryStart + 1);
		}
	}

	/**
	 * Strips the query part from the request URI and decodes the remaining path.
	 */
	private void resolveRelativePath() {
		int queryStart = requestURI.indexOf("?");
		if (queryStart > 0) {
			relativePath = requestURI.substring(0, queryStart);
		} else {
			relativePath = requestURI;
		}
		// Only "%20" is decoded. Example: "/p/my%20page.html" becomes "/p/my page.html", while
		// other escapes stay as written.
		relativePath = decodeURL(relativePath);
	}

	/**
	 * Method to decode URL; only encoded spaces are translated.
	 * 
	 * @param url
	 *            url
	 * @return decoded url
	 */
	private String decodeURL(String url) {
		String translatedURL = null;
		if (url == null) {
			return null;
		}
		translatedURL = url.replaceAll("%20", " ");
		return translatedURL;
	}

	/**
	 * Replaces the extension of the r-code path with ".r".
	 */
	private void resolveRCodePath() {
		if (rcodePath == null) {
			return;
		}
		// Examples: "C:/w/proj/page.html" becomes "C:/w/proj/page.r", and "/a.b/run" becomes
		// "/a.b/run.r". The dot must follow the last "/" to count as an extension.
		if (rcodePath.endsWith(".r")) {
			return;
		}
		int dot = rcodePath.lastIndexOf(".");
		int pathsep = rcodePath.lastIndexOf("/");
		if (dot > pathsep) {
			rcodePath = rcodePath.substring(0, dot) + ".r";
		} else {
			rcodePath = rcodePath + ".r";
		}
	}

	/**
	 * Reads the header lines up to the empty line that ends them.
	 */
	private void collectHeaders() {
		String header = null;
		String name = null;
		String value = null;
		int col = 0;
		// The loop stops at the blank line that ends the headers, or at end of stream. This leaves
		// the reader at the start of any body for collectFormValues.
		do {
			try {
				header = webReader.readLine();
				if (header != null) {
					col = header.indexOf(":");
					// A line is skipped when it has no colon or is at most one character long. A
					// header named exactly "Cookie" goes to cookieValues and is not added to
					// httpHeaders.
					if (header.length() > 1 & col > 0) {
						name = header.substring(0, col).trim();
						value = header.substring(col + 1).trim();
						if ("Cookie".equals(name)) {
							setHTTPCookie(value);
						} else {
							setHTTPHeader(name, value);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} while (header != null && !"".equals(header));
	}

	/**
	 * @param cookie
	 *            cookie header value
	 */
	private void setHTTPCookie(String cookie) {
		String name = null;
		String value = null;
		// Example: "a=1; b=2" stores a="1" and b="2". Names are trimmed but values are not, and
		// pieces with no "=" after the first character are dropped.
		String[] cookies = cookie.split(";");
		for (int i = 0; i < cookies.length; i++) {
			int col = cookies[i].indexOf("=");
			if (col > 0) {
				name = cookies[i].substring(0, col).trim();
				value = cookies[i].substring(col + 1);
				cookieValues.put(name, value);
			}
		}
	}

	/**
	 * Method to set header variables.
	 * 
	 * @param headerName
	 *            header name to set
	 * @param headerValue
	 *            header value to set
	 */
	private void setHTTPHeader(String headerName, String headerValue) {
		if (httpHeaders.containsKey(headerName)) {
			headerValue = httpHeaders.get(headerName) + "," + headerValue;
		}
		httpHeaders.put(headerName, headerValue);
	}

	/**
	 * Sources are tried in a fixed order, and the first one that matches wins: oeide, oehelp, the
	 * project named by the first path segment when it has an AVM, any AVM web alias, and last the
	 * default aliases.
	 */
	private void resolveUrl() {
		String url = relativePath;
		//check if current URL is for the IDE runtime or the help doc
		if (setPathVars(url, "oeide", runtimeLocation))
			return;
		if (setPathVars(url, "oehelp", helpLocation))
			return;
		//first check if part of url relates directly to a project
		String[] parts = url.split("/");
		if (parts.length > 1) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(parts[1]);
			if (project != null && project.isAccessible()) {
				//we have a project that could match web alias
				IAVMRuntimeManager mgr = OECommonServicesPlugin.getDefault().getRuntimeManager();
				avm = mgr.getAVMRuntime(project.getName());
				if (avm != null) {
					// Uses the AVM's configured r-code directory, or the project location when
					// none is configured.
					IPath rcodePath = avm.getConfiguration().getRCodePath();
					if (rcodePath == null) {
						rcodePath = project.getLocation();
					}
					setPathVars(url, parts[1], rcodePath.toOSString());
					return;
				}
			}
		}
		//iterate over all AVMs and try to find a matching project alias
		for (IAVMClient client : OECommonServicesPlugin.getDefault().getRuntimeManager().getAVMRuntimes()) {
			if (resolveProject(client,url))
				return;
		}
		//no matching AVM/project was found, try default aliases
		resolveDefault(url);
	}

	private boolean resolveProject(IAVMClient avm, String url) {
		String[] alias = avm.getConfiguration().getWebAlias();
		// j < alias.length-1 keeps j+1 in range, so an unpaired last entry is ignored.
		for (int j = 0; j < alias.length-1; j+=2) {
			// The alias may appear anywhere in the URL, not only at its start.
			if (url.indexOf("/" + alias[j] + "/") != -1) {
				this.avm = avm;
				setPathVars(url, alias[j], alias[j+1]);
				return true;
			}
		}
		return false;
	}
	
	private boolean resolveDefault(String url) {
		for (int j = 0; j < defaultWebAliases.length-1; j+=2) {
			if (url.indexOf("/" + defaultWebAliases[j] + "/") != -1) {
				setPathVars(url, defaultWebAliases[j],  defaultWebAliases[j+1]);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Example: url "/proj/sub/p.html", orig "proj", replaced "C:\w\proj" gives script_name
	 * "/proj", path_info "/sub/p.html" and absolutePath "C:/w/proj/sub/p.html". replaceFirst reads
	 * "/" + orig as a regular expression.
	 */
	private boolean setPathVars(String url, String orig, String replaced) {
		if (url.indexOf("/" + orig + "/") == -1)
			return false;
		script_name = url.substring(0,url.indexOf("/"+orig)+orig.length()+1);
		path_info = url.substring(script_name.length());
		absolutePath = url.replaceFirst("/" + orig,  replaced.replaceAll("\\\\", "/"));
		// The mapped path must lie under the target directory as an Eclipse Path. If it does not,
		// absolutePath and rcodePath become null and serviceRequest answers not found.
		if (!new Path(replaced).isPrefixOf(new Path(absolutePath)))
			absolutePath = null;
		rcodePath = absolutePath;
		return true;
	}

	/**
	 * Joins the cookies back into "name=value;name=value" in HashMap order, which may differ from
	 * the order they arrived in. Must run after collectHeaders has filled cookieValues.
	 */
	private void collectCookieValues() {
		StringBuffer sb = new StringBuffer(200);
		Iterator i = cookieValues.keySet().iterator();
		while (i.hasNext()) {
			String name = i.next().toString();
			String value = cookieValues.get(name).toString();
			sb.append(name + "=" + value);
			if (i.hasNext()) {
				sb.append(";");
			}
		}
		setCGIValue("HTTP_COOKIE", sb.toString());
	}

	/**
	 * Example: "a=1&b&a=2" gives a="1,2" and b="". Names and values are not decoded.
	 */
	private void collectQueryValues() {
		if (requestQuery == null || "".equals(requestQuery)) {
			return;
		}
		String[] pairs = requestQuery.split("&");
		for (int i = 0; i < pairs.length; i++) {
			String[] pair = pairs[i].split("=", 2);
			if (pair.length > 1) {
				setQueryValue(pair[0], pair[1]);
			} else {
				setQueryValue(pair[0], "");
			}
		}
	}

	/**
	 * Method to set query parameters.
	 */
	private void setQueryValue(String qname, String qvalue) {
		if (queryValues.containsKey(qname)) {
			String newvalue = (String) queryValues.get(qname) + "," + qvalue;
			queryValues.put(qname, newvalue);
		} else {
			queryValues.put(qname, qvalue);
		}
	}

	/**
	 * 
	 * @param fname
	 * @param fvalue
	 */
	private void setFormValue(String fname, String fvalue) {
		if (formValues.containsKey(fname)) {
			String newvalue = (String) formValues.get(fname) + "," + fvalue;
			formValues.put(fname, newvalue);
		} else {
			formValues.put(fname, fvalue);
		}
	}

	/**
	 * The body is read only when Content-Length parses to a nonzero number and Content-Type
	 * contains "form-urlencoded" after its first character, as in
	 * "application/x-www-form-urlencoded". A length that fails to parse stays 0, and no body is
	 * read.
	 */
	private void collectFormValues() {
		String contentType = null;
		int contentLength = 0;
		if (httpHeaders.containsKey("Content-Type")) {
			contentType = httpHeaders.get("Content-Type").toString();
		} else {
			contentType = "";
		}
		try {
			if (httpHeaders.containsKey("Content-Length")) {
				contentLength = Integer.parseInt(httpHeaders.get("Content-Length").toString().trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (contentLength == 0)
			return;
		String formLine = null;
		if (contentType.indexOf("form-urlencoded") > 0) {
			char[] formdata = new char[contentLength];
			try {
				int count = 0, n;
				// read may return fewer characters than asked, so the loop continues until
				// contentLength characters arrive or the stream ends. Any positions left unfilled
				// keep their initial zero character.
				while (count < contentLength && (n = webReader.read(formdata, count, contentLength - count)) != -1)
					count += n;
			} catch (IOException e) {
				e.printStackTrace();
			}
			formLine = String.valueOf(formdata);
			if (formLine.length() > 0) {
				String[] formPairs = formLine.split("&");
				String fname = null;
				String fvalue = null;
				String pair = null;
				String[] pairs = null;
				for (int i = 0; i < formPairs.length; i++) {
					pair = formPairs[i];
					pairs = pair.split("=", 2);
					fname = pairs[0];
					if (pairs.length > 1) {
						fvalue = pairs[1];
					} else {
						fvalue = "";
					}
					setFormValue(fname, fvalue);
				}
			}
		}
	}

	/**
	 * Writes the request data to a ".webin" file, runs the web object in the
	 * AVM and sends back the ".webout" result.
	 */
	private synchronized void callWebObject() {

		if (avm == null) {
			response.statusCode = FILE_NOT_FOUND;
			return;
		}
		StringBuffer sb = new StringBuffer(1024);
		// Example: with the counter at 7, the files are "7.webin" and "7.webout" in the plugin
		// state location.
		String uniqueName = (OECommonServicesPlugin.getDefault().getStateLocation().append(String.valueOf(uniqueCounter++))).toOSString();
		File dataFile = new File(uniqueName + ".webin");
		BufferedOutputStream dataout = null;
		try {
			dataFile.createNewFile();
			dataout = new BufferedOutputStream(new FileOutputStream(dataFile));
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!"".equals(requestQuery)) {
			collectQueryValues();
		}
		// Headers are read only on this web-object path; when a static file is sent, they are
		// never read. Cookies and form data depend on this call happening first.
		collectHeaders();
		collectCGIValues();
		collectCookieValues();
		if ("POST".equalsIgnoreCase(requestMethod)) {
			collectFormValues();
		}
		// The ".webin" file holds the sections in this order: HEADER, CGIVALUE, COOKIE,
		// QUERYVALUE, FORMVALUE.
		sb.append(hashToString("HEADER", httpHeaders));
		sb.append(hashToString("CGIVALUE", cgiValues));
		sb.append(hashToString("COOKIE", cookieValues));
		sb.append(hashToString("QUERYVALUE", queryValues));
		sb.append(hashToString("FORMVALUE", formValues));
		try {
			dataout.write(sb.toString().getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (dataout != null) {
				try {
					dataout.close();
				} catch (Exception e) {
				}
			}
		}
		// The command argument is the r-code path and the data file path, joined by "|".
		ProgressCommand webCommand = new ProgressCommand("RunWebObject", rcodePath + "|" + dataFile.getAbsolutePath(),
				"com.daltelin.pdt.project.webspeed.scope");
		avm.runProgressCommand(webCommand);
		try {
			// Waits until the AVM reports a result. An interruption is ignored, and the response
			// is still sent.
			webCommand.waitforResult();
		} catch (InterruptedException e1) {
		}
		response.sendWebObjectResult(new File(uniqueName + ".webout"));
		// Both temporary files are deleted after the result has been sent.
		File deletefile = new File(uniqueName + ".webout");
		if (deletefile.exists())
			deletefile.delete();
		deletefile = new File(uniqueName + ".webin");
		if (deletefile.exists())
			deletefile.delete();
	}

	/**
	 * Each entry becomes a record of section name, value length, entry name, CRLF, value, CRLF.
	 * Example: ("COOKIE", {a="1"}) gives "COOKIE 1 a\r\n1\r\n". A null value is written as empty
	 * with length 0.
	 */
	private String hashToString(String section, Map hash) {
		StringBuffer sb = new StringBuffer("");
		Iterator i = hash.keySet().iterator();
		while (i.hasNext()) {
			String se = i.next().toString();
			Object obj = hash.get(se);
			if (obj == null)
				obj = "";
			String val = obj.toString();
			sb.append(section + " " + String.valueOf(val.length()) + " " + se + "\r\n" + val + "\r\n");
		}
		return sb.toString();
	}

	/**
	 * Values come from the parsed request, the connection setters and the headers. Connection
	 * values stay null if their setters were not called, and hashToString then writes them as
	 * empty.
	 */
	private void collectCGIValues() {
		setCGIValue("SERVER_SOFTWARE", "Progress Eclipse Server 1.0");
		setCGIValue("SERVER_PROTOCOL", "HTTP/1.0");
		setCGIValue("SERVER_ADMIN", "someone@somewhere.net");
		setCGIValue("SERVER_SIGNATURE", "<ADDRESS>Progress Eclipse Server 1.0 at " + localHostname + " " + localPort
				+ "<ADDRESS>");
		setCGIValue("SERVER_PORT", localPort);
		setCGIValue("SERVER_NAME", localHostname);
		setCGIValue("SERVER_ADDR", localAddr);
		setCGIValue("SCRIPT_NAME", script_name);
		setCGIValue("REQUEST_URI", requestURI);
		setCGIValue("REQUEST_METHOD", requestMethod);
		setCGIValue("REMOTE_USER", "");
		setCGIValue("REMOTE_PORT", remotePort);
		setCGIValue("REMOTE_IDENT", "");
		setCGIValue("REMOTE_HOST", "");
		setCGIValue("REMOTE_ADDR", remoteAddr);
		setCGIValue("QUERY_STRING", requestQuery == null ? "": requestQuery);
		setCGIValue("DOCUMENT_ROOT", "");
		setCGIValue("GATEWAY_INTERFACE", "CGI/1.1");
		// These lookups use upper-case names but still match, because httpHeaders ignores case.
		if (httpHeaders.containsKey("ACCEPT")) {
			setCGIValue("HTTP_ACCEPT", httpHeaders.get("ACCEPT").toString());
		}
		if (httpHeaders.containsKey("ACCEPT-CHARSET")) {
			setCGIValue("HTTP_ACCEPT_CHARSET", httpHeaders.get("ACCEPT-CHARSET").toString());
		}
		if (httpHeaders.containsKey("ACCEPT-ENCODING")) {
			setCGIValue("HTTP_ACCEPT_ENCODING", httpHeaders.get("ACCEPT-ENCODING").toString());
		}
		if (httpHeaders.containsKey("ACCEPT-LANGUAGE")) {
			setCGIValue("HTTP_ACCEPT_LANGUAGE", httpHeaders.get("ACCEPT-LANGUAGE").toString());
		}
		if (httpHeaders.containsKey("CONNECTION")) {
			setCGIValue("HTTP_CONNECTION", httpHeaders.get("CONNECTION").toString());
		}
		if (httpHeaders.containsKey("HOST")) {
			setCGIValue("HTTP_HOST", httpHeaders.get("HOST").toString());
		}
		if (httpHeaders.containsKey("KEEP-ALIVE")) {
			setCGIValue("HTTP_KEEP_ALIVE", httpHeaders.get("KEEP-ALIVE").toString());
		}
		if (httpHeaders.containsKey("REFERER")) {
			setCGIValue("HTTP_REFERER", httpHeaders.get("REFERER").toString());
		}
		if (httpHeaders.containsKey("USER-AGENT")) {
			setCGIValue("HTTP_USER_AGENT", httpHeaders.get("USER-AGENT").toString());
		}
		setCGIValue("PATH_INFO", path_info);
		if (httpHeaders.containsKey("CONTENT-LENGTH")) {
			setCGIValue("CONTENT_LENGTH", httpHeaders.get("CONTENT-LENGTH").toString());
		}
		if (httpHeaders.containsKey("CONTENT-TYPE")) {
			setCGIValue("CONTENT_TYPE", httpHeaders.get("CONTENT-TYPE").toString());
		}
		setCGIValue("PATH_TRANSLATED", absolutePath);
	}

	/**
	 * @param cginame
	 *            CGI variable name
	 * @param cgivalue
	 *            CGI variable value
	 */
	private void setCGIValue(String cginame, String cgivalue) {
		// A later call for the same name replaces the earlier value.
		cgiValues.put(cginame, cgivalue);
	}

	/**
	 * @param remoteAddr The remoteAddr to set.
	 */
	void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}

	/**
	 * @param remotePort The remotePort to set.
	 */
	void setRemotePort(String remotePort) {
		this.remotePort = remotePort;
	}

	/**
	 * @param localPort The localPort to set.
	 */
	void setLocalPort(String localPort) {
		this.localPort = localPort;
	}

	/**
	 * @param localAddr The localAddr to set.
	 */
	void setLocalAddr(String localAddr) {
		this.localAddr = localAddr;
	}

	/**
	 * @param localHostname The localHostname to set.
	 */
	void setLocalHostname(String localHostname) {
		this.localHostname = localHostname;
	}
}
