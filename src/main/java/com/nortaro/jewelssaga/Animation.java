package com.nortaro.jewelssaga;

/**
 * Easing functions. Each takes t, the time so far, b, the start value, c, the change, and d, the
 * duration, and gives the value at t: b at t = 0 and b + c at t = d.
 */
public class Animation {

	public static float easeLinear(double t, float b, float c, double d) {
		return (float) (c * t / d + b);
	}

	public static float easeInQuad(double t, float b, float c, double d) {
		t /= d;
		return (float) (c * t * t + b);
	}

	public static float easeOutQuad(double t, float b, float c, double d) {
		t /= d;
		return (float) (-c * t * (t - 2) + b);
	}

	public static float easeOutCubic(double t, float b, float c, double d) {
		t = t / d - 1;
		return (float) (c * (t * t * t + 1) + b);
	}

	public static float easeOutQuart(double t, float b, float c, double d) {
		t = t / d - 1;
		return (float) (-c * (t * t * t * t - 1) + b);
	}

	public static float easeInBack(double t, float b, float c, double d) {
		double s = 1.70158;
		t /= d;
		return (float) (c * t * t * ((s + 1) * t - s) + b);
	}

	public static float easeOutBounce(double t, float b, float c, double d) {
		t /= d;
		if (t < 1 / 2.75) {
			return (float) (c * (7.5625 * t * t) + b);
		} else if (t < 2 / 2.75) {
			t -= 1.5 / 2.75;
			return (float) (c * (7.5625 * t * t + 0.75) + b);
		} else if (t < 2.5 / 2.75) {
			t -= 2.25 / 2.75;
			return (float) (c * (7.5625 * t * t + 0.9375) + b);
		}
		t -= 2.625 / 2.75;
		return (float) (c * (7.5625 * t * t + 0.984375) + b);
	}

	public static float easeInBounce(double t, float b, float c, double d) {
		return c - easeOutBounce(d - t, 0, c, d) + b;
	}

	public static float easeInOutElastic(double t, float b, float c, double d) {
		if (t <= 0)
			return b;
		t /= d / 2;
		if (t >= 2)
			return b + c;
		double p = d * 0.3 * 1.5;
		double s = p / 4;
		t -= 1;
		if (t < 0)
			return (float) (-0.5 * (c * Math.pow(2, 10 * t) * Math.sin((t * d - s) * (2 * Math.PI) / p)) + b);
		return (float) (c * Math.pow(2, -10 * t) * Math.sin((t * d - s) * (2 * Math.PI) / p) * 0.5 + c + b);
	}

	/**
	 * A pulse: b at t = 0, b + c at d / 2 and b again at d.
	 */
	public static float easeInOutZoom(double t, float b, float c, double d) {
		return (float) (c * Math.sin(Math.PI * t / d) + b);
	}
}
