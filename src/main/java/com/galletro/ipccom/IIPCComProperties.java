package com.galletro.ipccom;

/**
 * Numeric property keys grouped by range: 1 to 9 for callback settings, 1000s for the client,
 * 2000s and 3000s for the server, and 10000s for class names. The keys are shorts, so a new key
 * must stay at or below 32767.
 */
public interface IIPCComProperties {
	
	public static short IPCCOM_PROP_CALLBACK_UID = 			(short)(1);	 				// The UID provided on RPC CALLBACK is	
	public static short IPCCOM_PROP_CALLBACK_PWD =	 			(short)(2) ;				// The PWD provided on RPC CALLBACK is	
	public static short IPCCOM_PROP_CALLBACK_PORT = 			(short)(3) ;				// The port provided on RPC CALLBACK is	
	public static short IPCCOM_PROP_CALLBACK_SSLPORT = 		(short)(4) ;				// The SSL port provided on RPC CALLBACK is	
	public static short IPCCOM_PROP_CALLBACK_SSLCIPHERS = 	(short)(5) ;				// the SSL ciphers provided on RPC CALLBACK is	
	public static short IPCCOM_PROP_CALLBACK_SSLCERTDIR = 	(short)(6) ;				// The SSL directory certificate values provided on RPC CALLBACK is	
	public static short IPCCOM_PROP_CALLBACK_NOHOSTVERIFY = 	(short)(7) ;				// The SSL hostname match requirement provided on RPC CALLBACK is	
	public static short IPCCOM_PROP_DEFAULTTCPTIMEOUT = 		(short)(8) ;				// Connect tcp connection timeout	
	public static short IPCCOM_PROP_SEAL_AGORITHM =			(short)(9) ;				// This properties contains the seal agorithm that the sender message need use.	
	

	/**
	 * Client keys start at 1000, leaving room below for further callback keys.
	 */
	public static short IPCCOM_PROP_CLIENT_CIPHER_SUITE =			 	(short)(1000)	; // the SSL ciphers provided on RPC CALLBACK is	
	public static short IPCCOM_PROP_CLIENT_KEY_MATERIAL = 				(short)(1001)	; // The SSL key material provided on RPC CALLBACK is	
	public static short IPCCOM_PROP_CLIENT_ENCRYPTED_ELEM =			(short)(1002)	; // These are client encrypted messages elements	
	public static short IPCCOM_PROP_MESSAGE_TCP_TIMEOUT	= 				(short)(1003)	; // TCP Timeout 0 for infinate	

	/**
	 * Server keys follow the callback keys 1 to 9 in the same order, offset by 1999. For example,
	 * callback PORT 3 becomes server PORT 2002, and callback SEAL 9 becomes server SEAL 2008.
	 */
	public static short IPCCOM_PROP_SERVER_UID =				(short)(2000) ;// The UID provided on RPC CALLBACK is	
	public static short IPCCOM_PROP_SERVER_PWD =	 			(short)(2001) ;// The PWD provided on RPC CALLBACK is	
	public static short IPCCOM_PROP_SERVER_PORT = 			(short)(2002) ;// The port provided on RPC CALLBACK is	
	public static short IPCCOM_PROP_SERVER_SSL_PORT = 		(short)(2003) ;// The SSL port provided on RPC CALLBACK is	
	public static short IPCCOM_PROP_SERVER_SSL_CIPHERS = 	(short)(2004) ;// the SSL ciphers provided on RPC CALLBACK is	
	public static short IPCCOM_PROP_SERVER_SSL_CERT_DIR = 	(short)(2005) ;// The SSL directory certificate values provided on RPC CALLBACK is	
	public static short IPCCOM_PROP_SERVER_NO_HOST_VERIFY =	(short)(2006) ;// The SSL hostname match requirement provided on RPC CALLBACK is	
	public static short IPCCOM_PROP_SERVER_TCP_TIMEOUT = 		(short)(2007) ;// Timeout for TCP responses	
	public static short IPCCOM_PROP_SERVER_SEAL_ALGORITHM =	(short)(2008) ;// This properties contains the seal agorithm that the sender message need use.	

	/**
	 * Keys 3000 to 3003 follow the client keys 1000 to 1003 in the same order, except that 3002
	 * names encrypted properties where 1002 names encrypted elements.
	 */
	public static short IPCCOM_PROP_SERVER_CIPHER_SUITE =			 	(short)(3000)	; // the SSL ciphers provided on RPC CALLBACK is	
	public static short IPCCOM_PROP_SERVER_KEY_MATERIAL = 				(short)(3001) ;// The SSL key material provided on RPC CALLBACK is	
	public static short IPCCOM_PROP_SERVER_ENCRYPTED_PROPS =			(short)(3002) ;// These are server encrypted messages properties	
	public static short IPCCOM_PROP_SERVER_MESSAGE_TCP_TIMEOUT = (short)(3003)	; // TCP Timeout 0 for infinate	

	/**
	 * Class-name keys. 10006 is not assigned in this list.
	 */
	public static short IPCCOM_PROP_INPUT_MESSAGE_CLASS = 			(short)10000;
	public static short IPCCOM_PROP_OUTPUT_MESSAGE_CLASS = 		(short)10001;		
	public static short IPCCOM_PROP_CALLBACK_HANDLER_CLASS = 		(short)10002;
	public static short IPCCOM_PROP_ASYNC_MESSAGE_HANDLER_CLASS = 	(short)10003;
	public static short IPCCOM_PROP_ASYNC_RESPONSE_HANDLER_CLASS =	(short)10004;
	public static short IPCCOM_PROP_CONNECTION_HANDLER_CLASS = 	(short)10005;
	public static short IPCCOM_PROP_CLIENT_CLASS =     			(short)10007;
	public static short IPCCOM_PROP_SERVER_CLASS =      			(short)10008;	
}
