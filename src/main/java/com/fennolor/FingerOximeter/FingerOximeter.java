/*
 * Facade that owns one receive thread, one FOSendCMDThread and one AnalyseData thread, all sharing
 * the reader, sender and callback passed in. Start replaces all three threads, then begins
 * enabling parameter output and asks for the device ID. Stop tears the threads down analyse-first.
 * Command methods act only while a send thread exists, and short helper threads repeat enable
 * frames up to ten times.
 */
package com.fennolor.FingerOximeter;

import com.fennolor.base.BaseDate;
import com.fennolor.base.BaseThread;
import com.fennolor.base.Ireader;
import com.fennolor.base.Isender;
import com.fennolor.base.Receive;

public class FingerOximeter
{
	private Ireader reader ;
	private Isender sender ;
	private IFingerOximeterCallBack callBack ;
	
	private Receive recvTh ;
	private FOSendCMDThread sendTh ;
	private AnalyseData analyseTh ;
	
	public FingerOximeter(Ireader reader , Isender sender ,IFingerOximeterCallBack _callBack )
	{
		this.reader = reader ;
		this.callBack = _callBack ;
		this.sender = sender ; 
		StatusMsg.init() ;
	}
	
	/**
	 * Calling Start again stops and replaces each existing thread, so at most one of each is held.
	 */
	public void Start()
	{
		StatusMsg.init() ;
		if(recvTh != null )
		{
			recvTh.Stop() ;
			recvTh = null ;
		}
		recvTh = new Receive(reader , callBack ) ;
		recvTh.start() ;
		
		if(sendTh != null )
		{
			sendTh.Stop() ;
			sendTh = null ;
		}
		sendTh = new FOSendCMDThread(sender) ;
		sendTh.setName("sendcmd thread") ;
		sendTh.start() ;
		
		if(analyseTh != null )
		{
			analyseTh.Stop() ;
			analyseTh = null ;
		}
		analyseTh = new AnalyseData(callBack) ;
		analyseTh.setName("analyse thread") ;
		analyseTh.start() ;
		
		// This call must follow the creation of sendTh, because SetParamAction does nothing while
		// sendTh is null and the new FOSendCMDThread has just installed the sender that the static
		// sends use.
		SetParamAction(true) ;
		FOSendCMDThread.SendCMDID() ;
	}
	
	public void Stop()
	{
		StatusMsg.init() ;
		if(analyseTh != null)
		{
			analyseTh.Stop() ;
			analyseTh = null ;
		}
		if(sendTh != null )
		{
			sendTh.Stop() ;
			sendTh = null ;
		}
		if(recvTh != null)
		{
			recvTh.Stop() ;
			recvTh = null ;
		}
		System.gc() ;
	}
	
	/**
	 * Only the receive and analyse threads pause; the send thread keeps sending its heartbeat.
	 */
	public void Pause()
	{
		if(recvTh != null)
		{
			recvTh.Pause() ;
		}
		if(analyseTh != null)
		{
			analyseTh.Pause() ;
		}
	}
	
	public void Continue()
	{
		if(recvTh != null)
		{
			recvTh.Continue() ;
		}
		if(analyseTh != null)
		{
			analyseTh.Continue() ;
		}
	}
	
	public void QueryDeviceVer()
	{
		if(sendTh != null)
		{
			new Thread()
			{
				@Override
				public void run()
				{
					// The flag is cleared first so that an earlier version read does not end the
					// loop at once. Up to 4 rounds of three frames run, about one second each,
					// until isReadVer becomes true, and an interrupt sets the flag to end the
					// loop.
					BaseDate.isReadVer = false ;
					int cnt = 0 ;
					while(!BaseDate.isReadVer && cnt < 4)
					{	
						try 
						{
							//--send cmd-AA 55 0F 02 83 77--------
							Thread.sleep(300) ;
							FOSendCMDThread.SendCMDID() ;
													
							//--send cmd-AA 55 F0 02 81 19--------
							Thread.sleep(500) ;
							FOSendCMDThread.query68b_version() ;
							
							//--send cmd-AA 55 F0 02 81 19 -------- for baby monitor
							Thread.sleep(200) ;
							FOSendCMDThread.SendCMD_BabyMonitorVer() ;
						}
						catch(InterruptedException e)
						{
							e.printStackTrace();
							BaseDate.isReadVer = true ;
						}
						cnt ++ ;
					}
				}
			}.start() ;
		}
	}
	
	private EnablePara enablepara ;
	/**
	 * Resends the parameter-enable frame every 100 ms up to 10 times (about one second), skipping
	 * the send once stopped. It clears enablepara only if it is still the current instance, so it
	 * never drops a newer replacement.
	 */
	private class EnablePara extends BaseThread
	{
		@Override
		public void run() 
		{
			super.run() ;
			int cnt = 0 ;
			while(!stop)
			{
				try 
				{
					Thread.sleep(100) ;
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace() ;
				}
				cnt ++ ;
				if(!stop)
				{
					FOSendCMDThread.SendCMDEnablePARA() ;
				}
				if(cnt >= 10)
				{
					break ;
				}
			}
			if(enablepara == this)
			{
				enablepara = null ;
			}
		}
	}
	/**
	 * Cancels any repeater still running, then true starts a fresh one and false sends a single
	 * disable frame. Nothing happens while there is no send thread.
	 */
	public void SetParamAction(boolean bFlag)
	{
		if(sendTh != null)
		{
			if(enablepara != null)
			{
				enablepara.Stop() ;
				enablepara  = null ;
			}
			if(bFlag)
			{
				enablepara = new EnablePara() ;
				enablepara.start();
			}
			else
			{
				FOSendCMDThread.SendCMDDisablePARA() ;
			}
		}
	}
	
	private EnableWave enablewave ;
	private class EnableWave extends BaseThread
	{
		@Override
		public void run() 
		{
			super.run() ;
			
			int cnt = 0 ;
			while(!stop)
			{
				try 
				{
					Thread.sleep(120) ;
					if(!stop)
					{
						FOSendCMDThread.SendCMDEnableWAVE() ;
					}
					cnt ++ ;
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace() ;
					// An interrupt skips the count and calls Stop() to leave the loop; cnt grows
					// only after a completed sleep.
					Stop() ;
				}
				
				if(cnt >= 10)
				{
					break ;
				}
			}
			
			if(enablewave == this)
			{
				enablewave = null ;
			}
		}
	}
	public void SetWaveAction(boolean bFlag)
	{
		if(sendTh != null)
		{
			if(enablewave != null)
			{
				enablewave.Stop() ;
				enablewave = null ;
			}
			
			if(bFlag)
			{
				enablewave = new EnableWave() ;
				enablewave.start();
			}
			else
			{
				FOSendCMDThread.SendCMDDisableWAVE() ;
			}
		}
	}
	/**
	 * Sends one frame only and does not cancel a running EnableWave, which may still send enable
	 * frames after a disable sent here.
	 */
	public void SetWaveActionOne(boolean bFlag)
	{
		if(sendTh != null)
		{
			if(bFlag)
			{
				FOSendCMDThread.SendCMDEnableWAVE() ;
			}
			else
			{
				FOSendCMDThread.SendCMDDisableWAVE() ;
			}
		}
	}
	public void SetParamActionOne(boolean bFlag)
	{
		if(sendTh != null)
		{
			if(bFlag)
			{
				FOSendCMDThread.SendCMDEnablePARA() ;
			}
			else
			{
				FOSendCMDThread.SendCMDDisablePARA() ;
			}
		}
	}
}
