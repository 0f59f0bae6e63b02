// Stand-in for the QQ Connect open SDK, which this build cannot have: its usage reporter, which keeps
// each report in memory instead of sending it.
package com.tencent.open.b;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class d {

	private static final d INSTANCE = new d();
	private final List<List<String>> reports = new ArrayList<List<String>>();

	public static d a() {
		return INSTANCE;
	}

	public void a(String openId, String appId, String... fields) {
		List<String> report = new ArrayList<String>(Arrays.asList(openId, appId));
		report.addAll(Arrays.asList(fields));
		reports.add(report);
	}

	/** Every report so far, oldest first. */
	public List<List<String>> reports() {
		return reports;
	}
}
