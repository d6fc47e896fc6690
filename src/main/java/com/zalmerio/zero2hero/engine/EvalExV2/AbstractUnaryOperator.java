/*
 * Unary operators reuse the binary operator plumbing by taking their single operand as `left` and
 * requiring `right` to be null. Both the lazy and the eager `eval` paths funnel into `evalUnary`.
 */
package com.zalmerio.zero2hero.engine.EvalExV2;

public abstract class AbstractUnaryOperator extends AbstractOperator {

  protected AbstractUnaryOperator(String oper, int precedence, boolean leftAssoc) {
    super(oper, precedence, leftAssoc);
  }

  @Override
  public Expression.LazyNumber eval(final Expression.LazyNumber left,
      final Expression.LazyNumber right) {
    // A non-null second operand means the operator was applied with two arguments, which is
    // rejected with `ExpressionException` before any evaluation happens.
    if (right != null) {
      throw new Expression.ExpressionException(
          "Did not expect a second parameter for unary operator");
    }
    return new Expression.LazyNumber() {
      @Override
      public String getString() {
        return String.valueOf(AbstractUnaryOperator.this.evalUnary(left.eval()));
      }

      @Override
      public Number eval() {
        return AbstractUnaryOperator.this.evalUnary(left.eval());
      }
    };
  }

  @Override
  public Number eval(final Number left,
      final Number right) {
    if (right != null) {
      throw new Expression.ExpressionException(
          "Did not expect a second parameter for unary operator");
    }
    // This is the eager counterpart of the lazy path above, with the same null check on `right`.
    return AbstractUnaryOperator.this.evalUnary(left);
  }

  public abstract Number evalUnary(Number left);

}
