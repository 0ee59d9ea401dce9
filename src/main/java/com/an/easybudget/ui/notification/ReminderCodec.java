/*
 * Packs a day-to-notification-id map into a string and back. encode writes each key from 1 to 7
 * that is present as key:id plus a comma, so {1:5, 3:9} gives "1:5,3:9,". Keys outside that range
 * are not written. decode splits on commas, and String.split drops the trailing empty part.
 */
package com.an.easybudget.ui.notification;

import java.util.HashMap;
import java.util.Map;

public class ReminderCodec {
	public static String encode(Map<Integer, Integer> data) {
		StringBuilder builder = new StringBuilder();

		for (int i = 1; i <= 7; i++) {
			if (!data.containsKey(i)) {
				continue;
			}

			builder.append(i);
			builder.append(":");
			builder.append(data.get(i));
			builder.append(",");
		}

		return builder.toString();
	}

	public static Map<Integer, Integer> decode(String data) {
		String[] split = data.split(",");

		Map<Integer, Integer> hashMap = new HashMap<>();
		for (int i = 0; i < split.length; i++) {
			String[] dayAndId = split[i].split(":");

			int key = Integer.parseInt(dayAndId[0]);
			int value = Integer.parseInt(dayAndId[1]);

			hashMap.put(key, value);
		}

		return hashMap;
	}
}
