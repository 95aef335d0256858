/*
 * Classifies a series of activity samples as wake, shallow or deep sleep and tallies where sleep
 * started and ended, how many samples fell in each depth and how often the sleeper woke.
 * calcuSleepData seeds a running state from the majority status of the first three samples. It
 * then passes each later sample to sleepcheck_next_status, which updates that shared state and the
 * OutputData counters in place. Times are counted in samples, and offsets are sample indexes.
 */
package com.ixdenix.util;

public class SleepDataCalculation {
	public static final int FIRST_DATA_CNT = 3;
	public static int INVALID_DATA = -1;
	private static final int SLEEPSTATUS_WAKE = 0;
	private static final int SLEEPSTATUS_SHALLOW_SLEEP = 1;
	private static final int SLEEPSTATUS_DEEP_SLEEP = 2;
	private static final int DEEP_SLEEP_COUNT = 5;
	public static final int THRESHOLD_WAKE_SLEEP = 60;
	public static final int THRESHOLD_SHALLOW_DEEP = 4;
	
	/**
	 * Offsets stay INVALID_DATA (-1) when no sleep start or end is found.
	 */
	public class OutputData {
		public int offset_start_sleep = SleepDataCalculation.INVALID_DATA;
		public int offset_end_sleep = SleepDataCalculation.INVALID_DATA;
		public int num_shallow_sleep_time = 0;
		public int num_deep_sleep_time = 0;
		public int num_wakeup_times = 0;
	}
	
	/**
	 * Running state: the current status, whether it has held for at least one sample, and the
	 * length of the current deep run.
	 */
	private class sleepstatus_data {
		public int status;
		public boolean stable;
		public int count;
	}
	
	/**
	 * Values of 60 and above are wake, 5 to 59 are shallow, and 4 and below are deep.
	 */
	private int sleepcheck_status(int value) {
		int ret = SLEEPSTATUS_WAKE;
		if (value >= THRESHOLD_WAKE_SLEEP) {
			ret = SLEEPSTATUS_WAKE;
		} else if (value > THRESHOLD_SHALLOW_DEEP) {
			ret = SLEEPSTATUS_SHALLOW_SLEEP;
		} else {
			ret = SLEEPSTATUS_DEEP_SLEEP;
		}
		
		return ret;
	}
	
	/**
	 * values must hold at least FIRST_DATA_CNT entries. The most frequent status wins; {wake,
	 * deep, deep} gives deep.
	 */
	private int sleepcheck_start_status(int[] values) {
		int[] matrix_status = new int[FIRST_DATA_CNT];//for first three data
		int[] cntmatrix = {0, 0, 0};
		for (int i = 0; i < FIRST_DATA_CNT; i++) {
			matrix_status[i] = sleepcheck_status(values[i]);
		}
		
		for (int access : matrix_status) {
			cntmatrix[access]++;
		}
		
		int max = 0;
		int base = cntmatrix[max];
		// The strict < keeps the lower index on a tie, so {wake, shallow, deep} gives wake.
		for (int i = 1; i < FIRST_DATA_CNT; i++) {
			if (base < cntmatrix[i]) {
				base = cntmatrix[i];
				max = i;
			}
		}
		return max;
	}
	
	private void sleepcheck_next_status(int[] values, int offset, sleepstatus_data stdata, OutputData result) {
		int ret = sleepcheck_status(values[offset]);
		
		//same status: in deep sleep, count it; at DEEP_SLEEP_COUNT the whole run becomes deep sleep time
		if (ret == stdata.status) {
			stdata.stable = true;
			
			if (stdata.status == SLEEPSTATUS_DEEP_SLEEP) {
				stdata.count ++;
				// Example: a run seeded deep with count 3 reaches 5 after two more deep samples
				// and adds all 5 at once, then adds 1 for each further deep sample; a run shorter
				// than 5 is later counted as shallow time.
				if (stdata.count == DEEP_SLEEP_COUNT) {
					result.num_deep_sleep_time += DEEP_SLEEP_COUNT;
				} else if (stdata.count > DEEP_SLEEP_COUNT) {
					result.num_deep_sleep_time ++;
				}
			}
		} else if ((true == stdata.stable) && (ret != SLEEPSTATUS_WAKE)) {
			stdata.stable = false;//a change to another sleep status waits for the next sample, except deep -> shallow
			if ((stdata.status == SLEEPSTATUS_DEEP_SLEEP) && (ret == SLEEPSTATUS_SHALLOW_SLEEP)) {
				if (stdata.count < DEEP_SLEEP_COUNT) {
					result.num_shallow_sleep_time += stdata.count;
				}
				stdata.count = 0;
				stdata.stable = true;
				stdata.status = SLEEPSTATUS_SHALLOW_SLEEP;
			}
		} else {
			// Reached on any change to wake, or on a second differing sample in a row; a change to
			// wake is always accepted at once.
			stdata.stable = true;//accept the new status, a short deep run counts as shallow sleep
			if ((stdata.status == SLEEPSTATUS_DEEP_SLEEP) && (ret == SLEEPSTATUS_WAKE)) {
				if (stdata.count < DEEP_SLEEP_COUNT) {
					result.num_shallow_sleep_time += stdata.count;
				}
			}
			stdata.count = 0;
			stdata.status = ret;
			
			if (ret == SLEEPSTATUS_WAKE) {
				// Each wake overwrites the end offset, so it ends up holding the last wake.
				result.offset_end_sleep = offset;
				result.num_wakeup_times ++;
			}
			
			if (stdata.status == SLEEPSTATUS_DEEP_SLEEP) {
				stdata.count = 1;
			}
		}
		
		// The current sample counts as shallow even while a pending change is held back.
		if (stdata.status == SLEEPSTATUS_SHALLOW_SLEEP) {
			result.num_shallow_sleep_time ++;
		}
	}
	
	public OutputData calcuSleepData(int[] values) {
		OutputData result = new OutputData();
		sleepstatus_data stdata = new sleepstatus_data();
		stdata.status = sleepcheck_start_status(values);
		stdata.stable = true;
		if (stdata.status != SLEEPSTATUS_WAKE) {
			result.offset_start_sleep = 0;
			
			if (stdata.status == SLEEPSTATUS_SHALLOW_SLEEP) {
				//the first samples count as shallow sleep time
				result.num_shallow_sleep_time = FIRST_DATA_CNT;
			} else {
				//the first samples count toward the deep sleep run
				stdata.count = FIRST_DATA_CNT;
			}
		}
		
		// The loop starts after the seeded samples so that they are not counted twice.
		for (int i = FIRST_DATA_CNT; i < values.length; i++) {
			sleepcheck_next_status(values, i, stdata, result);
			if (result.offset_start_sleep == INVALID_DATA) {//from wake->other, sleep start data
				if (stdata.status != SLEEPSTATUS_WAKE) {
					result.offset_start_sleep = i;
				}
			}
		}
		
		// If the series ends awake, that last wake marks the end of sleep rather than a wakeup; if
		// it ends asleep, there is no end offset.
		if ((stdata.status == SLEEPSTATUS_WAKE) && (result.num_wakeup_times > 0)) {
			//the final wake is not counted as a wakeup
			result.num_wakeup_times --;
		} else {
			//no end offset
			result.offset_end_sleep = INVALID_DATA;
		}
		return result;
	}
}
