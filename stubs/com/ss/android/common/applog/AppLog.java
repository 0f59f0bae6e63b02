// Stand-in for Toutiao's AppLog (ad attribution and analytics), which this build cannot have. It
// records each report in memory instead of sending it.
package com.ss.android.common.applog;

import java.util.ArrayList;
import java.util.List;

public class AppLog {

	private static final List<String> reports = new ArrayList<String>();

	/** Debug output has nothing to switch here: reports are only recorded. */
	public static void setDebug(boolean isDebug) {
	}

	/** Every report so far, oldest first. */
	public static List<String> getReports() {
		return reports;
	}

	public static void report(String report) {
		reports.add(report);
	}
}
