/* Stand-in for one device on the P2P network (declared in standin-devices.txt): UID, class code, password, reachability. */
package com.tutk.IOTC.standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Device {
    public final String uid;
    public final int classCode;
    public volatile String password;
    /** false: connecting fails with -90; hang 1: IOTC connect never answers, 2: the RDT channel never opens. */
    public volatile boolean online = true;
    public volatile int hang;
    final List<Net.Session> sessions = new CopyOnWriteArrayList<>();

    public Device(String uid, int classCode, String password) {
        this.uid = uid;
        this.classCode = classCode;
        this.password = password;
    }

    /** Bytes the app wrote on an RDT channel. */
    protected void receive(Net.Session s, byte[] data) {
    }

    /** Sends to every connected app. */
    protected void push(byte[] data) {
        for (Net.Session s : sessions) s.send(data);
    }

    /** The link to every app drops: session checks report -23. */
    public void drop() {
        for (Net.Session s : sessions) s.lost = true;
    }
}
