package com.galletro.ipccom;

public class IPCComUtils {

	private static final String FACILITY_NAME = "IPCComUtils";

	private static boolean m_debug = true;
     
    public static int getPortFromUrl(String url) throws IPCException {
        int port = -1;
        
        if (url != null) {
            int colonPosition = url.indexOf(":");
            String hostPlusPort = url.substring(colonPosition + 3);
            int portStartingPoint = hostPlusPort.indexOf(":");
            
            if (portStartingPoint == -1) {
            	port = 80;
            }
            else {
                String portStr = null;
                int portEndingPoint = hostPlusPort.indexOf("/");
                
                if (portEndingPoint == -1) {
                    portStr = hostPlusPort.substring(portStartingPoint + 1);
                }
                else {
                    portStr = hostPlusPort.substring(portStartingPoint + 1, 
                            portEndingPoint);
                }
                
                port = Integer.parseInt(portStr);
            }
            return port;
        }
        else {
        	throw new IPCException(IPCError.IPCError_ServerInternalError, 
        			FACILITY_NAME, "URL string not provided");
        }
    }
    
    public static String getHostFromUrl(String url) throws IPCException {
    	String host = null;
    	
    	if (url != null) {
    		int colonPosition = url.indexOf(":");
    		String hostPlusPort = url.substring(colonPosition + 3);
    		int portStartingPoint = hostPlusPort.indexOf(":");
    		int pathStartingPoint = hostPlusPort.indexOf("/");
        
    		if (portStartingPoint == -1) {
    			if (pathStartingPoint == -1) {
    				host = hostPlusPort;
    			}
                else {
                    host = hostPlusPort.substring(0, pathStartingPoint);
                }
            }
    		else {
    			host = hostPlusPort.substring(0, portStartingPoint);
            }
        
    		if (host == null) {
    			throw new IPCException(IPCError.IPCError_ServerInternalError, 
            			FACILITY_NAME, "URL string was malformed");    			
            }            
    		return host;
    	}
    	else {
    		throw new IPCException(IPCError.IPCError_ServerInternalError, 
        			FACILITY_NAME, "URL string not provided");    		
    	}
	}
    
    /**
     * Returns the text before the first "://", or null when there is none or the URL is null;
     * unlike the other parsers it never throws.
     */
    public static String getScheme(String url) {
    	String scheme = null;
    	
    	if (url != null) {
    		int colonPosition = url.indexOf("://");
        
    		if (colonPosition != -1) {
    			scheme = url.substring(0, colonPosition);
            }
    	}
    	
    	return scheme;
    }
    
    public static String getService(String url) throws IPCException {
    	String service = null;

    	if (url != null) {
    		int colonPosition = url.indexOf(":");
    		String hostPlusPort = url.substring(colonPosition + 3);
    		int pathStartingPoint = hostPlusPort.indexOf("/");
            
    		if (pathStartingPoint != -1) {
    			String servicePlusProps = hostPlusPort.substring(pathStartingPoint + 1);
    			int propStartingPoint = servicePlusProps.indexOf("&");
            
    			if (propStartingPoint == -1) {
        			if (servicePlusProps.length() > 0) {
        				service = servicePlusProps;
        			}
        		}
        		else {
        			service = servicePlusProps.substring(0, propStartingPoint);                
        		}            
            
        		if (service != null) {
        			service = service.replace('/', '.');
        		}
        	}
    	}
    	else {
    		throw new IPCException(IPCError.IPCError_ServerInternalError, 
        			FACILITY_NAME, "URL string not provided");    		    		
    	}

		return service;
	}
    
    public static String getObjectID(String url) throws IPCException {
        return getPropValueFromUrl("objid", url);
    }
    
	private static String getPropValueFromUrl(String propName, String url) throws IPCException {
		String propVal = null;
		
		if (url != null) {
			String scheme = getScheme(url);
			if (scheme == null) {
				return url;
			}
	        
			int qPosition = url.indexOf("?");
	        
			if (qPosition != -1) {
				String propValues = url.substring(qPosition + 1);
				int objidPosition = propValues.indexOf(propName);
				String objIdValPlus = propValues.substring(objidPosition + propName.length() + 1);
				int nextPropPosition = objIdValPlus.indexOf("&");
				if (nextPropPosition == -1) {
					propVal = objIdValPlus;
				}
				else {
					propVal = objIdValPlus.substring(0, nextPropPosition);
				}                                        
	        }
	        return propVal;
		}
		else {
    		throw new IPCException(IPCError.IPCError_ServerInternalError, 
        			FACILITY_NAME, "URL string not provided");    		    		
    	}
	}
	
	/**
	 * Scheme and host compare case-insensitively and ports must be equal. Paths and properties are
	 * ignored, and a URL without "://" never matches.
	 */
	public static boolean urlMatch(String url1, String url2) throws IPCException {
		boolean aMatch = false;
		
		if (getScheme(url1) != null && getScheme(url2) != null
				&& getScheme(url1).compareToIgnoreCase(getScheme(url2)) == 0) {
			if (getHostFromUrl(url1).compareToIgnoreCase(getHostFromUrl(url2)) == 0) {
				if (getPortFromUrl(url1) == getPortFromUrl(url2)) {
					aMatch = true;
				}
			}
		}
		
		return aMatch;
	}
        
    /**
     * Reads two bytes big-endian starting at idx: {0x01, 0x02} gives 258. Masking with 0xFF stops
     * sign extension of negative bytes.
     */
    public static short getNetShort(byte[] s, int idx) {
        int ret = 0;
        for (int i = 0; i < 2; i++)
            ret = (ret << 8) | (s[idx + i] & 0xFF);
        return (short) ret;
    }

    /**
     * Works like getNetShort over four bytes. The first byte lands in the top eight bits, so a
     * leading byte of 0x80 or more gives a negative int.
     */
    public static int getNetInt(byte[] s, int idx) {
        int ret = 0;
        for (int i = 0; i < 4; i++)
            ret = (ret << 8) | (s[idx + i] & 0xFF);
        return ret;
    }
    
    /**
     * Prints only while m_debug is true, which is its initial value.
     */
    public static void logMsg(String s) {
    	if(m_debug) {
    		System.out.println(s);
    	}
    }
    
    public static void logExceptionStacktrace(Exception e) {
    	if(m_debug) {
    		e.printStackTrace();
    	}
    }
    
}
