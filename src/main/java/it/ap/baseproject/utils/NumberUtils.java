package it.ap.baseproject.utils;

import java.math.BigDecimal;

public class NumberUtils {
	/**
	 * Function to know if a string is a number
	 * 
	 * @param numberString
	 * @return
	 */
	public static boolean isNumber(Object numberString) {
		// Any value whose toString() parses as a double counts, including "1e3" or "NaN"; a null
		// argument throws inside the try and yields false.
		boolean isNumber = false;
		try {
			Double.parseDouble(numberString.toString());
			isNumber = true;
		} catch (Exception eeee) {
		}
		return isNumber;
	}

	/**
	 * Returns the x-th fibonacci number.
	 * 
	 * @param x
	 * @return
	 */
	public static long fib(int x) {
		// Inputs 0 and 1, and any negative x, are returned unchanged. Each call makes two more
		// calls, so the cost grows exponentially with x.
		if (x <= 1) {
			return x;
		} else {
			return fib(x - 1) + fib(x - 2);
		}
	}

	public static boolean isFib(int x) {
		boolean isFib = false;

		// fib(i) reaches x by i = x + 1 at the latest (fib(3) = 2); the loop ends as soon as fib(i) > x.
		for (int i = 0; i <= x + 1; i++) {
			long y = fib(i);
			if (y == x) {
				isFib = true;
				break;
			} else if (y > x) {
				break;
			}
		}

		return isFib;
	}

	/**
	 * Example: arrotonda(2.346, 2) computes round(234.6) = 235, then 235 / 100.0 = 2.35.
	 */
	public static double arrotonda(double numero, int nCifreDecimali) {
		return (Math.round((Math.pow(10.0, nCifreDecimali)) * numero) / Math
				.pow(10.0, nCifreDecimali));
	}

	public static int toInt(Object i, int defaultValue) {
		// Numbers and numeric strings are truncated, so 3.9 and "3.9" give 3.
		if (i instanceof Number) {
			return ((Number) i).intValue();
		} else if (isNumber(i)) {
			return (int) Double.parseDouble(i.toString());
		} else {
			return defaultValue;
		}
	}

	/**
	 * The comma is turned into a dot so that "3,5" parses as 3.5.
	 */
	public static float toFloat(Object i, float defaultValue) {
		if (i != null) {
			i = i.toString().replace(",", ".");
		}
		if (isNumber(i)) {
			return Float.parseFloat((String) i);
		} else {
			return defaultValue;
		}

	}

	public static double toDouble(Object i, double defaultValue) {
		if (i != null) {
			i = i.toString().replace(",", ".");
		}
		if (isNumber(i)) {
			return Double.parseDouble((String) i);
		} else {
			return defaultValue;
		}

	}

	/**
	 * The one-argument overloads return -1 for unconvertible input, which cannot be told apart
	 * from a real -1.
	 */
	public static int toInt(Object i) {
		return toInt(i, -1);

	}

	public static double toDouble(Object i) {
		return toDouble(i, -1);

	}

	public static float toFloat(Object i) {
		return toFloat(i, -1);

	}

	public static long toLong(Object i) {
		return toLong(i, -1);

	}

	public static long toLong(Object i, long defaultValue) {
		// As toInt: numbers and numeric strings are truncated, so 3.9 and "3.9" give 3.
		if (i instanceof Number) {
			return ((Number) i).longValue();
		} else if (isNumber(i)) {
			return new BigDecimal(i.toString()).longValue();
		} else {
			return defaultValue;
		}

	}

	public static float sum(float[] risultati) {
		float tot = 0;
		for (float this_ : risultati) {
			tot += this_;
		}
		return tot;
	}

	/**
	 * Example: addLeadingZero(7, 3) gives "007". Values already at least length long are returned
	 * as is.
	 */
	public static String addLeadingZero(int number, int length) {
		String res = String.valueOf(number);

		while (res.length() < length) {
			res = "0" + res;
		}

		return res;
	}
}
