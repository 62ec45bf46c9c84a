package com.lormeto.SmartHome.device;

import com.tutk.SmartHome.dev.SmartDevBase;

/** Power strip (SmartPowerStrip, Bilink 4-channel): a plain device on the command layer. */
public class TUTKPowerStrip extends SmartDevBase {
}
