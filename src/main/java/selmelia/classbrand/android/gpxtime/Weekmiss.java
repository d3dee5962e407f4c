/*
 * Plain data holder for one schedule row: id, week, on and off time strings, plus a timing value
 * matching the status table's column.
 */
package selmelia.classbrand.android.gpxtime;


public class Weekmiss {

	private static final long serialVersionUID = 1L;
	private int timing;
	private int weekmoissid;
	private String week;
	/**
	 * Times are "H:M" text; TimingTest splits them on ":" and parses both parts as ints.
	 */
	private String ontime;
	private String offtime;
	public int getTiming() {
		return timing;
	}

	public void setTiming(int timing) {
		this.timing = timing;
	}
	public int getWeekmoissid() {
		return weekmoissid;
	}

	public void setWeekmoissid(int weekmoissid) {
		this.weekmoissid = weekmoissid;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getOfftime() {
		return offtime;
	}

	public void setOfftime(String offtime) {
		this.offtime = offtime;
	}

	public String getOntime() {
		return ontime;
	}

	public void setOntime(String ontime) {
		this.ontime = ontime;
	}


}
