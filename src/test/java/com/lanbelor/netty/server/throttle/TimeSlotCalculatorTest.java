/*
 * Checks which times a TimeSlotCalculator configuration covers and that a result is reused for the
 * cache seconds.
 */
package com.lanbelor.netty.server.throttle;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.junit.Test;

public class TimeSlotCalculatorTest {

	// 2026-12-14 is a Monday, 2026-12-19 a Saturday
	private static boolean active(String cfg, int day, int hour) {
		// Cache 0 gives a fresh result per call; each time is hh:30, so 18:30 passing under -=18
		// shows the end hour is included.
		return new TimeSlotCalculator(cfg, 0).isActive(new DateTime(2026, 12, day, hour, 30));
	}

	@Test
	public void weekdaysAndHours() {
		String office = "D1,D2,D3,D4,D5H+=9,-=12;+=14,-=18";
		assertEquals(true, active(office, 14, 9));
		assertEquals(false, active(office, 14, 13));
		assertEquals(true, active(office, 14, 18));
		assertEquals(false, active(office, 14, 19));
		assertEquals(false, active(office, 19, 10));
		// a day's own hours replace the global hours
		assertEquals(true, active("D1,D6+=20H+=9,-=12", 19, 21));
		assertEquals(false, active("D1,D6+=20H+=9,-=12", 19, 10));
		assertEquals(true, active("D1,D6+=20H+=9,-=12", 14, 10));
		assertEquals(true, active("DALL,H=3", 19, 3));
		assertEquals(false, active("DALL,H=3", 19, 4));
	}

	@Test
	public void resultIsCachedForCacheSec() {
		TimeSlotCalculator cal = new TimeSlotCalculator("D1H-=10", 60);
		DateTime before11 = new DateTime(2026, 12, 14, 10, 59, 30);
		assertEquals(true, cal.isActive(before11));
		// 10:59:30 plus 59 s is 11:00:29, outside "-=10", yet the cached true is returned; at plus
		// 60 s the result is worked out anew.
		assertEquals(true, cal.isActive(before11.plusSeconds(59)));
		assertEquals(false, cal.isActive(before11.plusSeconds(60)));
	}
}
