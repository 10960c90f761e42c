package com.quavalor.base.util;

import com.quavalor.offer.industry.data.Category;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Checks and conversions shared by the screens.
 */
public class CommonUtil {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern PASSWORD = Pattern.compile("^\\w{6,16}$");

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isMobile(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}

	/** Grouped code items [{ParentType, CodeItems:[{CodeID, CodeValue, CodeCategory}]}] as section rows, each followed by its items. */
	public static List<Category> jsonArray2list(JSONArray groups) throws JSONException {
		List<Category> list = new ArrayList<Category>();
		for (int i = 0; i < groups.length(); i++) {
			JSONObject group = groups.getJSONObject(i);
			Category section = new Category();
			section.type = Category.SECTION;
			section.ParentType = group.getString("ParentType");
			list.add(section);
			JSONArray items = group.getJSONArray("CodeItems");
			for (int j = 0; j < items.length(); j++) {
				JSONObject item = items.getJSONObject(j);
				Category c = new Category();
				c.type = Category.ITEM;
				c.ParentType = section.ParentType;
				c.CodeID = item.getString("CodeID");
				c.CodeValue = item.getString("CodeValue");
				c.CodeCategory = item.optString("CodeCategory");
				list.add(c);
			}
		}
		return list;
	}

	/** The picks' CodeIDs joined with commas. */
	public static String listGetCode(List<Category> list) {
		StringBuilder sb = new StringBuilder();
		for (Category c : list) {
			sb.append(sb.length() == 0 ? "" : ",").append(c.CodeID);
		}
		return sb.toString();
	}

	/** The picks' CodeValues joined with commas. */
	public static String listGetValue(List<Category> list) {
		StringBuilder sb = new StringBuilder();
		for (Category c : list) {
			sb.append(sb.length() == 0 ? "" : ",").append(c.CodeValue);
		}
		return sb.toString();
	}

	/** The picks stored as comma-joined codes and values, back as a list. */
	public static List<Category> getSelectedCategory(String codes, String values) {
		List<Category> list = new ArrayList<Category>();
		if (isEmpty(codes)) {
			return list;
		}
		String[] code = codes.split(","), value = values.split(",");
		for (int i = 0; i < code.length; i++) {
			Category c = new Category();
			c.CodeID = code[i];
			c.CodeValue = i < value.length ? value[i] : "";
			list.add(c);
		}
		return list;
	}

	public static boolean containsObj(List<Category> list, String codeId) {
		for (int i = 0; list != null && i < list.size(); i++) {
			if (list.get(i).CodeID.equals(codeId)) {
				return true;
			}
		}
		return false;
	}

	public static void removeFromList(List<Category> list, String codeId) {
		for (Iterator<Category> it = list.iterator(); it.hasNext();) {
			if (it.next().CodeID.equals(codeId)) {
				it.remove();
			}
		}
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/** A password of 6 to 16 letters, digits or underscores. */
	public static boolean isSuitPassword(String s) {
		return s != null && PASSWORD.matcher(s).matches();
	}
}
