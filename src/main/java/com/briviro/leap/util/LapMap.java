/*
 * Plain holder for one lap: a display string, a lap time as a long and a speed as a double, with
 * no checks, so any values are kept as given.
 */
package com.briviro.leap.util;

public class LapMap {
	private String lapStr;
	private long lapTime;
	private double speed;
	public LapMap(){}
	
	public LapMap(String lapStr, long lapTime, double speed) {
		super();
		this.lapStr = lapStr;
		this.lapTime = lapTime;
		this.speed = speed;
	}
	
	public String getLapStr() {
		return lapStr;
	}
	public void setLapStr(String lapStr) {
		this.lapStr = lapStr;
	}
	public long getLapTime() {
		return lapTime;
	}
	public void setLapTime(long lapTime) {
		this.lapTime = lapTime;
	}
	public double getSpeed() {
		return speed;
	}
	public void setSpeed(double speed) {
		this.speed = speed;
	}

	
	
}
