/*
 * Holds a start time given in seconds, multiplied by 1000 into a millisecond Date.
 */
package tw.com.zalvonor.bikerker;

import java.util.Date;

public class HistoryEntry {

	private Date start;

	HistoryEntry (long start) {
		this.start = new Date(start * 1000L);
	}
}
