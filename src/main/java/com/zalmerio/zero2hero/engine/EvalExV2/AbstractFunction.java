/*
 * Turns the eager `eval(List)` of a `Function` into a lazy one: `lazyEval` returns a `LazyNumber`
 * that runs the function only when asked for a number or a string. Argument values are evaluated
 * once per returned object and then reused.
 */
package com.zalmerio.zero2hero.engine.EvalExV2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFunction extends AbstractLazyFunction implements Function {
  protected AbstractFunction(String name, int numParams) {
    super(name, numParams);
  }

  protected AbstractFunction(String name, int numParams, boolean booleanFunction) {
    super(name, numParams, booleanFunction);
  }

  @Override
  public Expression.LazyNumber lazyEval(final List<Expression.LazyNumber> lazyParams) {
    return new Expression.LazyNumber() {
      // Holds the evaluated arguments; it stays null until the first `eval` or `getString` call
      // fills it.
      private List<Number> params;

      @Override
      public BigDecimal eval() {
        return AbstractFunction.this.eval(getParams());
      }

      @Override
      public String getString() {
        return String.valueOf(AbstractFunction.this.eval(getParams()));
      }

      // On first use, evaluates each lazy argument in list order and caches the values. Later
      // calls reuse them, but `AbstractFunction.eval` itself runs again on every call.
      private List<? extends Number> getParams() {
        if (params == null) {
          params = new ArrayList<>();
          for (Expression.LazyNumber p : lazyParams) {
            params.add(p.eval());
          }
        }
        return params;
      }
    };
  }
}
