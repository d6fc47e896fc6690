/*
 * Base for named functions: stores the name, the parameter count and a boolean-result flag, and
 * answers the `LazyFunction` queries from those fields.
 */
package com.zalmerio.zero2hero.engine.EvalExV2;

import java.util.Locale;

public abstract class AbstractLazyFunction implements LazyFunction {
  protected String name;
  protected int numParams;
  protected boolean booleanFunction;

  protected AbstractLazyFunction(String name, int numParams, boolean booleanFunction) {
    // `Locale.ROOT` makes the upper-casing independent of the device locale, so "max" always
    // becomes "MAX".
    this.name = name.toUpperCase(Locale.ROOT);
    this.numParams = numParams;
    this.booleanFunction = booleanFunction;
  }

  protected AbstractLazyFunction(String name, int numParams) {
    this(name, numParams, false);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public int getNumParams() {
    return numParams;
  }

  @Override
  public boolean numParamsVaries() {
    // A negative count marks a function that accepts any number of arguments, for example -1.
    return numParams < 0;
  }

  @Override
  public boolean isBooleanFunction() {
    return booleanFunction;
  }
}
