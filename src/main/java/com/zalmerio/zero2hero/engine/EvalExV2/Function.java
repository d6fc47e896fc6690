package com.zalmerio.zero2hero.engine.EvalExV2;

import java.math.BigDecimal;
import java.util.List;

/**
 * Eager function: it receives argument values that are already evaluated, in call order.
 */
public interface Function extends LazyFunction {
  /**
   * Evaluates the function. The parameters passed to the method are the parameters passed to the
   * function.
   *
   * @return The result of the function that should be evaluated.
   */
  BigDecimal eval(List<? extends Number> parameters);

}
