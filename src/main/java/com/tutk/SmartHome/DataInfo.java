/*
 * Plain holder of seven public int fields, with no logic; all start at zero.
 */
package com.tutk.SmartHome;

public class DataInfo {
    public int nAID;
    public int nG;
    public int nB;
    public int nR;
    public int nOnOrOff;
    public int nType;
    public int nBrightness;
}
