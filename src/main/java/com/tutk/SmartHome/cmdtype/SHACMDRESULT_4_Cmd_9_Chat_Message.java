/*
 * Chat message result: a byte _9_bySN plus message bytes and their length, in an eagerly created
 * holder.
 */
package com.tutk.SmartHome.cmdtype;

public class SHACMDRESULT_4_Cmd_9_Chat_Message extends SHACMDRESULT{
	
	public class SMessage{
		public int   nMessageLen;
		public byte[] pMessage;
	}
	
	public byte _9_bySN;
	public SMessage _9_chat_message;

	public SHACMDRESULT_4_Cmd_9_Chat_Message(){
		_9_chat_message = new SMessage();
	}
}
