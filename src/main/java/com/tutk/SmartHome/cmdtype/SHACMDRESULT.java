/*
 * Common fields that every command result subclass inherits: operation, command length, stage.
 */
package com.tutk.SmartHome.cmdtype;

import com.tutk.SmartHome.dev.CMDType;

public class SHACMDRESULT {

	public CMDType operation;
	public int cmdLength;
	public int stage;
}
