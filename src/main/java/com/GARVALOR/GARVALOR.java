package com.GARVALOR;

import android.app.Activity;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.PropertyCategory;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.common.PropertyTypeConstants;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

// PORT 6789 Server-side listener - PORT is in SendPacket method
/**
 * SendPacket to send UDP message
 * 
*/

@DesignerComponent(version = GARVALOR.VERSION,
    category = ComponentCategory.EXTENSION,
    description = "Send/Receive UDP. WiFi. GotText needs a Clock component." +
                  "Alex Sample - sample.example ",
    nonVisible = true,
	iconName = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABIAAAASCAYAAABWzo5XAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAAEnQAABJ0Ad5mH3gAAAB6SURBVDhPY/wPBAxUAExQmmLAqLTRB+yiu36bwQLKm3zBNIgPY4MATB4EkMVhgCgXoRuKDVDkNZAFMJeSZBA+V1EtsCkyCORCmCsHh4tggQ3Cg8NFyIAkg2BpBhugvouQo5IcQJSLQBbg8xYIUK88evXqFZRJCWBgAAC3BizUI4LIUwAAAABJRU5ErkJggg==")
@SimpleObject(external = true)
@UsesPermissions(permissionNames = "android.permission.INTERNET, android.permission.ACCESS_WIFI_STATE")
public class GARVALOR
    extends AndroidNonvisibleComponent
    implements Component
{

    public static final String DEFAULT_GOT_TEXT = "";
    public static final int VERSION = 1;
    String got_text = "-";
    private ComponentContainer container;
    int portToReceive2;
    int sizePacket2;
    int toPort2;
    InetAddress toAddr;
    String text2;
    int fromPort2;
    final private Activity activity;
    DatagramSocket dsocket;
    
    /**
     * Creates a new component.
     *
     */

    public GARVALOR(ComponentContainer container) {
        super(container.$form());
        this.container = container;  
	    // Starts GotText at the designer default, the empty string.
	    GotText(DEFAULT_GOT_TEXT);
        activity = container.$context();
    }

	@SimpleFunction(description = "Close to receive.") 
  public void CloseToReceive() {
    // dsocket stays null until a ToReceive thread has created its socket.
    if (dsocket != null) {
      dsocket.close();
    }
  }
    
	@SimpleFunction(description = "Get local IP.") 
  public String GetLocalIp() {
    try {
      Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

      while (interfaces.hasMoreElements()) {
        NetworkInterface networkInterface = interfaces.nextElement();
        Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();

        while (inetAddresses.hasMoreElements()) {
          InetAddress inetAddress = inetAddresses.nextElement();

          // Returns the first non-loopback IPv4 address in interface enumeration order. It returns
          // null if there is none or the lookup throws.
          if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
            return inetAddress.getHostAddress();
          }
        }
      }
    } catch (SocketException e) {
      e.printStackTrace();
    }

    return null;
  }

    @SimpleProperty(
        category = PropertyCategory.BEHAVIOR)
    public String GotText() {
        return got_text;
    }

    /**
    * Text is received in GotText propertie. Use GotText with a Clock component.
    */
    
	@DesignerProperty(
        defaultValue = "",
        editorType = PropertyTypeConstants.PROPERTY_TYPE_STRING)	
	@SimpleProperty(
	  description = "This propertie changes with ToReceive block. It needs a Clock component.")
    public void GotText(String got_text) {
        this.got_text = got_text;
    }

    /**
    * Send Packet.
    */
    
	@SimpleFunction(description = "Send Packet.")
    public void SendPacket(String addr, final int toPort, final String text,
                                                 final int fromPort) {
        this.toPort2 = toPort;
        this.text2 = text;
        this.fromPort2 = fromPort;
		// Network calls, the address lookup included, may not run on the Android main thread.
		// The thread sends the call's own parameters.
		new Thread(new Runnable() {
			@Override public void run() {
				DatagramSocket dsocketSend = null;
				try {
					// An address that can't be resolved throws UnknownHostException, an
					// IOException, and drops the message.
					InetAddress address = InetAddress.getByName(addr);
					// Binding to fromPort sets the sender's source port, and 0 lets the system
					// pick one. A bind failure drops the message with no report.
					dsocketSend = new DatagramSocket(fromPort);
					// Encoded with the platform default charset, while ServidorUDP decodes as
					// UTF-8.
					byte[] data = text.getBytes();
					DatagramPacket dp = new DatagramPacket(data, data.length, address, toPort);
					dsocketSend.send(dp);
					dsocketSend.disconnect();
					dsocketSend.close();
				}
				catch (IOException e) {

				}
				finally {
					// A failed send closes the socket too, so fromPort is free for later sends.
					if (dsocketSend != null) {
						dsocketSend.close();
					}
				}
			}
		}).start();
    }
	
    @SimpleEvent(description="Got text from ToReceive block.")
    public void TextReceived(String incomingText) {
        EventDispatcher.dispatchEvent(this,"TextReceived", incomingText);
    }
    
	/**
    * Text is received in GotText propertie. Use GotText with a Clock component.
    */
    
	@SimpleFunction(description = "Text is received in GotText propertie. Use GotText with a Clock component.")
	public void ToReceive(final int portToReceive, final int sizePacket) {
        this.portToReceive2 = portToReceive;
        this.sizePacket2 = sizePacket;
		new Thread(new Runnable() {
			@Override public void run() {
				try {
					// The socket is stored in dsocket so CloseToReceive can close it, which makes
					// receive throw and ends this loop. If the port is already bound, the thread
					// ends silently.
					dsocket = new DatagramSocket(portToReceive);
					byte[] dt = new byte[sizePacket];
					DatagramPacket dp = new DatagramPacket(dt, sizePacket);
					while (true) {
						dsocket.receive(dp);
						// Only dp.getLength() bytes are decoded, so leftovers from a longer
						// earlier packet in the reused buffer are ignored. Datagrams longer than
						// sizePacket are cut to that size, and the platform default charset is
						// used.
						final String text = new String(dt, 0, dp.getLength());
						got_text = text;
                        // receive blocks on a worker thread, so the event is posted to the UI
                        // thread, carrying this packet's own text.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                            TextReceived(text); 
                            }
                        });
					}
				}
				catch (IOException e) {

				}
			}
		}).start();
	}
    
    public class ClienteUDP {
        /**
         * Sends to fixed port 6789, the port ServidorUDP listens on. Exceptions are discarded.
         */
        public void Cliente(String mensaje, String IP){
            DatagramSocket aSocket = null;
            try {
                /* Creamos un socket de datagramas del lado del cliente, para enviar o recibir paquetes. */
                aSocket = new DatagramSocket();
        
                /* Identificamos el mensaje a enviar como cadena de bytes. */
                byte[] message = mensaje.getBytes();
            
                /* Identificamos la dirección IP del host remoto */
                InetAddress aHost = InetAddress.getByName(IP);
        
                /* Definimos el puerto del servidor. */
                int serverPort = 6789;
        
                /* Construimos un datagrama para enviar el mensaje al servidor:
                 * 1. El mensaje a enviar (como cadena de bytes).
                 * 2. El tamaño del mensaje
                 * 3. La dirección IP del servidor.
                 * 4. Puerto de destino
                 *
                 */
                 
                DatagramPacket request = new DatagramPacket(message,  message.length, aHost, serverPort);
                // Este datagrama estará listo para enviarse o recibirse a través del DatagramSocket aSocket que lo ha creado. Dicho socket, podrá ser cerrado con el método close().
                aSocket.send(request);
                aSocket.close(); //Cerramos el socket
            }
            catch (SocketException e){}
            catch (IOException e){}
            finally {
                // Also closed when the lookup or the send throws.
                if (aSocket != null) {
                    aSocket.close();
                }
            }
        }
    }
    
    public class ServidorUDP {
        public void Server(){
            DatagramSocket serverSocket;
            serverSocket = null;
            
            try
            {
                serverSocket=new DatagramSocket(6789);
                byte[] receiveData = new byte[1000];
                while (true)
                { 
                    // A new packet each pass keeps the receive length at the full 1000 bytes, and
                    // longer datagrams are truncated.
                    DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length); 
                    // El programa permanece bloqueado en el método receive hasta que llegue un paquete al puerto donde estamos esperando.
                    serverSocket.receive(receivePacket);
                    
                    // Extraemos la cadena de bytes del paquete. 
                    String sentence = new String( receivePacket.getData(), 0, receivePacket.getLength(), StandardCharsets.UTF_8); 
                    
                    // Only updates got_text, with no TextReceived event.
                    got_text = sentence; 
                    
                } // Fin While
            } 
            catch (SocketException e){} 
            catch (IOException e){}
        }
    }
}
