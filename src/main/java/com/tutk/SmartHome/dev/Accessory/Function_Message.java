package com.tutk.SmartHome.dev.Accessory;

/** Held (unused) by AccessoryBase. */
public class Function_Message {
}
