package com.quavalor.base.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.next.app.StandardApplication;
import com.quavalor.offer.industry.data.Category;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks and conversions shared by the screens.
 */
public class CommonUtil {
	/**
	 * 11 digits, starting with 1 and then 3 to 9, e.g. 13812345678.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * The domain needs at least one dot, so user@host fails.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/**
	 * \w here is ASCII letters, digits and underscore; 5 or 17 characters fail.
	 */
	private static final Pattern PASSWORD = Pattern.compile("^\\w{6,16}$");

	public static boolean isEmpty(String s) {
		// Whitespace alone counts as empty.
		return s == null || s.trim().length() == 0;
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5, which is 5px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** A new array of the first array's items followed by the second's; either may be null. */
	public static JSONArray combineArray(JSONArray first, JSONArray second) {
		JSONArray all = new JSONArray();
		for (JSONArray a : new JSONArray[] { first, second }) {
			for (int i = 0; a != null && i < a.length(); i++) {
				// Items are added as they are, so an object in the result is the same object as in
				// the source.
				all.put(a.opt(i));
			}
		}
		return all;
	}

	/** Removes the item at index from the array (the lists that share it lose it too) and returns it. */
	public static JSONArray removeJSONArray(JSONArray array, int index) {
		array.remove(index);
		return array;
	}

	/** Whether an object of the array has value under key. */
	public static boolean containsJSONArray(JSONArray array, String key, String value) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			// optString gives "" for a missing key, so a value of "" matches objects without it,
			// and a null value matches none.
			if (o != null && o.optString(key).equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** The picture as base64 JPEG text. */
	public static String bitmap2Base64(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 90; any transparency is lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		// NO_WRAP gives a single line with no newlines.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** Offers the text to the apps that share text (the platform chooser). */
	public static void share(boolean silent, String platform, boolean captureView, Context context, String text) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(send, "分享"));
	}

	public static class Date {
		/**
		 * Any single non-digit separates the parts, e.g. "2015/3/7 08:00" gives "2015-03-07".
		 */
		private static final Pattern YMD = Pattern.compile("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})");

		/** The date part of a date-time text as yyyy-MM-dd; other text as it is. */
		public static String toYMR(String time) {
			// The first match wins; a null time throws.
			Matcher m = YMD.matcher(time);
			return m.find() ? String.format("%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)),
					Integer.parseInt(m.group(3))) : time;
		}
	}

	public static class Window {
		/** The screen width in pixels. */
		public static int getWidth() {
			return StandardApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
		}
	}

	public static class InputTools {
		public static void ShowKeyboard(View view) {
			view.requestFocus();
			imm(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}

		public static void HideKeyboard(View view) {
			imm(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		private static InputMethodManager imm(View view) {
			return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		}
	}

	public static boolean isMobile(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}

	/** Grouped code items [{ParentType, CodeItems:[{CodeID, CodeValue, CodeCategory}]}] as section rows, each followed by its items. */
	public static List<Category> jsonArray2list(JSONArray groups) throws JSONException {
		// Each section row comes before its items, and every item copies its section's ParentType.
		List<Category> list = new ArrayList<Category>();
		for (int i = 0; i < groups.length(); i++) {
			JSONObject group = groups.getJSONObject(i);
			Category section = new Category();
			section.type = Category.SECTION;
			section.ParentType = group.getString("ParentType");
			list.add(section);
			// A missing ParentType, CodeItems, CodeID or CodeValue throws JSONException; a missing
			// CodeCategory gives "".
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
			// An empty list gives "".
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
		// Empty or blank codes give an empty list, and values is not read.
		if (isEmpty(codes)) {
			return list;
		}
		// Codes and values are paired by position: "1,2" and "a" give 1/a and 2/"". A comma inside
		// a value shifts the pairs.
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
			// An entry with a null CodeID throws.
			if (list.get(i).CodeID.equals(codeId)) {
				return true;
			}
		}
		return false;
	}

	public static void removeFromList(List<Category> list, String codeId) {
		for (Iterator<Category> it = list.iterator(); it.hasNext();) {
			// Removes every match, not just the first; removing through the iterator avoids
			// ConcurrentModificationException.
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
