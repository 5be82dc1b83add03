/*
 * Static helpers around a Bluetooth L2CAP link and service discovery data. sendMessage and
 * receiveMessage exchange whole strings as single packets, using the platform's default character
 * encoding on both sides. receiveMessage also reacts to a broken link: on the server side it drops
 * the connection from BluetoothServer.connectedPlayers, and on the client side it asks
 * BluetoothManager to wait for a new connection. describeServiceClasses and dumpAttributes walk a
 * device's service class bits and a service record's attributes, recursing through nested
 * sequences.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.ServiceRecord;

public final class Bluetooth
{
	/**
	 * Set by sendMessage to each outgoing string before the send is attempted, so it holds the
	 * text even when the send fails or is skipped for size.
	 */
	public static String lastMessage = "";

	private Bluetooth()
	{

	}

	public final static void describeServiceClasses(DeviceClass aDevice)
	{
		if (aDevice != null)
		{
			// Each tested mask below is a single bit, so a class word with several bits set adds
			// one name per set bit, in the fixed order of the tests.
			int serviceClass = aDevice.getServiceClasses();
			// Collect the names of the found service classes.
			Vector storage = new Vector();
			if ((serviceClass & 0x2000) > 0)
			{
				storage.addElement("LimitedDiscoverableMode");
			}
			
			if ((serviceClass & 0x10000) > 0)
			{
				storage.addElement("Positioning");
			}
			
			if ((serviceClass & 0x20000) > 0)
			{
				storage.addElement("Networking");
			}
			
			if ((serviceClass & 0x40000) > 0)
			{
				storage.addElement("Rendering");
			}
			
			if ((serviceClass & 0x80000) > 0)
			{
				storage.addElement("Capturing");
			}
			
			if ((serviceClass & 0x100000) > 0)
			{
				storage.addElement("ObjectTransfer");
			}
			if ((serviceClass & 0x200000) > 0)
			{
				storage.addElement("Audio");
			}
			if ((serviceClass & 0x400000) > 0)
			{
				storage.addElement("Telephony");
			}
			if ((serviceClass & 0x800000) > 0)
			{
				storage.addElement("Information");
			}
			// Copying into an array sized from the vector gives an empty array when none of the
			// tested bits is set.
			String[] serviceClassStrings = new String[storage.size()];
			storage.copyInto(serviceClassStrings);
		}
	}
	
	/**
	 * Expects a non-null record; each attribute's value goes to dumpElement with an empty prefix,
	 * which grows by two spaces per nesting level.
	 */
	public final static void dumpAttributes(ServiceRecord aRecord)
	{
		// Get the list of attribute IDs contained in this service record.
		int[] attrIDs = aRecord.getAttributeIDs();
		
		for (int i = 0; i < attrIDs.length; i++)
		{
			// Get the value for this attribute and dump it.
			DataElement attrVal = aRecord.getAttributeValue(attrIDs[i]);
			dumpElement(attrVal, attrIDs[i], "");
		}
	}

	/**
	 * Dispatches on the element's data type: sequences and alternatives recurse into each child
	 * with the same attribute ID, integers up to 64 bits are read with getLong, and the wider
	 * integer types are read as byte arrays and turned into a hex string.
	 */
	private final static void dumpElement(DataElement anElement, int anAttrID, String aPrefix)
	{
		int dataType = anElement.getDataType();
		
		switch (dataType)
		{
		case DataElement.BOOL: {
			boolean val = anElement.getBoolean();
			break;
			}
		case DataElement.DATSEQ:
		case DataElement.DATALT: {
			// walk the contained elements
			Enumeration e = (Enumeration)anElement.getValue();
			while (e.hasMoreElements())
			{
				DataElement elem = (DataElement)e.nextElement();
				dumpElement(elem,  anAttrID, aPrefix+"  ");
			}
			break;
			}
		case DataElement.U_INT_1:
		case DataElement.U_INT_2:
		case DataElement.U_INT_4:
		case DataElement.INT_1:
		case DataElement.INT_2:
		case DataElement.INT_4:
		case DataElement.INT_8: {
			long val = anElement.getLong();
			break;
			}
		case DataElement.U_INT_8:
		case DataElement.U_INT_16:
		case DataElement.INT_16: {
			byte[] bytes = (byte[])anElement.getValue();
			String hex = "";
			for (int i = 0; i < bytes.length; i++)
			{
				hex = hex + Integer.toHexString(bytes[i]);
			}
			break;
			}
		case DataElement.URL: {
			anElement.getValue();
			break;
			}
		case DataElement.UUID:
		case DataElement.STRING: {
			anElement.getValue();
			break;
		}
		default: {
			break;
		}
	}
	}
	
	/**
	 * The caller must pass an open connection; an IOException from getTransmitMTU or send is
	 * caught here and not rethrown, so the caller gets no signal that the send failed.
	 */
	public final static void sendMessage(L2CAPConnection aConnection, String aMessage)
	{
		
		Bluetooth.lastMessage = aMessage;
		try 
		{
			// getBytes uses the platform default encoding, which has to match the decoding that
			// receiveMessage does on the other side.
			byte[] message = aMessage.getBytes();
			int transmitMTU = aConnection.getTransmitMTU();
			// messages larger than one packet are not sent
			if (message.length <= transmitMTU)
			{
				aConnection.send(message);
			}
		} 
		catch (IOException e)
		{
			GameMessenger.getInstance();
		}

	}
	
	/**
	 * Returns the received text, "0" when a read fails on the server side, or null when a read
	 * fails on the client side after waiting for a new connection has begun.
	 */
	public final static String receiveMessage(L2CAPConnection aConnection, int aPause)
	{
		int milliseconds = 100;
		
		String next = null;
		
		try 
		{
			// pause before processing response
			if (milliseconds > 0)
			{
				// Every read follows a fixed 100 ms sleep; an interrupt only ends the sleep early,
				// and the read still happens.
				try {
					Thread.sleep(milliseconds);
				} catch (InterruptedException e) {}
			}

			int receiveMTU = aConnection.getReceiveMTU();
			// The buffer is sized to the receive MTU, so one call reads at most one packet, and
			// bytesRead limits the string so the unused tail of the buffer is not decoded.
			byte[] byteArrayResult = new byte[receiveMTU];
			// read into the buffer.
			int bytesRead = aConnection.receive(byteArrayResult);
			// parse out the client's response. this assumes that the
			// client is using the same encoding as the default
			// encoding of the J2ME device.
			next = new String(byteArrayResult, 0, bytesRead);                                     
		} 
		catch (IOException e) 
		{
			// A failed read is treated as a lost link: the server forgets this connection, while
			// the client clears its connected flag and starts waiting for a new link before
			// returning null.
			if (GameMessenger.getInstance().isServer)
			{
				BluetoothServer.connectedPlayers.removeElement(aConnection);
				return "0";
			}
			else
			{
				BluetoothManager.getInstance().connected = false;
				BluetoothManager.getInstance().waitForConnection();				
			}
		}
		
		return next;

	}

}
