/*
 * Formats a double, float or numeric string to a fixed number of decimal places. It rounds the
 * scaled value half up with Math.round and prints it through a DecimalFormat pattern of the same
 * width; zero places yields a plain integer string. Also provides a random digit string helper and
 * a demo main.
 */
package com.bralalio.common.util;

import java.text.DecimalFormat;

/**
 * 数值的一些辅助操作
 * 1、格式化数值
 */
public class NumberUtility {
    /**
     * 数值格式化函数
     * @param number double 需要格式化的数值
     * @param decimalDigits int 小数位数
     * @return String 格式化后的字符串
     */
    public static String formatNumber(double number, int decimalDigits) {
        String value;

        if (decimalDigits < 0) {
            throw new IllegalArgumentException("小数位数decimalDigits不能为负。");
        }

        // Builds the pattern "0." plus one zero per digit and a multiplier of 10 to that power;
        // for 2 digits that is "0.00" and 100.
        if (0 != decimalDigits) {
            long multiplier = 1;
            StringBuffer pattern = new StringBuffer("0.");
            for (int i = 0; i < decimalDigits; i++) {
                pattern.append("0");
                multiplier *= 10;
            }

            // The same power of ten written as a double literal, for 2 digits "100.00d", which
            // parseDouble reads as 100.0 because it accepts the d suffix.
            StringBuffer divisor = new StringBuffer();
            divisor.append(multiplier).append(".");
            for (int i = 0; i < decimalDigits; i++) {
                divisor.append("0");
            }
            divisor.append("d");

            DecimalFormat nf = new DecimalFormat(pattern.toString());
            // Rounds half up at the last kept digit: 12.2345 with 2 digits gives
            // round(1223.45)=1223, then 12.23, printed "12.23". Math.round sends ties toward
            // positive infinity, so -1.5 rounds to -1.
            number = Math.round(number * multiplier) / Double.parseDouble(divisor.toString());

            value = nf.format(number);
        } else {
            // Math.round returns a long, so no decimal point is printed: 12.5 gives "13".
            value = String.valueOf(Math.round(number));
        }

        return value;
    }

	/**
	 * 数值格式化函数
	 * @param number float 需要格式化的数值
	 * @param decimalDigits int 小数位数
	 * @return String 格式化后的字符串
	 */
	public static String formatNumber(float number, int decimalDigits) {
	  String value;

	  if (decimalDigits < 0) {
	   throw new IllegalArgumentException("小数位数decimalDigits不能为负。");
	  }

	  if (0 != decimalDigits) {
	   long multiplier = 1;
	   StringBuffer pattern = new StringBuffer("0.");
	   for (int i = 0; i < decimalDigits; i++) {
	    pattern.append("0");
	    multiplier *= 10;
	   }

	   StringBuffer divisor = new StringBuffer();
	   divisor.append(multiplier).append(".");
	   for (int i = 0; i < decimalDigits; i++) {
	    divisor.append("0");
	   }
	   divisor.append("d");

	   DecimalFormat nf = new DecimalFormat(pattern.toString());
	   // number * multiplier is computed in float precision and rounded as a double, so the
	   // rounded value is a long and is not cut to int range.
	   double rounded = Math.round((double) (number * multiplier)) / Double.parseDouble(divisor.toString());

	   value = nf.format(rounded);
	  } else {
	   value = String.valueOf(Math.round((double) number));
	  }

	  return value;
	}

	public static String formatNumber(String number, int decimalDigits) {
		// parseDouble throws NumberFormatException for text that is not a number.
		return formatNumber(Double.parseDouble(number), decimalDigits);
	}

	/**
	 * Each of the size characters is a digit 0 to 9 drawn from Math.random, with leading zeros
	 * kept; a size of zero or less gives the empty string.
	 */
	public static String random(int size) {
		String ret = "";
		for (int i= 0; i< size; i++) {
			int ri = (int)(Math.random()*10);
			ret = ret.concat(Integer.toString(ri));
		}
		return ret;
	}

	/**
	 * 测试代码
	 * @param args String[]
	 */
	public static void main(String[] args) {
		System.out.println(Long.MAX_VALUE);
		System.out.println("NumberUtility.formatNumber(12.2345, 3) = " + formatNumber(12.2345, 3));
		System.out.println("NumberUtility.formatNumber(12.2345, 2) = " + formatNumber(12.2345, 2));
		System.out.println("NumberUtility.formatNumber(\"12.2345\", 3) = " + formatNumber("12.2345", 3));
		System.out.println("NumberUtility.formatNumber(\"12.2345\", 2) = " + formatNumber("12.2345", 2));

		System.out.println("将会出错：");
		// The negative digit count makes formatNumber throw IllegalArgumentException, which ends
		// the demo.
		System.out.println(formatNumber(12.2345, -1));
	}

}
