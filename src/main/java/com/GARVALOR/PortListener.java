/*
 * Receives UDP packets on port 2222 in a loop, decoding each packet with the platform charset and
 * storing the text in the component's GotText.
 */
package com.GARVALOR;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

class PortListener implements Runnable{ 
        GARVALOR udp;
        PortListener(GARVALOR udp){ 
            this.udp=udp;}
        public void run() { 
           try{
            // Stored in the shared dsocket so CloseToReceive can close it, which makes the blocked
            // receive throw and ends run.
            udp.dsocket = new DatagramSocket(2222);
            byte[] dt = new byte[1024]; 
            final DatagramPacket dp = new DatagramPacket(dt, dt.length);
            while (true) { 
                udp.dsocket.receive(dp);
                String text = new String(dt, 0, dp.getLength());
                udp.got_text = text;
                udp.GotText(udp.got_text);                
            }
           } catch (IOException e) {}
    } 
}
