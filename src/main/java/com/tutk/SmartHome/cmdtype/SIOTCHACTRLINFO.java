package com.tutk.SmartHome.cmdtype;

import com.tutk.IOTC.St_RDT_Status;
import com.tutk.IOTC.St_SInfo;
import com.tutk.SmartHome.ConnectionObserver;

import java.util.ArrayList;

/**
 * Per-connection state. Only isConnectionAlive is initialised here. Every other reference,
 * including both FIFOs and devInfo, stays null until assigned.
 */
public class SIOTCHACTRLINFO{
	
	public ConnectionObserver delegate;										
	
	public St_SInfo pSessionStatus;
    public St_RDT_Status pChannelStatus;
    
    public Integer isConnectionAlive;                //flag to notify receive thread to close; flag to notify verify_password thread to send 
    
    public int nConntMode;                           //0/1 = P2P/RELAY.
    
    public int nConnt_Timeout;                       //how many times the connection is timeout.
    
    public int nSessionIDConnStop;                   //This is a connection indication, when is stoping, the session ID.
    
    public ArrayList<byte[]> rdtFIFO;			     //RDT FIFO buffer.
    public ArrayList<SCMDFIFOITEM> rdtCmdFIFO;	     //RDT FIFO buffer.
    
    public int nSessionID;                           //current IOCTRL session ID start index with 1 for AV server match;
    public int nDevNAT;                              //current device's NAT type. 0 for Cone, 1 for restrict.
    public int nClientNAT;                           //current client's NAT type. 0 for Cone, 1 for restrict.
    
    //it is the index of the channel for AV server match;
    //channel is always 0 when using AV server to transfer data;
    //we will use different channel for sending variant types of data. 
    
    public int nChannelID;
    
    public boolean bWithSessionChk;                  //does this session need to check status; 1: need to check.
    public SIOTCDEVINFO devInfo;                     //the device info.

	public SIOTCHACTRLINFO()
    {
        // Starts at 0. The flag is an Integer object, so a holder can replace it, but it cannot be
        // changed in place.
        isConnectionAlive = new Integer(0);
    }

}
