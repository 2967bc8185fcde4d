package com.galletro.ipccom;

/**
 * This interface contains the various static (final) string values that are
 * referenced by the Java IPCMessage class family. These constants are derived
 * from the fields defined by the Formtted message structure (<i>aka msg.h</i>)
 * defined for the Progress Messaging Framework, and facilitate interoperability
 * of Java marshalling components with the hosting infrastructure.
 * 
 */

public  interface IIPCMessageType {

	
	/**
	 *  IIPCMessageType defines the set of IPC Message Element Types
	 *            Note: this needs to be restructured, the hierarchy is not correct.
	 */
		
	
	/* Reseved ID values */

	public final static int IPCComMsgElem_MsgType				= 1;
	public final static int IPCComMsgElem_MsgNumber				= 2;
	public final static int IPCComMsgElem_SrcID					= 3;
	public final static int IPCComMsgElem_DestID				= 4;
	public final static int IPCComMsgElem_MsgModifier 			= 5;
	public final static int IPCComMsgElem_StatusCode 			= 6;
	public final static int IPCComMsgElem_BodyLength 			= 7;
	public final static int IPCComMsgElem_Body 					= 8;
	public final static int IPCComMsgElem_Level 				= 9;
	public final static int IPCComMsgElem_ConnID				= 10;
	public final static int IPCComMsgElem_BodyMsgType 			= 11;
	public final static int IPCComMsgElem_DisconReason			= 12;
	public final static int IPCComMsgElem_Properties			= 13;
	public final static int IPCComMsgElem_ResponseFlag		    = 14;
	/**
	 * This is a count, not an element id. It equals the number of ids from MsgType (1) to Body
	 * (8), and its value coincides with IPCComMsgElem_Body.
	 */
	public final static int IPCComMsg_RequiredElementCount 		= 8;
	
	
	/*	Request/Response message types */
	
	public final static int IPCComMsg_NullConnection 			= 0 ;	
	/**
	 * Each request has an odd value and its response the next even one. For example,
	 * ConnectRequest is 1 and ConnectResponse 2, and SendFrag is 7 and SendFragResp 8.
	 */
	public final static int  IPCComMsg_ConnectRequest 			= 1;
	public final static int  IPCComMsg_ConnectResponse 			= 2;
	public final static int  IPCComMsg_DisconnectRequest 		= 3;
	public final static int  IPCComMsg_DisconnectResponse 		= 4;
	public final static int  IPCComMsg_SendMessage 				= 5;
	public final static int  IPCComMsg_SendResponse 			= 6;
	public final static int  IPCComMsg_SendFrag 				= 7;
	public final static int  IPCComMsg_SendFragResp 			= 8;
	public final static int  IPCComMsg_CallbackMessage			= 9;
	public final static int  IPCComMsg_CallbackResponse 		= 10;
	public final static int  IPCComMsg_CallbackFrag				= 11;
	public final static int  IPCComMsg_CallbackFragResp			= 12;
		
		
	/* Security specific */
	public final static int IPCComMsgElem_SealCode				= 20;
	public final static int IPCComMsgElem_Ciphers				= 21;
	public final static int IPCComMsgElem_KeyMaterial			= 22;
	public final static int IPCComMsgElem_SealAlg				= 23;

	/* Connection specific */
	public final static int IPCComMsgElem_Service				= 40;
	/**
	 * Connection elements run from 40 to 46 for client-side values and from 60 to 61 for
	 * server-side values.
	 */
	public final static int IPCComMsgElem_InstallationID		= 41;
	public final static int IPCComMsgElem_ConnectUID		    = 42;
	public final static int IPCComMsgElem_ConnectToken 	    	= 43;
	public final static int IPCComMsgElem_CallbackURL 	  		= 44;
	public final static int IPCComMsgElem_ClientProps			= 45;
	public final static int IPCComMsgElem_ClientMgrProps		= 46;
	public final static int IPCComMsgElem_ServerProps			= 60;
	public final static int IPCComMsgElem_ServerMgrProps	= 61;

	/* IPC/RPC specific */
	public final static int IPCComMsgElem_BodyMsgModifier		= 81;
	/**
	 * These describe the body message, apart from MsgModifier (5) and StatusCode (6).
	 */
	public final static int IPCComMsgElem_BodyStatusCode		= 82;

	/* Encrypted elements */

	public final static int IPCComMsgElem_EncryptedElems		= 84;
	
	
	/**
	 * These reuse the values 1 and 2, which are also used by MsgType, MsgNumber and the connect
	 * message types. They can only be read as abort kinds where an abort kind is expected.
	 */
	public final static int IPCComMsgElem_AbortConnection	 	= 1;
	public final static int IPCComMsgElem_AbortMessage	 		= 2;

	
	/* IpccomStatusCodes */
	
	public final static long IPCComStatusSuccess = 200;
	/**
	 * IIPCMessage.messageStatus documents 200 for a response.
	 */
	public final static long IPCComStatusFailure = 404;
	
	/* default Timeout values */
	public final static int IPCComMsg_WaitForEver	=				(-1);
	/**
	 * -1 waits without limit and 0 does not wait.
	 */
	public final static int IPCComMsg_NoWait		=				0;
	/**
	 * Response flag values are longs, matching IIPCMessage.responseFlag.
	 */
	public final static long IPCComMsg_ResponseRequested		= 1;	
	public final static long IPCComMsg_NoResponseRequested		= 0;
	


	
	
}
