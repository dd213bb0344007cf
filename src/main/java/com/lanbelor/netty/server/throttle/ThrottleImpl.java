/*
 * Throttles a gate's inbound traffic by blocking the calling thread.
 * increaseActOpenInputConnections is called for each new connection. It waits for a per-gate slot
 * and then for a slot under a limit shared by all instances, polling once a second, and then
 * applies a fixed or random delay. decreaseActOpenInputConnections gives the slots back, so the
 * two calls must be paired. dataReceived sleeps whenever the kilobytes counted in the current
 * one-second window exceed maxKBPerSecond, and when a timeFilter is configured these steps are
 * skipped while its TimeSlotCalculator reports inactive.
 */
package com.lanbelor.netty.server.throttle;

import com.lanbelor.xds.codes.mapping.CodeMap;

import java.util.Random;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Logger;

public class ThrottleImpl 
{
private static Logger l=Logger.getLogger(ThrottleImpl.class);



/**
 * Absent entries default to 0, which turns that limit or delay off; an absent maxKBPerSecond also
 * yields 0, replacing the field default of 100. gateName appears only in log lines.
 */
public ThrottleImpl(CodeMap cm, String gateName) throws Exception
{
this.concurrentConnectionLimit=							cm.getCIValueInt("concurrentConnectionLimit", 0);
l.debug("["+gateName+"] concurrentConnectionLimit is :"+this.concurrentConnectionLimit);
this.connectionDelayTimeMillis	=						cm.getCIValueInt("connectionDelayTimeMillis", 0);
l.debug("["+gateName+"] connectionDelayTimeMillis is :"+this.connectionDelayTimeMillis);

this.connectionDelayTimeSourceIPFilter	=				cm.getCIValue	("connectionDelayTimeSourceIPFilter", null);
l.debug("["+gateName+"] connectionDelayTimeSourceIPFilter is :"+this.connectionDelayTimeSourceIPFilter);


this.connectionDelayTimeMillisRandomMin	=				cm.getCIValueInt("connectionDelayTimeMillisRandomMin", 0);
l.debug("["+gateName+"] connectionDelayTimeMillisRandomMin is :"+this.connectionDelayTimeMillisRandomMin);

this.connectionDelayTimeMillisRandomMax	=				cm.getCIValueInt("connectionDelayTimeMillisRandomMax", 0);
l.debug("["+gateName+"] connectionDelayTimeMillisRandomMax is :"+this.connectionDelayTimeMillisRandomMax);
	
this.maxKBPerSecond	=									Double.parseDouble(cm.getCIValue("maxKBPerSecond", "0"));
l.debug("["+gateName+"] maxKBPerSecond is :"+this.maxKBPerSecond);

String timeFilter=										cm.getCIValue("timeFilter", null);  
	   l.debug("["+gateName+"] timeFilter is :"+timeFilter);
// Without timeFilter the calculator stays null and throttling is applied at all times.
if (timeFilter!=null)     this.timeSlotCalculator=		new TimeSlotCalculator(timeFilter, 60);
}

/**
 * Keeps the field defaults: bandwidth capped at 100 KB/s, and every connection limit and delay
 * off.
 */
public ThrottleImpl() throws Exception {
	super();
}


private TimeSlotCalculator	timeSlotCalculator=null;
private Random				random=new Random();
private double				maxKBPerSecond=100;

private int 				connectionDelayTimeMillis=0; 
private int 				connectionDelayTimeMillisRandomMin=0;
private int 				connectionDelayTimeMillisRandomMax=0;
private String				connectionDelayTimeSourceIPFilter=null;

/**
 * Static, so the overall limit and its counter are shared by every instance in the JVM; 0 means no
 * overall limit.
 */
private static int			overallConcurrentConnectionLimit=0;
private int					concurrentConnectionLimit=0;
public  static void 		setOverallConnectionLimit(int v)
{
l.debug("new overallConcurrentConnectionLimit is :"+v);
overallConcurrentConnectionLimit=v;
}

private static Object			actOverallOpenInputConnectionsSync=new Object();
private Object			actOpenInputConnectionsSync=new Object();
private int 			actOpenInputConnections=0;
private static int 		actOverallOpenInputConnections=0;

/**
 * Check and increment run under one monitor, so two threads cannot both take the last slot; e.g.
 * with limit 2 and 2 open, this returns false and the count stays 2.
 */
private boolean tryIncreaseActOpenInputConnections()
{
synchronized (actOpenInputConnectionsSync)
	{
	if (actOpenInputConnections>=concurrentConnectionLimit) return false;
	actOpenInputConnections++;
	return true;
	}
}

/**
 * Same check-and-increment as the per-gate version, but under a static monitor guarding the shared
 * counter.
 */
private static boolean tryIncreaseActOverallOpenInputConnections()
{
synchronized (actOverallOpenInputConnectionsSync)
	{
	if (actOverallOpenInputConnections>=overallConcurrentConnectionLimit) return false;
	actOverallOpenInputConnections++;
	return true;
	}
}

private ReentrantReadWriteLock	actConnectionLock = new ReentrantReadWriteLock();
private ReentrantReadWriteLock	actOverallConnectionLock = new ReentrantReadWriteLock();

public  void increaseActOpenInputConnections(String sourceIP)
{
// Outside the active time slot nothing is counted; decrease resets the counters in that state.
if (timeSlotCalculator!=null)
	{
	if (!timeSlotCalculator.isActive()) return;
	}
if (concurrentConnectionLimit>0)
	{
	// Polls once a second instead of waiting for a notification; an interrupt is printed and the
	// loop keeps waiting.
	while (!tryIncreaseActOpenInputConnections())
		{
		l.info("concurrentConnectionLimit exceeded - limit :"+concurrentConnectionLimit+", actOpen :"+actOpenInputConnections+" - wait for free connection");
		try 
			{
			Thread.sleep(1000);
			} 
		catch (InterruptedException e) {e.printStackTrace();	}
		}
	
	// counted together with the limit check in tryIncreaseActOpenInputConnections
	
	if (l.isDebugEnabled()) l.info("concurrentConnectionLimit - limit :"+concurrentConnectionLimit+", actOpen :"+actOpenInputConnections);
	}

// Runs after the per-gate slot is already taken, so a thread waiting here holds that slot
// meanwhile.
if (overallConcurrentConnectionLimit>0)
	{
	while (!tryIncreaseActOverallOpenInputConnections())
		{
		l.info("overallConcurrentConnectionLimit exceeded - limit :"+overallConcurrentConnectionLimit+", actOpen :"+actOverallOpenInputConnections+" - wait for free connection");
		try 
			{
			Thread.sleep(1000);
			} 
		catch (InterruptedException e) {e.printStackTrace();	}
		}
	
	// counted together with the limit check in tryIncreaseActOverallOpenInputConnections
	
	if (l.isDebugEnabled()) l.debug("overallConcurrentConnectionLimit - limit :"+overallConcurrentConnectionLimit+", actOpen :"+actOverallOpenInputConnections);
	}
	
// The fixed delay takes precedence; the random delay is used only when connectionDelayTimeMillis
// is 0 or less.
if (connectionDelayTimeMillis>0)
	{
System.out.println("sourceIP :"+sourceIP);
	if (this.connectionDelayTimeSourceIPFilter!=null)
		{
		if (!sourceIP.matches(connectionDelayTimeSourceIPFilter))
			{
			l.debug("NO connectionDelayTime configured - for sourceIP :"+sourceIP);
			return;
			}
		}
	
	l.info("connectionDelayTime configured - wait :"+this.connectionDelayTimeMillis+", sourceIP :"+sourceIP);
	try 
		{
		Thread.sleep(connectionDelayTimeMillis);
		} 
	catch (InterruptedException e) {	e.printStackTrace();}
	
	}
else if (this.connectionDelayTimeMillisRandomMax>0)
	{
	if (this.connectionDelayTimeSourceIPFilter!=null)
		{
		if (!sourceIP.matches(connectionDelayTimeSourceIPFilter))
			{
			return;
			}
		}
	// nextInt(max - min) + min yields min to max-1, e.g. min 100 and max 500 gives 100 to 499 ms;
	// max must exceed min, or nextInt throws.
	int randomVal=random.nextInt(this.connectionDelayTimeMillisRandomMax-this.connectionDelayTimeMillisRandomMin)+this.connectionDelayTimeMillisRandomMin;
	l.info("randomConnectionDelayTime configured - wait :"+randomVal+", sourceIP :"+sourceIP);
	try 
		{
		Thread.sleep(randomVal);
		} 
	catch (InterruptedException e) {	e.printStackTrace();}
	}
}

private Object synchData=new Object();
private double timeDataReceived=0;
private double totalDataReceived=0;
/**
 * size is in bytes and is converted to KB before counting.
 */
public void dataReceived(double size)
{

if (maxKBPerSecond>0)
	{
	if (timeSlotCalculator!=null)
		{
		if (!timeSlotCalculator.isActive()) return;
		}
	/**
	 * convert to kb
	 */
	size=size/1024;
	synchronized (synchData)
		{
		int wait=0;
		totalDataReceived+=size;
		// The excess becomes a sleep proportional to its share of the limit: with 100 KB/s and 150
		// KB counted, wait is 1000*50/100 = 500 ms.
		if (totalDataReceived>maxKBPerSecond)	
			wait=(int) (1000*(totalDataReceived-maxKBPerSecond)/maxKBPerSecond);
		
		long now=System.currentTimeMillis();
		// The window restarts once more than a second has passed since it began, and the wait
		// computed above still applies to the call that triggers the restart; since
		// timeDataReceived starts at 0, the first call always restarts it.
		if ((now-timeDataReceived)>1000)
			{
			timeDataReceived=now;
			totalDataReceived=0;
			}
			if (wait>0)
				{
				l.info("TOO much data received :"+totalDataReceived+".kb too much"+", wait :"+wait+".ms");
					{
					try 
						{
						// Sleeping inside the synchData block also holds back every other
						// dataReceived caller on this instance for the whole wait.
						Thread.currentThread().sleep(wait);
						} 
					catch (InterruptedException e) 
						{
						e.printStackTrace();
						}
						
					}
				}
		
		}
	
	}

}

public  void decreaseActOpenInputConnections()
{
if (timeSlotCalculator!=null)
	{
	if (!timeSlotCalculator.isActive())
		{
		// Outside the active time slot both counters drop to zero; the overall counter is static,
		// so this clears it for every instance.
		this.actOpenInputConnections=0;
		this.actOverallOpenInputConnections=0;
		return;
		}
	}

// Decrements only when the matching limit is set, mirroring increase, which counts nothing when a
// limit is 0.
if (concurrentConnectionLimit>0)
	{
synchronized (actOpenInputConnectionsSync)
		{
		actOpenInputConnections--;
		
		if (actOpenInputConnections<concurrentConnectionLimit)
			{
			if (actConnectionLock.isWriteLocked())
				{
				l.info("concurrentConnectionLimit undershot - limit :"+concurrentConnectionLimit+", actOpen :"+actOpenInputConnections+" - release lock");
				actConnectionLock.writeLock().unlock();
				}
			}
		
		}
	l.info("concurrentConnectionLimit - limit :"+concurrentConnectionLimit+", actOpen :"+actOpenInputConnections);
	}


if (overallConcurrentConnectionLimit>0)
	{
	synchronized (actOverallOpenInputConnectionsSync)
		{
		actOverallOpenInputConnections--;
		
		if (actOverallOpenInputConnections<overallConcurrentConnectionLimit)
			{
			if (actOverallConnectionLock.isWriteLocked())
				{
				l.info("overallConcurrentConnectionLimit undershot - limit :"+overallConcurrentConnectionLimit+", actOpen :"+actOverallConnectionLock+" - release lock");
				actOverallConnectionLock.writeLock().unlock();
				}
			}
		
		}
	l.info("overallConcurrentConnectionLimit - limit :"+overallConcurrentConnectionLimit+", actOpen :"+actOverallOpenInputConnections);
	}

}


}
