/*
 * Defines the integer codes of the IPCCom wire format in three independent groups: message types,
 * bitmask flags and message element identifiers. Values repeat across the groups (1 is a connect
 * request, an accept flag and a source id), so a code only has meaning together with the field it
 * is read from. Any class implementing the interface can use the names unqualified.
 */
package com.galletro.ipccom;

/**
 * Message type, bitmask and message element identifiers used in the
 *      IPCCom wire message format.
*/
public interface IPCComMessages
{
    public final static int IPCComMsg_ConnectRequest = 1;
    public final static int IPCComMsg_ConnectResponse = 2;
    public final static int IPCComMsg_DisconnectRequest = 3;
    public final static int IPCComMsg_DisconnectResponse = 4;
    /**
     * Each fragment code is its whole-message code plus one, e.g. SendMessage 10 and SendFrag 11,
     * ResponseMessage 12 and ResponseFrag 13.
     */
    public final static int IPCComMsg_SendMessage = 10;
    public final static int IPCComMsg_SendFrag = 11;
    public final static int IPCComMsg_ResponseMessage = 12;
    public final static int IPCComMsg_ResponseFrag = 13;
    public final static int IPCComMsg_CallbackMessage = 20;
    public final static int IPCComMsg_CallbackFrag = 21;
    public final static int IPCComMsg_CallbackResponse = 22;
    public final static int IPCComMsg_CallbackFragResp = 23;
    /**
     * Flags are distinct powers of two, each on its own bit, so they can be combined; Fragment
     * with AbortConnection gives 4 | 8 = 12.
     */
    public final static int IPCComMsgBM_AcceptConnection = 1;
    public final static int IPCComMsgBM_RejectConnection = 2;
    public final static int IPCComMsgBM_Fragment = 4;
    public final static int IPCComMsgBM_AbortConnection = 8;
    public final static int IPCComMsgBM_ServerAborting = 16;
    /**
     * Element identifiers run without gaps from 1 to 19.
     */
    public final static int IPCComMsgElem_SrcID = 1;
    public final static int IPCComMsgElem_DestID = 2;
    public final static int IPCComMsgElem_ClientMgrID = 3;
    public final static int IPCComMsgElem_ServerMgrID = 4;
    public final static int IPCComMsgElem_ConnectUID = 5;
    public final static int IPCComMsgElem_ConenctToken = 6;
    public final static int IPCComMsgElem_ConnectURL = 7;
    public final static int IPCComMsgElem_ClientProps = 8;
    public final static int IPCComMsgElem_ServerProps = 9;
    public final static int IPCComMsgElem_MsgNumber = 10;
    public final static int IPCComMsgElem_MsgID = 11;
    public final static int IPCComMsgElem_MsgBitmask = 12;
    public final static int IPCComMsgElem_MsgBody = 13;
    public final static int IPCComMsgElem_Seal = 14;
    public final static int IPCComMsgElem_InstallationID = 15;
    public final static int IPCComMsgElem_CipherSuites = 16;
    public final static int IPCComMsgElem_CipherMaterial = 17;
    public final static int IPCComMsgElem_CallbackPort = 18;
    public final static int IPCComMsgElem_CallbackSSLPort = 19;
}
