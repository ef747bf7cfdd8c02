/*
 * Builds fixed command frames for a pulse oximeter, writes a table-driven CRC-8 into each frame's
 * last byte and sends the frames through a shared Isender. Constructing a FOSendCMDThread installs
 * its sender in a static field, so every static command method sends through the sender of the
 * most recently constructed instance. Until one is constructed, those methods send nothing.
 * Running the thread adds a periodic heartbeat frame, and when the loop ends it closes the sender
 * only if no newer instance has replaced it. The 68b/47 setters patch payload bytes into their
 * static frames, and SendCommand fills in the checksum just before each write.
 */
package com.fennolor.FingerOximeter;

import android.util.Log;

import com.fennolor.base.BaseThread;
import com.fennolor.base.Isender;

import java.io.IOException;

public class FOSendCMDThread extends BaseThread   
{
	public static final String TAG = "FOSendCMDThread" ;
	/**
	 * This field is static so the static command methods can reach it, and each new constructor
	 * call replaces the previous value.
	 */
	private static Isender sender ;
	// The thread constructed last, whose sender the static sends use.
	private static volatile FOSendCMDThread current ;
	public FOSendCMDThread(Isender sender) 
	{
		// Because SendCommand reads only this static field, a thread started earlier also sends
		// its heartbeat through the newly installed sender.
		FOSendCMDThread.sender = sender ;
		current = this ;
	}
	/**
	 * The final byte of each frame here is a checksum slot; SendCommand recomputes it in place
	 * before every write, so the value stored here is overwritten.
	 */
	private static byte[] _command_version 					= { (byte) 0xAA, (byte) 0x55, (byte) 0x0F, (byte) 0x02, (byte) 0x83, (byte) 0x77 } ;
	/**
	 * This array holds the same bytes as _command_query68b_version, so SendCMD_BabyMonitorVer and
	 * query68b_version send identical frames.
	 */
	private static byte[] _command_version_babymonitor		= { (byte) 0xAA, (byte) 0x55, (byte) 0xF0, (byte) 0x02, (byte) 0x81, (byte) 0x19 } ;
	private static byte[] _command_para_on 					= { (byte) 0xAA, (byte) 0x55, (byte) 0x0F, (byte) 0x03, (byte) 0x84, (byte) 0x01, (byte) 0xE0 } ;
	private static byte[] _command_para_off 				= { (byte) 0xAA, (byte) 0x55, (byte) 0x0F, (byte) 0x03, (byte) 0x84, (byte) 0x00, (byte) 0xBE } ;
	private static byte[] _command_wave_on 					= { (byte) 0xAA, (byte) 0x55, (byte) 0x0F, (byte) 0x03, (byte) 0x85, (byte) 0x01, (byte) 0x24 } ;
	private static byte[] _command_wave_off 				= { (byte) 0xAA, (byte) 0x55, (byte) 0x0F, (byte) 0x03, (byte) 0x85, (byte) 0x00, (byte) 0x7A } ;
	private static byte[] _command_heartbeat 				= { (byte) 0xAA, (byte) 0x55, (byte) 0x0F, (byte) 0x03, (byte) 0x80, (byte) 0x02, (byte) 0x39 } ;

	@Override
	public void run() 
	{
		// Repeats the heartbeat frame every 2 s until stopped; any exception ends the loop, then
		// the sender is closed and status reset, unless a thread constructed since uses them.
		super.run() ;
		try 
		{
			while( !stop )
			{
				SendCommand( _command_heartbeat );
				sleep(2000) ;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if(current == this)
			{
				if(sender != null)
				{
					sender.close() ;
				}
				StatusMsg.init() ;
			}
		}
	}

	/**
	 * Like every static send here, this method prints and swallows an IOException from the sender,
	 * so callers cannot tell whether the frame was written.
	 */
	public static void SendCMDID()
	{
		try 
		{
			SendCommand( _command_version );
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	public static void SendCMD_BabyMonitorVer() 
	{
		try 
		{
			SendCommand( _command_version_babymonitor );
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	public static void SendCMDEnablePARA()
	{
		try 
		{
			SendCommand(_command_para_on);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	public static void SendCMDDisablePARA()
	{
		try 
		{
			SendCommand( _command_para_off );
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

   
	public static void SendCMDEnableWAVE()
	{
		try 
		{
			SendCommand( _command_wave_on );
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	public static void SendCMDDisableWAVE()
	{
		try 
		{
			SendCommand( _command_wave_off );
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	
	
	//-----------------------for 68b and 47------------------------------------//
	private static byte[] _command_query68b_version 			= { (byte) 0xAA, (byte) 0x55, (byte) 0xF0, (byte) 0x02, (byte) 0x81, (byte) 0x19 } ;		//read version	
	private static byte[] _command_query68b_devSN_47 			= { (byte) 0xAA, (byte) 0x55, (byte) 0xF0, (byte) 0x02, (byte) 0x82, (byte) 0x85 } ;		//read device serial No.
	private static byte[] _command_query68b_devTime_47 			= { (byte) 0xAA, (byte) 0x55, (byte) 0x0F, (byte) 0x02, (byte) 0x86, (byte) 0x48 } ;		//read device time
	private static byte[] _command_setting68b_devTime_47 		= { (byte) 0xAA, (byte) 0x55, (byte) 0x0F, (byte) 0x09, (byte) 0x87,             (byte) 0x00, 						(byte) 0x00,                      (byte) 0x00,                          (byte) 0x00,                         (byte) 0x00,                       (byte) 0x00, (byte)0x00, (byte) 0x00 } ; //setting device time
	private static byte[] _command_setting68b_alertParam_47		= { (byte) 0xAA, (byte) 0x55, (byte) 0x0F, (byte) 0x09, (byte) 0x8C,             (byte) 0x00, 						(byte) 0x00,                      (byte) 0x00,                          (byte) 0x00,                         (byte) 0x00,                       (byte) 0x00, (byte)0x00, (byte) 0x00 } ; //setting alert param
	private static byte[] _command_get68b_record_47 			= { (byte) 0xAA, (byte) 0x55, (byte) 0x0F, (byte) 0x04, (byte) 0x8A,             (byte) 0x00, 						(byte) 0x00,                      (byte) 0x00 } ; //get &read record
	private static byte[] _command_delete68b_record_47 			= { (byte) 0xAA, (byte) 0x55, (byte) 0x0F, (byte) 0x02, (byte) 0x8D, (byte) 0x68 } ; //delete record
	
	public static void query68b_version()
	{
		try 
		{
			SendCommand( _command_query68b_version );
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	public static void query68b_devSN_47()
	{
		try 
		{
			SendCommand( _command_query68b_devSN_47 );
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	public static void query68b_devTime_47()
	{
		try 
		{
			SendCommand( _command_query68b_devTime_47 );
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	public static void setting68b_devTime_47(int year, int month, int day, int hour, int minute, int second)
	{
		try 
		{
			// The year is split big-endian over two bytes, keeping its low 16 bits: 300 (0x012C)
			// gives 0x01 then 0x2C. Month through second are each cut to their low 8 bits, byte 12
			// is left for SendCommand's checksum, and the values stay in the static array until
			// the next call.
			_command_setting68b_devTime_47[5] = (byte) (year >> 8) ;
			_command_setting68b_devTime_47[6] = (byte) year ;
			_command_setting68b_devTime_47[7] = (byte) month ;
			_command_setting68b_devTime_47[8] = (byte) day ;
			_command_setting68b_devTime_47[9] = (byte) hour ;
			_command_setting68b_devTime_47[10] = (byte) minute ;
			_command_setting68b_devTime_47[11] = (byte) second ;
			SendCommand( _command_setting68b_devTime_47 );
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	} 
	
	public static void setting68b_alertParam_47(int readOrWrite,
    										int alertIsOn,
    										int spo2Lo ,
    										int PRLo,
    										int PRHi,
    										int pulseBeepIsOn, 
    										int sensorAlertIsOn)
	{
		// Each of the seven arguments is truncated to its low 8 bits and written into bytes 5 to
		// 11. Byte 12 is the checksum slot that SendCommand fills in, and the values remain in the
		// static array after the call.
		_command_setting68b_alertParam_47[5] = (byte) readOrWrite ;
		_command_setting68b_alertParam_47[6] = (byte) alertIsOn ;			
		_command_setting68b_alertParam_47[7] = (byte) spo2Lo ;				
		_command_setting68b_alertParam_47[8] = (byte) PRLo ;					
		_command_setting68b_alertParam_47[9] = (byte) PRHi ;					
		_command_setting68b_alertParam_47[10] = (byte) pulseBeepIsOn ;		
		_command_setting68b_alertParam_47[11] = (byte) sensorAlertIsOn ;		
		try {
			SendCommand( _command_setting68b_alertParam_47 );
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void get68b_record_47(int record_index)
	{
		// The record index is written big-endian into bytes 5 and 6, so only its low 16 bits
		// survive: 300 becomes 0x01, 0x2C, while 65536 wraps to 0x00, 0x00. Byte 7 carries the
		// checksum.
		_command_get68b_record_47[5] = (byte) ((record_index >> 8) & 0xff);
		_command_get68b_record_47[6] = (byte) (record_index & 0xff);
		try 
		{
			SendCommand( _command_get68b_record_47 );
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	public static void delete68b_record_47()
	{
		try 
		{
			SendCommand( _command_delete68b_record_47 );
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	 
	
	//-----------------------------------------------------------------//
	// CRC-8 lookup table
	static byte crc_table[] = {
		0, 94, -68, -30, 97, 63, -35, -125,
		-62, -100, 126, 32, -93, -3, 31, 65,
		-99, -61, 33, 127, -4, -94, 64, 30,
		95, 1, -29, -67, 62, 96, -126, -36,
		35, 125, -97, -63, 66, 28, -2, -96,
		-31, -65, 93, 3, -128, -34, 60, 98,
		-66, -32, 2, 92, -33, -127, 99, 61,
		124, 34, -64, -98, 29, 67, -95, -1,
		70, 24, -6, -92, 39, 121, -101, -59,
		-124, -38, 56, 102, -27, -69, 89, 7,
		-37, -123, 103, 57, -70, -28, 6, 88,
		25, 71, -91, -5, 120, 38, -60, -102,
		101, 59, -39, -121, 4, 90, -72, -26,
		-89, -7, 27, 69, -58, -104, 122, 36,
		-8, -90, 68, 26, -103, -57, 37, 123,
		58, 100, -122, -40, 91, 5, -25, -71,
		-116, -46, 48, 110, -19, -77, 81, 15,
		78, 16, -14, -84, 47, 113, -109, -51,
		17, 79, -83, -13, 112, 46, -52, -110,
		-45, -115, 111, 49, -78, -20, 14, 80,
		-81, -15, 19, 77, -50, -112, 114, 44,
		109, 51, -47, -113, 12, 82, -80, -18,
		50, 108, -114, -48, 83, 13, -17, -79,
		-16, -82, 76, 18, -111, -49, 45, 115,
		-54, -108, 118, 40, -85, -11, 23, 73,
		8, 86, -76, -22, 105, 55, -43, -117,
		87, 9, -21, -75, 54, 104, -118, -44,
		-107, -53, 41, 119, -12, -86, 72, 22,
		-23, -73, 85, 11, -120, -42, 52, 106,
		43, 117, -105, -55, 74, 20, -10, -88,
		116, 42, -56, -106, 21, 75, -87, -9,
		-74, -24, 10, 84, -41, -119, 107, 53
	};
    
	/**
	 * Computes a table-driven CRC-8 over srcCRC[0..len-2] starting from 0 and stores it in
	 * srcCRC[len-1], modifying the array in place. len must be at least 1 and at most
	 * srcCRC.length.
	 */
	public static void getCRC(byte[] srcCRC , int len)
	{
		byte crc = 0 ; 
	
		int i = 0 ;
		for( i=0; i<len-1; ++i )
		{	
			// Both operands are signed bytes promoted to int with sign extension, so the mask is
			// what keeps the index within 0..255. For example, a byte of 0xAA (-86) XOR a crc of 0
			// gives -86, and -86 & 0xFF gives 170.
			crc = crc_table[ (crc ^ srcCRC[i]) & 0xFF ];         
		}
	
		// When len is 1 the loop is skipped, so no bytes are folded and 0 is written to index 0.
		srcCRC[i] = crc;
	}
	
    private static void SendCommand(byte[] cmd) throws IOException
    {
    	// With no sender installed, the frame is dropped silently and its checksum is not
    	// computed.
    	if(sender != null)
    	{
	    	// The checksum is written before logging and sending, so the logged bytes match
	    	// exactly what goes out. Because the CRC covers cmd.length, the frame's last byte is
	    	// always the checksum slot.
	    	getCRC(cmd, cmd.length) ;
	    	
	    	cmdLog( cmd ) ;
	    	
	    	sender.send(cmd) ;
    	}
    }
    
	/**
	 * This public switch is read on every send; while it is false, cmdLog returns before building
	 * any string.
	 */
	public static boolean bPrint = false ;
    private static void cmdLog( byte[] cmd)
    {
    	if(!bPrint )
    	{
    		return ;
    	}
    	
    	
    	String st = "" ;
    	for(int j = 0 ; j < cmd.length ; j ++ )
    	{
    		// The Formatter prints a negative Byte as its unsigned value, so (byte)0xAA appears as
    		// "aa", and each byte is followed by a space.
    		st += String.format("%02x", cmd[j]) + " " ;
    	}
    	Log.i( TAG, "send cmd->" + st) ;
    }
}
