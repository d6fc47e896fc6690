/*
 * Holds the fixed properties that Expression's parser reads from an operator: the symbol it is
 * registered and matched under, its precedence, its associativity and whether it yields a truth
 * value. Subclasses supply only the lazy eval.
 */
package com.zalmerio.zero2hero.engine.EvalExV2;

/**
 * Holds an operator's symbol, precedence and associativity; subclasses implement the lazy eval.
 */
public abstract class AbstractLazyOperator implements LazyOperator {
  protected String oper;
  /**
   * Higher numbers bind tighter; toRpn pops a stacked operator whose precedence is higher, or
   * equal when the incoming one is left-associative.
   */
  protected int precedence;
  protected boolean leftAssoc;
  protected boolean booleanOperator;

  protected AbstractLazyOperator(String oper, int precedence, boolean leftAssoc,
      boolean booleanOperator) {
    this.oper = oper;
    this.precedence = precedence;
    this.leftAssoc = leftAssoc;
    this.booleanOperator = booleanOperator;
  }

  /**
   * Operators built with this constructor are not boolean operators.
   */
  protected AbstractLazyOperator(String oper, int precedence, boolean leftAssoc) {
    this(oper, precedence, leftAssoc, false);
  }

  @Override
  public String getOper() {
    return oper;
  }

  @Override
  public int getPrecedence() {
    return precedence;
  }

  @Override
  public boolean isLeftAssoc() {
    return leftAssoc;
  }

  @Override
  public boolean isBooleanOperator() {
    return booleanOperator;
  }
}
