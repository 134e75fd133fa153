package com.seldedex.android.support.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

	private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\{(.+?)\\}");


	/**
	 * Return a string with all the {param} strings matching the keys
	 * replaced with the values in the map
	 * @param valueMap - map with key/value pairs to replace occurrences of {key} with value
	 */
	public static String replace(String template, Map<String, String> valueMap) {
		Matcher matcher = PLACEHOLDER_PATTERN.matcher(template);
		StringBuffer buffer = new StringBuffer();
		while (matcher.find()) {
			String replacement = valueMap.get(matcher.group(1));
			if (replacement == null) {
				replacement = "";
			}
			matcher.appendReplacement(buffer, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(buffer);
		return buffer.toString();
	}

}
