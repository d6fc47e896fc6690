package com.zalmerio.zero2hero.engine.EvalExV2;

/**
 * Eager operator that works on operand values that are already evaluated.
 */
public interface Operator extends LazyOperator{



  /**
   * Evaluate this operator.
   *
   * @param v1 The left parameter of the operator.
   * @param v2 The right parameter of the operator.
   * @return The result of the operator.
   */
  Number eval(Number v1, Number v2);
}
