package com.zalmerio.zero2hero.engine.EvalExV2;

import java.util.List;

/**
 * Function whose arguments arrive unevaluated, so an implementation decides whether and when to
 * evaluate them.
 */
public interface LazyFunction {

  /**
   * The name the function is called by in an expression; Expression matches it upper-cased.
   */
  String getName();

  /**
   * The number of arguments the function takes; only meaningful when numParamsVaries is false.
   */
  int getNumParams();

  /**
   * True when the function accepts any number of arguments.
   */
  boolean numParamsVaries();

  /**
   * True when the function yields a truth value (1 or 0).
   */
  boolean isBooleanFunction();

  /**
   * Builds the result from the unevaluated arguments, in call order.
   */
  Expression.LazyNumber lazyEval(List<Expression.LazyNumber> lazyParams);
}
