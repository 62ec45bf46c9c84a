/* Stand-in for the P2P SDK's com.tutk.IOTC.St_RDT_Status: channel status filled by RDTAPIs.RDT_Status_Check. */
package com.tutk.IOTC;

public class St_RDT_Status {
}
