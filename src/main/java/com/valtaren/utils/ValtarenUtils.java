/*
 * Holds a log file name and joins map entries into one string.
 */
package com.valtaren.utils;

import java.util.Map;

public class ValtarenUtils {

	/** 统计日志文件名 */
	public static final String LOGDATA = "valtaren_log.txt";

	/** key:value,key:value；map为null时为空串 */
	public static String mapToString(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				// A comma goes before every entry but the first, so {a=1, b=2} yields a:1,b:2 in
				// the map's iteration order.
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(entry.getKey()).append(":").append(entry.getValue());
			}
		}
		return sb.toString();
	}
}
