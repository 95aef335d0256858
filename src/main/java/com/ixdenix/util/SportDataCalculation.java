/*
 * Estimates distance and calories from a series of step counts, using the user's height and
 * weight. calcuRunningData classifies each count by pace thresholds and turns it into centimetres
 * through a height-based stride coefficient. It adds calories from that distance and converts the
 * distance total to kilometres at the end. The constructor and setters also recompute a
 * five-minute resting-energy value from height, weight, age and gender.
 */
package com.ixdenix.util;

public class SportDataCalculation {
	public static final float HEIGHT_TO_WALK = 0.37f;//walk per step (about)
	//step length per height, by sport status
	public static final float[] STEPCOEFS = {HEIGHT_TO_WALK, 0.44400004f, 0.629f};
	
	//RMR = 10W + 6.25 H - 5 A + S
	//W weight(kg), H height (cm), A age(), S male 5, female -161
	private int mHeight;
	private int mWeight;
	private int mAge;
	private int mGender;
	/**
	 * Indexed by gender, so mGender must be 0 or 1, or the lookup throws.
	 */
	private static final int[] REE_GENDER_COEF = {5, -161};
	private static final float[] REE_STEP_COEF = {1.0f, 1.23f, 1.54f};
	private float mREEFiveMin;
	
	public void setHeight(int height) {
		this.mHeight = height;
		//reset ree 5 min
		calcu_ree_fivemin();
	}

	public void setWeight(int weight) {
		this.mWeight = weight;
		//reset ree 5 min
		calcu_ree_fivemin();
	}

	public void setAge(int age) {
		this.mAge = age;
		//reset ree 5 min
		calcu_ree_fivemin();
	}
	
	public void setGender(int gender) {
		this.mGender = gender;
		//reset ree 5 min
		calcu_ree_fivemin();
	}
	
	/**
	 * A value of -1, as Person loads for unset fields, is replaced with 170 cm, 70 kg or 27 years;
	 * gender gets no default.
	 */
	public SportDataCalculation(int height, int weigth, int age, int gender) {
		this.mHeight = height;//cm
		this.mWeight = weigth;//kg
		this.mAge = age;
		if (-1 == this.mHeight) {
			this.mHeight = 170;
		}
		
		if (-1 == this.mWeight) {
			this.mWeight = 70;
		}
		
		if (-1 == this.mAge) {
			this.mAge = 27;
		}
		this.mGender = gender;
		calcu_ree_fivemin();
	}
	
	private void calcu_ree_fivemin() {
		// The daily value is split into 288 five-minute slots and scaled by 1.3; for 70 kg, 170
		// cm, 27 years and gender 0: 1632.5 / 288 * 1.3 ≈ 7.37.
		mREEFiveMin = (10*mWeight + 6.25f*mHeight - 5*mAge + REE_GENDER_COEF[mGender]) / (24 * 12) * 1.3f;
	}
	
	//sports threshold, fastrun, walk
	private static final int SPORTSTATUS_WALK = 0;
	private static final int SPORTSTATUS_SMALLSTEPRUN = 1;
	private static final int SPORTSTATUS_FASTRUN = 2;
	public static final int SPORTTHRESHOLD_FASTRUN_WALK = 600;
	public static final int SPORTTHRESHOLD_SMALLSTEPRUN_FASTRUN = 900;
	
	public class OutputData {
		public float total_distance = 0;//km
		public float total_calories = 0;
	}
	
	private float calcu_distance_onedata(int step, int status) {
		float ret = 0f;
		
		// Result is in centimetres, because height is in cm.
		ret = STEPCOEFS[status] * mHeight * step;
		return ret;
	}
	
	private float calcu_calories(float distance) {
		float ret = 0f;
		
		// Dividing centimetres by 100000 gives kilometres, so calories are weight × km × 1.036.
		ret = mWeight * (distance / 100000) * 1.036f;
		return ret;
	}
	
	private float calcu_calories(int status, int sleepcoef) {
		return mREEFiveMin * (sleepcoef / 900f) * STEPCOEFS[status];
	}
	
	/**
	 * 900 or more steps gives index 2, 600 to 899 gives 1, and anything lower gives 0.
	 */
	private int check_status(int count) {
		int ret = 0;
		if (count >= SPORTTHRESHOLD_SMALLSTEPRUN_FASTRUN) {
			ret = SPORTSTATUS_FASTRUN;
		} else if (count >= SPORTTHRESHOLD_FASTRUN_WALK) {
			ret = SPORTSTATUS_SMALLSTEPRUN;
		} else {
			ret = SPORTSTATUS_WALK;
		}
		
		return ret;
	}
	
	public OutputData calcuRunningData(int[] values) {
		OutputData ret = new OutputData();
		for (int item : values) {
			int status = check_status(item);
			float distance = calcu_distance_onedata(item, status);
			ret.total_distance += distance;
			ret.total_calories += calcu_calories(distance);
		}
		
		// Example: 1000 steps at 170 cm uses 0.629 × 170 × 1000 = 106930 cm, which gives 1.0693 km
		// and about 77.5 calories at 70 kg.
		ret.total_distance = ret.total_distance / 100000;
		return ret;
	}
}
