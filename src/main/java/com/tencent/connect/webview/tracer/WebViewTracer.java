/*
 * Records timestamps for named page-load milestones and setup steps in one map, then turns them
 * into durations for reporting. Every known key starts at 0, and trace writes a key only while it
 * is still 0, so the first recorded value wins and unknown names are dropped. getReportTimeStamp
 * yields gaps between consecutive TRACE_STATE entries followed by the raw TRACE_POINT values, and
 * flags the tracer as reported.
 */
package com.tencent.connect.webview.tracer;

import android.os.SystemClock;

import java.util.HashMap;

public class WebViewTracer {
	private static final String TRACE_STATE[] = {
			"pageClickTime",//1 点击时间
			"webViewActivityOnCreateTime",//android的webviewactivity 初始化
			"createBuilderTime",//createbuilder的时间
			"startLoadUrlTime",//loadurl的时间
			"pageStartTime",//页面开始加载
			"pageEndTime",//页面加载结束
			"pageFinishTime",//页面显示完成
	};
	private static final String WEB_TRACE_STATE[] = {
			"webPageClickTime",//1 点击时间
			"webCreateBuilderTime",//createbuilder的时间
			"webCreateBuilderTime",//createbuilder的时间
			"webStartLoadUrlTime",//loadurl的时间
			"webPageStartTime",//页面开始加载
			"pageFinishTime",//页面显示完成
	};

	private static final String TRACE_POINT[] = {
			"buildLayoutTime",
			"initPluginEngineTime",
			"buildWebViewTime",
			"bindWebViewClientTime",
			"bindWebChromeClientTime",
			"initWebViewTime",
			"composeViewTime",
			"webViewPreInitTime",
			"webViewGetKeyTime",
	};

	private HashMap<String, Long> mTimeMap = new HashMap<>();
	private boolean mHasReport = false;

	public WebViewTracer() {
		initTime();
	}

	private void initTime() {
		for (String state : TRACE_STATE) {
			mTimeMap.put(state, 0L);
		}
		for (String state : WEB_TRACE_STATE) {
			mTimeMap.put(state, 0L);
		}
		for (String state : TRACE_POINT) {
			mTimeMap.put(state, 0L);
		}
	}

	//拿指定字段的耗时
	public long fetchTraceTime(String field) {
		long value = 0L;
		if (mTimeMap != null && mTimeMap.containsKey(field)) {
			value = mTimeMap.get(field);
		}

		return value;
	}

	//拿上报的耗时数据
	public long[] getReportTimeStamp() {
		mHasReport = true;
		// With 7 states and 9 points the array has 5 + 9 = 14 slots; gaps cover state pairs 0-1
		// through 4-5, so pageFinishTime is never used, and a gap stays 0 unless both stamps are
		// set and the end is later, e.g. 1000 then 1250 gives 250.
		long[] result = new long[TRACE_STATE.length - 2 + TRACE_POINT.length];
		int i = 0;
		for (; i < TRACE_STATE.length - 2; i++) {
			long start = mTimeMap.get(TRACE_STATE[i]);
			long end = mTimeMap.get(TRACE_STATE[i + 1]);
			if (end > start && end > 0 && start > 0) {
				result[i] = end - start;
			} else {
				result[i] = 0;
			}
		}
		for (String point : TRACE_POINT) {
			result[i] = mTimeMap.get(point);
			i++;
		}

		return result;
	}

	//总耗时
	public long getTotalCostTime() {
		long result = 0;
		long end = mTimeMap.get("pageEndTime");
		long start = mTimeMap.get("pageClickTime");

		// The total is 0 when the click was never traced or the end is not later than it.
		if (end > start && start > 0)
			result = end - start;

		return result;
	}

	public boolean hasReport() {
		return mHasReport;
	}

	public void traceState(String field) {
		trace(field, SystemClock.uptimeMillis());
	}

	public void trace(String field, long value) {
		if (mTimeMap.containsKey(field) && mTimeMap.get(field) == 0) {
			mTimeMap.put(field, value);
		}
	}

}
