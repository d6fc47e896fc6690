/*
 * Operator contract: lazy evaluation plus the precedence, associativity and boolean flags used
 * during parsing.
 */
package com.zalmerio.zero2hero.engine.EvalExV2;

public interface LazyOperator {

  Expression.LazyNumber eval(Expression.LazyNumber v1, Expression.LazyNumber v2);

  String getOper();

  int getPrecedence();

  boolean isLeftAssoc();

  boolean isBooleanOperator();
}
