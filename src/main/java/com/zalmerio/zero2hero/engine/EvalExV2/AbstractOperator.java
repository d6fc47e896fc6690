/*
 * Adapts an eager `Operator` to the lazy interface. `eval(LazyNumber, LazyNumber)` wraps both
 * operands and defers the work to `eval(Number, Number)` until a value or string is requested.
 */
package com.zalmerio.zero2hero.engine.EvalExV2;

public abstract class AbstractOperator extends AbstractLazyOperator
    implements Operator {

  protected AbstractOperator(String oper, int precedence, boolean leftAssoc,
      boolean booleanOperator) {
    super(oper, precedence, leftAssoc, booleanOperator);
  }
  protected AbstractOperator(String oper, int precedence, boolean leftAssoc) {
    super(oper, precedence, leftAssoc);
  }
  @Override
  public Expression.LazyNumber eval(final Expression.LazyNumber left,
      final Expression.LazyNumber right) {
    // Both operands are evaluated on every `eval` or `getString` call, with no caching and no
    // short-circuit.
    return new Expression.LazyNumber() {
      @Override
      public Number eval() {
        return AbstractOperator.this.eval(left.eval(), right.eval());
      }

      @Override
      public String getString() {
        return String.valueOf(AbstractOperator.this.eval(left.eval(), right.eval()));
      }
    };
  }

}
