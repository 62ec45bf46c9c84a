/*
 * Callbacks for gateway IFTTT rules: the rule bytes received, or a rule id deleted or edited.
 */
package com.tutk.SmartHome.dev;

public interface IRegisterGatewayIftttListener {
	void receiveGatewayIfttt(
    String strGatewayId, byte[] arrAccessoryIfttt);
	void deleteGatewayIfttt(
    String strGatewayId, int ifttt_id);
  void editGatewayIfttt(
      String strGatewayId, int ifttt_id);
}
