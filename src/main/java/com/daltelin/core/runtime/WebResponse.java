package com.daltelin.core.runtime;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class WebResponse {
	/**
	 * The response header contents
	 */
	private Map httpHeaders = new HashMap();
	// Cookie headers
	private Map httpCookies = new HashMap();
	private byte[] responseBody = null;

	// Enumerated status codes used by the Server
	private static final int CONTINUE = 100;
	private static final int OK_CODE = 200;
	private static final int ACCEPTED = 202;
	private static final int MOVED_PERM = 301;
	private static final int BAD_REQUEST = 400;
	private static final int UNAUTHORED = 401;
	private static final int FORBIDDEN = 403;
	private static final int NOT_FOUND = 404;
	private static final int METHOD_NOT_ALLOWED = 405;
	private static final int ENTITY_TOO_LARGE = 413;
	private static final int URI_TOO_LARGE = 414;
	private static final int SERVER_ERR = 500;
	private static final int NOT_IMPLEMENTED = 501;
	private static final int SERVICE_UNAVAILABLE = 504;
	private static final int HTTP_VERSION_NOT_SUPPORTED = 505;

	private static final int STAT_CODES_SIZE = 20;
	private static final int MIMES_TYPES_SIZE = 10;
	private static final int RESPONSE_HDR_SIZE = 2000;
	private static final int HTML_HDR_SIZE = 1024;

	int statusCode = OK_CODE;
	// This structure provides the quick Key/Value access to the
	// data for Status Codes
	private Map statusCodes = new HashMap(STAT_CODES_SIZE);

	// This structure provides the quick Key/Value access to the data for
	// MIME types
	private Map mimeTypes = new HashMap(MIMES_TYPES_SIZE);
	private BufferedOutputStream writer;

	private static final String SERVER_IDENTIFIER = "Progress Eclipse Server 1.0";

	public WebResponse(BufferedOutputStream os) {
		Date today = new Date();
		writer = os;
		statusCodes.put(String.valueOf(CONTINUE), "Continue");
		statusCodes.put(String.valueOf(OK_CODE), "OK");
		statusCodes.put(String.valueOf(ACCEPTED), "Accepted");
		statusCodes.put(String.valueOf(MOVED_PERM), "Moved Permanently");
		statusCodes.put(String.valueOf(BAD_REQUEST), "Bad Request");
		statusCodes.put(String.valueOf(UNAUTHORED), "Unauthored");
		statusCodes.put(String.valueOf(FORBIDDEN), "Forbidden");
		statusCodes.put(String.valueOf(NOT_FOUND), "Not Found");
		statusCodes.put(String.valueOf(METHOD_NOT_ALLOWED), "Method Not Allowed");
		statusCodes.put(String.valueOf(ENTITY_TOO_LARGE), "Request Entity Too Large");
		statusCodes.put(String.valueOf(URI_TOO_LARGE), "Request-URI Too Large");
		statusCodes.put(String.valueOf(SERVER_ERR), "Internal Server Error");
		statusCodes.put(String.valueOf(NOT_IMPLEMENTED), "Not Implemented");
		statusCodes.put(String.valueOf(SERVICE_UNAVAILABLE), "Service Unavailable");
		statusCodes.put(String.valueOf(HTTP_VERSION_NOT_SUPPORTED), "HTTP Version not supported");

		// Pre-Load the mime types map with types we will use
		mimeTypes.put("gif", "image/gif");
		mimeTypes.put("jpg", "image/jpeg");
		mimeTypes.put("jpeg", "image/jpeg");
		mimeTypes.put("bmp", "image/bmp");
		mimeTypes.put("png", "image/png");
		mimeTypes.put("html", "text/html; charset=UTF-8");
		mimeTypes.put("htm", "text/html; charset=UTF-8");
		mimeTypes.put("xml", "text/xml");

		statusCode = OK_CODE;
		httpHeaders.put("Content-Type", "text/html");
		httpHeaders.put("Server", SERVER_IDENTIFIER);
		httpHeaders.put("Expires", today.toString());
		httpHeaders.put("Connection", "close");
	}

	/**
	 * Parses a raw Set-Cookie string into a WebCookie object which is then
	 * put into the httpCookies Map
	 * 
	 * @param cookievalue the raw Set-Cookie value
	 */
	private void setHTTPCookie(String cookievalue) {
		WebCookie cookie = new WebCookie();
		String cookieline[];
		cookieline = cookievalue.split(";");
		for (int i = 0; i < cookieline.length; i++) {
			String nv[];
			nv = cookieline[i].trim().split("=", 2);
			// Attributes without a value (such as "secure") are skipped
			if (nv.length > 1 && (!"".equals(nv[0])) & (!"".equals(nv[1]))) {
				if ("expires".equalsIgnoreCase(nv[0]))
					cookie.expires = nv[1];
				else if ("domain".equalsIgnoreCase(nv[0]))
					cookie.domain = nv[1];
				else if ("path".equalsIgnoreCase(nv[0]))
					cookie.path = nv[1];
				else if ("secure".equalsIgnoreCase(nv[0]))
					cookie.secure = nv[1];
				else {
					cookie.name = nv[0];
					cookie.value = nv[1];
				}
			}
			httpCookies.put(cookie.name, cookie);
		}
	}

	void returnResponse() {
		// The response Strings
		byte[] responseHeader = null;
		// The response components
		if ((responseBody == null) && (statusCode != OK_CODE))
			sendErrorPage(statusCode, "");

		if (responseBody != null)
			httpHeaders.put("Content-Size", String.valueOf(responseBody.length));
		// Built the HTTP response header buffer,
		// of all httpCookies and httpHeaders

		StringBuffer sb = new StringBuffer(RESPONSE_HDR_SIZE);
		sb.append("HTTP/1.0 ");
		sb.append(String.valueOf(statusCode));
		sb.append(" ");
		sb.append(statusCodes.get(String.valueOf(statusCode)));
		sb.append("\r\n");
		for (Iterator cookieNames = httpCookies.keySet().iterator(); cookieNames.hasNext();) {
			String name = cookieNames.next().toString();
			String value = httpCookies.get(name).toString();
			sb.append("Set-Cookie: " + value + "\r\n");
		}
		for (Iterator headerNames = httpHeaders.keySet().iterator(); headerNames.hasNext();) {
			String headerName = headerNames.next().toString();
			String headerValue = httpHeaders.get(headerName).toString();
			sb.append(headerName + ": " + headerValue + "\r\n");
		}
		sb.append("\r\n");
		responseHeader = sb.toString().getBytes();
		try {
			writer.write(responseHeader);
		} catch (IOException e) {
			return;
		}
		// Send the Body of the Response to the output Stream
		if (responseBody != null) {
			try {
				writer.write(responseBody);
			} catch (IOException e) {
				return;
			}
		}
		try {
			writer.flush();
		} catch (IOException e) {
			return;
		}
	}

	// Performs the send File operation on a locally readable file
	void sendFile(File requestedFile) {

		if (!requestedFile.exists()) {
			statusCode = NOT_FOUND;
			return;
		}
		if (!requestedFile.canRead()) {
			statusCode = UNAUTHORED;
			return;
		}

		String file = requestedFile.getAbsolutePath();
		int dot = file.lastIndexOf(".");
		String ext = null;
		if (dot > 0)
			ext = file.substring(dot + 1);
		// Look for the reponse type based in Suffix
		String ret = (mimeTypes.containsKey(ext)) ? (mimeTypes.get(ext).toString()) : "application/octet-stream";
		String lookupMimeTypes = ret;

		httpHeaders.put("Content-Type", lookupMimeTypes);
		FileInputStream in = null;
		long fileLength = requestedFile.length();
		// Create the Byte array to read and send the detail content of the
		// requested file.
		byte[] filedata = new byte[(int) fileLength];
		try {
			in = new FileInputStream(requestedFile);
			in.read(filedata);
			responseBody = filedata;
			statusCode = OK_CODE;
		} catch (IOException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			statusCode = SERVER_ERR;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
				}
			}
		}
	}

	void sendZipFile(String zippath) {
		int zip = zippath.indexOf("doc.zip");
		String zipname = zippath.substring(0, zip + 7);
		String file = zippath.substring(zip + 8);
		int dot = file.lastIndexOf(".");
		String ext = null;
		if (dot > 0)
			ext = file.substring(dot + 1);
		// Look for the reponse type based in Suffix
		String ret = (mimeTypes.containsKey(ext)) ? (mimeTypes.get(ext).toString()) : "application/octet-stream";
		String lookupMimeTypes = ret;

		httpHeaders.put("Content-Type", lookupMimeTypes);
		BufferedInputStream inb = null;
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(zipname);
			ZipEntry zipentry = zipfile.getEntry(file);

			long fileLength = zipentry.getSize();
			// Create the Byte array to read and send
			// the detail content of the requested file.
			byte[] filedata = new byte[(int) fileLength];
			InputStream in = zipfile.getInputStream(zipentry);
			inb = new BufferedInputStream(in);
			inb.read(filedata);
			System.out.println("avail" + in.available());
			responseBody = filedata;
			statusCode = OK_CODE;
			in.close();
		} catch (IOException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			statusCode = SERVER_ERR;
		} finally {
			if (inb != null)
				try {
					inb.close();
				} catch (IOException e) {
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
				}
			if (zipfile != null)
				try {
					zipfile.close();
				} catch (IOException e) {
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
				}
		}
	}

	/**
	 * Send the Web Object results: the header lines at the top of the file are
	 * taken over into the response headers and the rest becomes the body.
	 * 
	 * @param result The File object of the local file returned by the Progress Web Object
	 */
	void sendWebObjectResult(File result) {

		BufferedReader datain = null;
		long fileoffset = 0;
		String line;

		if (result.exists()) {
			if (result.length() > 0) {
				try {
					datain = new BufferedReader(new FileReader(result));
				} catch (IOException e) {
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
				}
			}

			if (datain != null) {
				try {
					byte[] filebytes = Files.readAllBytes(result.toPath());
					line = datain.readLine();
					if (line != null)
						fileoffset = lineEnd(filebytes, fileoffset);
					// An empty first line means there is no header,
					// so the whole file is sent
					if (line != null && "".equals(line)) {
						datain.close();
						sendFile(result);
						return;
					}
					// A first line starting with ':' is not treated as a header
					if (line.indexOf(":") == 0) {
						sendFile(result);
						return;
					}
					while (!"".equals(line)) {
						int col = line.indexOf(":");
						if (col > 0) {
							String name = line.substring(0, col).trim();
							String value = line.substring(col + 1).trim();
							if ("Set-Cookie".equals(name))
								setHTTPCookie(value);
							else {
								httpHeaders.put(name, value);
							}
						}
						line = datain.readLine();
						if (line != null)
							fileoffset = lineEnd(filebytes, fileoffset);
					}
					// Once the Header has been read in. the body is then read using
					// the fileoffest to locate the beginning of the body on the disk.
					// readsize tracks the size of the Body
					int readsize = (int) result.length();
					readsize = (int) (readsize - fileoffset);
					byte[] webdata = new byte[readsize];
					FileInputStream fi = null;
					// Protect against a File IO Error for file read
					try {
						fi = new FileInputStream(result);
						fi.skip((int) fileoffset);
						fi.read(webdata);
					} catch (IOException e) {
						OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
					} finally {
						if (fi != null) {
							try {
								fi.close();
							} catch (IOException e) {
								OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
							}
						}
					}
					// Copy the body data to the responseBody for transmission back to the
					// client
					responseBody = webdata;

					System.out.println("WebSpeed length:" + result.getName() + "=" + webdata.length + "/"
							+ result.length());

				} catch (IOException e) {
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
				} finally {
					if (datain != null) {
						try {
							datain.close();
						} catch (IOException e) {
							OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
						}
					}
				}
			}
		} else {
			responseBody = "<HTML><BODY><H3>The Web Object did not return any data</H3></BODY></HTML>"
					.getBytes();
		}
	}

	/**
	 * The file offset after the line that starts at offset: its bytes and its line end (CR LF, LF or CR, as
	 * BufferedReader.readLine takes them).
	 */
	private static long lineEnd(byte[] filebytes, long offset) {
		int end = (int) offset;
		while (end < filebytes.length && filebytes[end] != '\n' && filebytes[end] != '\r')
			end++;
		if (end < filebytes.length && filebytes[end++] == '\r' && end < filebytes.length && filebytes[end] == '\n')
			end++;
		return end;
	}

	void sendDirectoryListing(File directory) {
		StringBuffer sb = new StringBuffer(HTML_HDR_SIZE);
		sb.append("<HEAD><HEAD><TITLE>Directory Listing</TITLE><BODY><BR>");
		for (int i = 0; i < directory.list().length; i++) {
			sb.append(directory.list()[i]);
			sb.append("<BR/>");
		}
		responseBody = sb.toString().getBytes();
	}

	private void sendErrorPage(int statusCode, String errorMessage) {
		// Builds the default HTML snippet for the error page
		StringBuffer sb = new StringBuffer(HTML_HDR_SIZE);
		if (statusCode == 0)
			statusCode = this.statusCode;

		sb.append("<HTML><HEAD><TITLE>Error Processing Request</TITLE></HEAD><BODY><P>");
		sb.append("There was an error processing the requested page:<BR />");

		sb.append("Status: " + String.valueOf(statusCode) + " ");
		// Extract a description of the response code from the status code map
		if (statusCodes.containsKey(String.valueOf(statusCode)))
			sb.append(statusCodes.get(String.valueOf(statusCode)));

		// This string (errorMessage) is provided to detail the reason for the
		// error page.
		sb.append("<BR />");
		sb.append(errorMessage);
		sb.append("</BODY></HTML>");
		httpHeaders.put("Content-Type", "text/html");
		responseBody = sb.toString().getBytes();
	}
}
