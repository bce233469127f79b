/*
 * Builds an uppercase initials code from Chinese text with jpinyin; for example, 你好中国 gives NHZG.
 */
package my.util;

import com.github.stuxuhai.jpinyin.PinyinHelper;

public class PinYin {
	public static String getOPCode(String s) {
		return PinyinHelper.getShortPinyin(s).toUpperCase();
	}

	public static void main(String[] args) {
		System.out.println(getOPCode("你好中国"));
	}
}
