package app.core;

import android.animation.TypeEvaluator;

/**
 * This class provides a simple float evaluator.
 */
public class NumberFloatEvaluator implements TypeEvaluator<Number>
{
	@Override
	public Float evaluate(float fraction, Number startValue, Number endValue)
	{
		float start = startValue.floatValue();
		// Linear interpolation: start 10, end 20 and fraction 0.25 give 12.5.
		return start + fraction * (endValue.floatValue() - start);
	}
}
