/*
 * Converts between strings and lists. getStringList splits on commas, trims each item and drops
 * blank ones, so " a, ,b" gives [a, b] and null gives an empty list. The other two methods wrap
 * AppUtil.getListString and copy an array into a new, modifiable ArrayList.
 */
package com.valvivo.ieepparent.util;

import com.valvivo.core.util.AppUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringUtil {

	/**
	 * 逗号分隔的字符串转为列表，空项略过
	 */
	public static ArrayList<String> getStringList(String str) {
		ArrayList<String> list = new ArrayList<String>();
		if (str != null) {
			for (String s : str.split(",")) {
				if (s.trim().length() > 0) {
					list.add(s.trim());
				}
			}
		}
		return list;
	}

	public static String getListString(List<String> list) {
		return AppUtil.getListString(list);
	}

	public static ArrayList<String> getStringArrayList(String[] array) {
		return new ArrayList<String>(Arrays.asList(array));
	}
}
