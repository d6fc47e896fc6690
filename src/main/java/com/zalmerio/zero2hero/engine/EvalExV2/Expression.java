/*
 * Turns the text into tokens, reorders them into reverse Polish notation and then folds that list
 * on a stack of LazyNumbers, so operators and functions only build a tree of deferred values.
 * Nothing is computed until eval pops the last value and asks it for its number, so
 * short-circuiting operators and IF can skip operands. Operators, built-in functions and the
 * TRUE/FALSE/NULL constants sit in static tables filled once by the static block. Each instance
 * starts with its own copy of the built-in functions. Every rejection, whether from syntax, names,
 * argument counts or BigDecimal arithmetic, surfaces as ExpressionException.
 */
package com.zalmerio.zero2hero.engine.EvalExV2;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Evaluates an infix expression such as "2 * (3 > 1 && TRUE)" to a BigDecimal. Comparisons and
 * boolean operators yield 1 or 0, and any nonzero value counts as true. The text is only parsed
 * when eval is called, so functions added after construction are usable.
 */
public class Expression {

  /**
   * Precision of division and powers, so that 1/3 is rounded instead of throwing.
   */
  private static final MathContext MATH_CONTEXT = MathContext.DECIMAL128;

  /**
   * Characters operator symbols are made of; the tokenizer takes the longest known symbol.
   */
  private static final String OPERATOR_CHARS = "+-*/%^&|<>=!";

  /**
   * Appended to a symbol to get the key of its unary operator, e.g. "-u" for unary minus.
   */
  private static final String UNARY_SUFFIX = "u";

  /**
   * Largest exponent BigDecimal.pow accepts.
   */
  private static final BigDecimal MAX_EXPONENT = BigDecimal.valueOf(999999999);

  /**
   * Keys are operator symbols, and unary operators carry the "u" suffix, such as "-u". These maps
   * are declared above the static block because static initializers run in text order and the
   * block fills them.
   */
  private static final Map<String, LazyOperator> OPERATORS = new HashMap<>();
  private static final Map<String, LazyFunction> BUILT_IN_FUNCTIONS = new HashMap<>();
  /**
   * NULL maps to a null value, so a name's presence must be tested with containsKey, not get.
   */
  private static final Map<String, BigDecimal> VARIABLES = new HashMap<>();

  /**
   * Marks on the evaluation stack where a function's arguments begin.
   */
  private static final LazyNumber PARAMS_START = literal(null, "(");

  private final String expression;
  /**
   * A per-instance copy, so addLazyFunction never changes other expressions; all keys are
   * upper-case.
   */
  private final Map<String, LazyFunction> functions = new HashMap<>(BUILT_IN_FUNCTIONS);

  /**
   * A value that is only computed when it is read.
   */
  public interface LazyNumber {
    /**
     * The value; null stands for NULL.
     */
    Number eval();

    /**
     * The string form; for a quoted literal, its text without the quotes.
     */
    String getString();
  }

  /**
   * Thrown for every expression the evaluator rejects: bad syntax, an unknown name, a wrong
   * number of arguments, or NULL where a number is needed.
   */
  public static class ExpressionException extends RuntimeException {
    public ExpressionException(String message) {
      super(message);
    }
  }

  public Expression(String expression) {
    this.expression = expression;
  }

  /**
   * Adds a function, replacing any function of the same name.
   */
  public void addLazyFunction(LazyFunction function) {
    // Upper-casing the key makes calls case-insensitive: a function named "myFn" matches both
    // MYFN(1) and myfn(1).
    functions.put(upper(function.getName()), function);
  }

  /**
   * Parses and evaluates the expression. A zero result is always BigDecimal.ZERO itself, so it
   * can be tested with equals whatever scale the computation left.
   */
  public BigDecimal eval() {
    Deque<LazyNumber> stack = new ArrayDeque<>();
    // tokenize and toRpn reject malformed input first, so this loop can pop operands without
    // checking the stack.
    for (Token token : toRpn(tokenize())) {
      switch (token.type) {
        case NUMBER:
          // The source text is kept as the string form, so "1.50" still reads "1.50" to a function
          // calling getString.
          stack.push(literal(new BigDecimal(token.text), token.text));
          break;
        case STRING:
          stack.push(stringLiteral(token.text));
          break;
        case VARIABLE:
          // toRpn has already confirmed the name exists, so a null here can only come from NULL.
          BigDecimal value = VARIABLES.get(upper(token.text));
          // For NULL, String.valueOf gives "null".
          stack.push(literal(value, String.valueOf(value)));
          break;
        case PARAMS_START:
          stack.push(PARAMS_START);
          break;
        case UNARY_OPERATOR:
          // The key already ends in "u"; the single operand goes in as the first argument and the
          // second is null.
          stack.push(OPERATORS.get(token.text).eval(stack.pop(), null));
          break;
        case OPERATOR:
          // The right operand was pushed last, so it pops first: for "5-3" the stack holds 5 then
          // 3, giving right 3, left 5 and a result of 2.
          LazyNumber right = stack.pop();
          LazyNumber left = stack.pop();
          stack.push(OPERATORS.get(token.text).eval(left, right));
          break;
        case FUNCTION:
          stack.push(callFunction(functions.get(upper(token.text)), stack));
          break;
        default:
          break;
      }
    }
    Number result;
    try {
      // All arithmetic happens here, when the final value evaluates the deferred operators and
      // functions beneath it.
      result = stack.pop().eval();
    } catch (ArithmeticException e) {
      throw new ExpressionException(e.getMessage());
    }
    // Reached for input such as "NULL" or IF(1, NULL, 2).
    if (result == null) {
      throw new ExpressionException("Expression evaluated to NULL");
    }
    BigDecimal decimal = toBigDecimal(result);
    // For example, 1.5-1.50 yields 0.00, which BigDecimal.ZERO.equals would otherwise reject
    // because the scales differ.
    return decimal.signum() == 0 ? BigDecimal.ZERO : decimal;
  }

  /**
   * Pops the arguments down to the PARAMS_START mark and applies the function to them.
   */
  private static LazyNumber callFunction(LazyFunction function, Deque<LazyNumber> stack) {
    List<LazyNumber> params = new ArrayList<>();
    // Checks by reference against the marker that the evaluation loop pushed before the arguments.
    while (stack.peek() != PARAMS_START) {
      params.add(stack.pop());
    }
    // Discards the marker itself.
    stack.pop();
    // Arguments pop newest first: for MAX(1,2,3) the stack holds marker, 1, 2, 3, the pops give
    // [3,2,1], and reversing restores call order.
    Collections.reverse(params);
    // The count is checked only for fixed-count functions, and only at evaluation time.
    if (!function.numParamsVaries() && params.size() != function.getNumParams()) {
      throw new ExpressionException(function.getName() + " expects "
          + function.getNumParams() + " parameters, got " + params.size());
    }
    // The result stays deferred, like every other stack entry.
    return function.lazyEval(params);
  }

  private enum TokenType {
    NUMBER, STRING, VARIABLE, FUNCTION, PARAMS_START, OPERATOR, UNARY_OPERATOR, OPEN_PAREN,
    COMMA, CLOSE_PAREN
  }

  private static class Token {
    final TokenType type;
    final String text;
    /**
     * Index of the token's first character in the text, used in error messages.
     */
    final int pos;

    Token(TokenType type, String text, int pos) {
      this.type = type;
      this.text = text;
      this.pos = pos;
    }
  }

  /**
   * Splits the text into tokens. A name followed by "(" is a function; a sign where an operand
   * is due (at the start, or after an operator, "(" or ",") is unary.
   */
  private List<Token> tokenize() {
    List<Token> tokens = new ArrayList<>();
    int length = expression.length();
    int pos = 0;
    while (pos < length) {
      char ch = expression.charAt(pos);
      int start = pos;
      if (Character.isWhitespace(ch)) {
        pos++;
      } else if (isDigitAt(pos) || ch == '.' && isDigitAt(pos + 1)) {
        pos = skipDigits(pos);
        // The fraction digits may be absent, so "5." is taken whole.
        if (pos < length && expression.charAt(pos) == '.') {
          pos = skipDigits(pos + 1);
        }
        // An exponent with an optional sign is folded into the same token, so "1.5E-3" stays one
        // NUMBER.
        if (pos < length && (expression.charAt(pos) == 'e' || expression.charAt(pos) == 'E')) {
          int exponent = pos + 1;
          if (exponent < length && (expression.charAt(exponent) == '+'
              || expression.charAt(exponent) == '-')) {
            exponent++;
          }
          // Without digits after it, the e is not part of the number.
          if (isDigitAt(exponent)) {
            pos = skipDigits(exponent);
          }
        }
        tokens.add(new Token(TokenType.NUMBER, expression.substring(start, pos), start));
      } else if (Character.isLetter(ch) || ch == '_') {
        while (pos < length && (Character.isLetterOrDigit(expression.charAt(pos))
            || expression.charAt(pos) == '_')) {
          pos++;
        }
        // Looks past whitespace without consuming it, so "MAX (1,2)" is still a call; the main
        // loop skips that whitespace afterwards.
        int next = pos;
        while (next < length && Character.isWhitespace(expression.charAt(next))) {
          next++;
        }
        boolean call = next < length && expression.charAt(next) == '(';
        tokens.add(new Token(call ? TokenType.FUNCTION : TokenType.VARIABLE,
            expression.substring(start, pos), start));
      } else if (ch == '\'') {
        // There is no escape sequence: the text runs to the next single quote, and the token
        // excludes both quotes.
        int end = expression.indexOf('\'', pos + 1);
        if (end < 0) {
          throw new ExpressionException("Unterminated string at position " + pos);
        }
        tokens.add(new Token(TokenType.STRING, expression.substring(pos + 1, end), start));
        pos = end + 1;
      } else if (ch == '(') {
        tokens.add(new Token(TokenType.OPEN_PAREN, "(", start));
        pos++;
      } else if (ch == ')') {
        tokens.add(new Token(TokenType.CLOSE_PAREN, ")", start));
        pos++;
      } else if (ch == ',') {
        tokens.add(new Token(TokenType.COMMA, ",", start));
        pos++;
      } else if (OPERATOR_CHARS.indexOf(ch) >= 0) {
        int end = pos;
        // Gathers the whole run of operator characters, because the match below may take only part
        // of it.
        while (end < length && OPERATOR_CHARS.indexOf(expression.charAt(end)) >= 0) {
          end++;
        }
        String symbol = null;
        // Tries the longest prefix first. For "1<=-2" the run is "<=-"; that is unknown, so "<="
        // is chosen, and "-" is read on the next pass as unary.
        for (int i = end; i > pos && symbol == null; i--) {
          if (OPERATORS.containsKey(expression.substring(pos, i))) {
            symbol = expression.substring(pos, i);
          }
        }
        if (symbol == null) {
          throw new ExpressionException("Unknown operator "
              + expression.substring(pos, end) + " at position " + pos);
        }
        pos += symbol.length();
        // No operand precedes (start of text, or after an operator, "(" or ","), so the symbol
        // must be a prefix sign.
        if (tokens.isEmpty() || !endsOperand(tokens.get(tokens.size() - 1))) {
          // Only "-u" and "+u" are registered, so input such as "*3" or "(/2)" fails here.
          if (!OPERATORS.containsKey(symbol + UNARY_SUFFIX)) {
            throw new ExpressionException("Missing operand before " + symbol
                + " at position " + start);
          }
          tokens.add(new Token(TokenType.UNARY_OPERATOR, symbol + UNARY_SUFFIX, start));
        } else {
          tokens.add(new Token(TokenType.OPERATOR, symbol, start));
        }
      } else {
        // Any character outside the recognised classes, such as "#", ends parsing.
        throw new ExpressionException("Unexpected character " + ch + " at position " + pos);
      }
    }
    return tokens;
  }

  private boolean isDigitAt(int pos) {
    return pos < expression.length() && expression.charAt(pos) >= '0'
        && expression.charAt(pos) <= '9';
  }

  private int skipDigits(int pos) {
    while (isDigitAt(pos)) {
      pos++;
    }
    return pos;
  }

  /**
   * Orders the tokens in reverse Polish notation (shunting-yard), checking names and structure
   * on the way. Each function is preceded in the output by a PARAMS_START token.
   */
  private List<Token> toRpn(List<Token> tokens) {
    // Covers both "" and text made only of whitespace.
    if (tokens.isEmpty()) {
      throw new ExpressionException("Empty expression");
    }
    List<Token> output = new ArrayList<>();
    Deque<Token> stack = new ArrayDeque<>();
    // The last token handled; the operand/operator checks compare each token with it.
    Token previous = null;
    for (Token token : tokens) {
      switch (token.type) {
        case NUMBER:
        case STRING:
          // Rejects an operand right after another operand, as in "2 3" or "(1) 2".
          requireOperator(previous, token);
          output.add(token);
          break;
        case VARIABLE:
          requireOperator(previous, token);
          // containsKey is needed because NULL maps to null.
          if (!VARIABLES.containsKey(upper(token.text))) {
            throw new ExpressionException("Unknown variable " + token.text
                + " at position " + token.pos);
          }
          output.add(token);
          break;
        case FUNCTION:
          requireOperator(previous, token);
          if (!functions.containsKey(upper(token.text))) {
            throw new ExpressionException("Unknown function " + token.text
                + " at position " + token.pos);
          }
          // The function waits on the stack beneath its "(" until the matching ")" moves it to the
          // output after its arguments.
          stack.push(token);
          // The marker reaches the output before the arguments, so during evaluation it lies
          // beneath them on the stack.
          output.add(new Token(TokenType.PARAMS_START, token.text, token.pos));
          break;
        case OPEN_PAREN:
          // A "(" after an operand, as in "2(3)", is rejected; after a function name it opens the
          // call.
          if (previous == null || previous.type != TokenType.FUNCTION) {
            requireOperator(previous, token);
          }
          stack.push(token);
          break;
        case UNARY_OPERATOR:
          // A prefix operator has no left operand yet, so it pops nothing.
          stack.push(token);
          break;
        case OPERATOR:
          // The tokenizer emits a binary operator only after an operand, so no operand check is
          // needed here.
          LazyOperator operator = OPERATORS.get(token.text);
          while (!stack.isEmpty() && (stack.peek().type == TokenType.OPERATOR
              || stack.peek().type == TokenType.UNARY_OPERATOR)) {
            LazyOperator top = OPERATORS.get(stack.peek().text);
            // Because && binds tighter, this reads as (higher) or (left-associative and equal).
            // Traces: "8-3-2" pops the first "-", giving (8-3)-2 = 3. "2^3^2" pops nothing because
            // ^ is right-associative, giving 2^9 = 512. "-2+3" pops "-u", since 70 > 50.
            if (top.getPrecedence() > operator.getPrecedence()
                || operator.isLeftAssoc()
                && top.getPrecedence() == operator.getPrecedence()) {
              output.add(stack.pop());
            } else {
              break;
            }
          }
          stack.push(token);
          break;
        case COMMA:
          // Rejects an empty argument, as in MAX(1,,2).
          requireOperand(previous, token);
          // Flushes the current argument's operators so each argument is complete in the output
          // before the next begins.
          popToOpenParen(stack, output, token);
          // A comma is only valid inside a call's parentheses, so "(1,2)" fails.
          if (!isCallParen(stack)) {
            throw new ExpressionException("Unexpected comma at position " + token.pos);
          }
          break;
        case CLOSE_PAREN:
          // The operand check is waived only for an empty call such as F(); a bare "()" still
          // needs an operand and fails.
          if (previous == null || previous.type != TokenType.OPEN_PAREN
              || !isCallParen(stack)) {
            requireOperand(previous, token);
          }
          popToOpenParen(stack, output, token);
          // Removes the "(" that popToOpenParen left on top.
          stack.pop();
          // A parenthesis that opened a call emits its function after the arguments: MAX(1,2)
          // becomes PARAMS_START 1 2 MAX.
          if (!stack.isEmpty() && stack.peek().type == TokenType.FUNCTION) {
            output.add(stack.pop());
          }
          break;
        default:
          break;
      }
      previous = token;
    }
    // Catches trailing operators or openings, as in "1+" or "MAX(".
    if (!endsOperand(previous)) {
      throw new ExpressionException("Missing operand at end of expression");
    }
    while (!stack.isEmpty()) {
      Token token = stack.pop();
      // An unclosed "(", as in "(1+2". A function always sits beneath its own "(", so that "("
      // raises this error before the function could be emitted.
      if (token.type == TokenType.OPEN_PAREN) {
        throw new ExpressionException("Mismatched parentheses at position " + token.pos);
      }
      output.add(token);
    }
    return output;
  }

  /**
   * Moves operators to the output until an open parenthesis is on top of the stack.
   */
  private static void popToOpenParen(Deque<Token> stack, List<Token> output, Token token) {
    while (!stack.isEmpty() && stack.peek().type != TokenType.OPEN_PAREN) {
      output.add(stack.pop());
    }
    if (stack.isEmpty()) {
      // The closing token had no matching "(", as in "1+2)".
      throw new ExpressionException("Mismatched parentheses at position " + token.pos);
    }
  }

  /**
   * Whether the top of the stack is the open parenthesis of a function call.
   */
  private static boolean isCallParen(Deque<Token> stack) {
    // ArrayDeque iterates from the head, where push inserts, so the first element is the top and
    // the second is the one beneath it.
    Iterator<Token> it = stack.iterator();
    return it.hasNext() && it.next().type == TokenType.OPEN_PAREN && it.hasNext()
        && it.next().type == TokenType.FUNCTION;
  }

  /**
   * These are the tokens that can end an operand; ")" counts because it closes a complete group.
   */
  private static boolean endsOperand(Token token) {
    return token != null && (token.type == TokenType.NUMBER || token.type == TokenType.STRING
        || token.type == TokenType.VARIABLE || token.type == TokenType.CLOSE_PAREN);
  }

  private static void requireOperator(Token previous, Token token) {
    if (endsOperand(previous)) {
      throw new ExpressionException("Missing operator at position " + token.pos);
    }
  }

  private static void requireOperand(Token previous, Token token) {
    if (!endsOperand(previous)) {
      throw new ExpressionException("Missing operand at position " + token.pos);
    }
  }

  private static String upper(String name) {
    return name.toUpperCase(Locale.ROOT);
  }

  private static LazyNumber literal(final BigDecimal value, final String text) {
    return new LazyNumber() {
      @Override
      public BigDecimal eval() {
        return value;
      }

      @Override
      public String getString() {
        return text;
      }
    };
  }

  /**
   * A quoted text only has meaning to a function that reads getString; using it as a number, as in
   * 'a'+1, throws when evaluated.
   */
  private static LazyNumber stringLiteral(final String text) {
    return new LazyNumber() {
      @Override
      public Number eval() {
        throw new ExpressionException("'" + text + "' is not a number");
      }

      @Override
      public String getString() {
        return text;
      }
    };
  }

  /**
   * A LazyNumber whose string form is that of its value.
   */
  private abstract static class ComputedNumber implements LazyNumber {
    /**
     * Nothing is cached, so each getString runs the computation again.
     */
    @Override
    public String getString() {
      return String.valueOf(eval());
    }
  }

  /**
   * Converts an operand; NULL is rejected.
   */
  private static BigDecimal toBigDecimal(Number value) {
    if (value == null) {
      throw new ExpressionException("NULL cannot be used as a number");
    }
    if (value instanceof BigDecimal) {
      return (BigDecimal) value;
    }
    // Number types other than BigDecimal go through their decimal text, so Integer 5 becomes 5.
    return new BigDecimal(value.toString());
  }

  private static BigDecimal fromDouble(double value) {
    if (Double.isNaN(value) || Double.isInfinite(value)) {
      throw new ExpressionException("Result is not a finite number");
    }
    // valueOf uses the double's shortest decimal text, so Math.sqrt(2) becomes 1.4142135623730951.
    return BigDecimal.valueOf(value);
  }

  private static boolean isTrue(Number value) {
    // Any nonzero value is true, so -0.5 counts as true, while 0.00 counts as false.
    return toBigDecimal(value).signum() != 0;
  }

  private static BigDecimal truth(boolean value) {
    return value ? BigDecimal.ONE : BigDecimal.ZERO;
  }

  private static int compare(Number v1, Number v2) {
    return toBigDecimal(v1).compareTo(toBigDecimal(v2));
  }

  /**
   * Equality for = == != and &lt;&gt;; NULL equals only NULL.
   */
  private static boolean same(Number v1, Number v2) {
    // NULL = NULL gives 1 and NULL = 0 gives 0, but NULL < 0 throws through toBigDecimal.
    if (v1 == null || v2 == null) {
      return v1 == null && v2 == null;
    }
    // compareTo ignores scale, so 2.0 = 2 holds.
    return compare(v1, v2) == 0;
  }

  private static void registerOperator(LazyOperator operator) {
    OPERATORS.put(operator.getOper(), operator);
  }

  private static void registerFunction(LazyFunction function) {
    // Names are stored as given; every built-in below is spelled upper-case so that the
    // upper-cased lookups find it.
    BUILT_IN_FUNCTIONS.put(function.getName(), function);
  }

  static {
    // Matched case-insensitively through upper, so "true" works as well.
    VARIABLES.put("TRUE", BigDecimal.ONE);
    VARIABLES.put("FALSE", BigDecimal.ZERO);
    VARIABLES.put("NULL", null);

    // Precedence, lowest first: || && equality comparison + - * / % unary ^. A unary sign
    // binds looser than ^, so -2^2 is -4.
    registerOperator(new AbstractLazyOperator("||", 10, true, true) {
      @Override
      public LazyNumber eval(final LazyNumber v1, final LazyNumber v2) {
        // The right operand is only evaluated when the left one is false.
        return new ComputedNumber() {
          @Override
          public Number eval() {
            return truth(isTrue(v1.eval()) || isTrue(v2.eval()));
          }
        };
      }
    });
    registerOperator(new AbstractLazyOperator("&&", 20, true, true) {
      @Override
      public LazyNumber eval(final LazyNumber v1, final LazyNumber v2) {
        // The right operand is only evaluated when the left one is true.
        return new ComputedNumber() {
          @Override
          public Number eval() {
            return truth(isTrue(v1.eval()) && isTrue(v2.eval()));
          }
        };
      }
    });
    // Registers identical behaviour under both symbols, and likewise for != and <> below.
    for (String oper : new String[] {"=", "=="}) {
      registerOperator(new AbstractOperator(oper, 30, true, true) {
        @Override
        public Number eval(Number v1, Number v2) {
          return truth(same(v1, v2));
        }
      });
    }
    for (String oper : new String[] {"!=", "<>"}) {
      registerOperator(new AbstractOperator(oper, 30, true, true) {
        @Override
        public Number eval(Number v1, Number v2) {
          return truth(!same(v1, v2));
        }
      });
    }
    registerOperator(new AbstractOperator(">", 40, true, true) {
      @Override
      public Number eval(Number v1, Number v2) {
        return truth(compare(v1, v2) > 0);
      }
    });
    registerOperator(new AbstractOperator(">=", 40, true, true) {
      @Override
      public Number eval(Number v1, Number v2) {
        return truth(compare(v1, v2) >= 0);
      }
    });
    registerOperator(new AbstractOperator("<", 40, true, true) {
      @Override
      public Number eval(Number v1, Number v2) {
        return truth(compare(v1, v2) < 0);
      }
    });
    registerOperator(new AbstractOperator("<=", 40, true, true) {
      @Override
      public Number eval(Number v1, Number v2) {
        return truth(compare(v1, v2) <= 0);
      }
    });
    registerOperator(new AbstractOperator("+", 50, true) {
      @Override
      public Number eval(Number v1, Number v2) {
        return toBigDecimal(v1).add(toBigDecimal(v2));
      }
    });
    registerOperator(new AbstractOperator("-", 50, true) {
      @Override
      public Number eval(Number v1, Number v2) {
        return toBigDecimal(v1).subtract(toBigDecimal(v2));
      }
    });
    registerOperator(new AbstractOperator("*", 60, true) {
      @Override
      public Number eval(Number v1, Number v2) {
        return toBigDecimal(v1).multiply(toBigDecimal(v2));
      }
    });
    registerOperator(new AbstractOperator("/", 60, true) {
      @Override
      public Number eval(Number v1, Number v2) {
        return toBigDecimal(v1).divide(toBigDecimal(v2), MATH_CONTEXT);
      }
    });
    registerOperator(new AbstractOperator("%", 60, true) {
      @Override
      public Number eval(Number v1, Number v2) {
        // The sign follows the dividend: -7 % 3 gives -1. A zero divisor throws
        // ArithmeticException.
        return toBigDecimal(v1).remainder(toBigDecimal(v2));
      }
    });
    // Registered as "-u", which only the tokenizer produces, in operand position.
    registerOperator(new AbstractUnaryOperator("-" + UNARY_SUFFIX, 70, false) {
      @Override
      public Number evalUnary(Number left) {
        return toBigDecimal(left).negate();
      }
    });
    registerOperator(new AbstractUnaryOperator("+" + UNARY_SUFFIX, 70, false) {
      @Override
      public Number evalUnary(Number left) {
        return toBigDecimal(left);
      }
    });
    registerOperator(new AbstractOperator("^", 80, false) {
      @Override
      public Number eval(Number v1, Number v2) {
        BigDecimal base = toBigDecimal(v1);
        BigDecimal exponent = toBigDecimal(v2);
        // Whole exponents are computed in BigDecimal, fractional ones through double.
        if (exponent.signum() == 0 || exponent.stripTrailingZeros().scale() <= 0
            && exponent.abs().compareTo(MAX_EXPONENT) <= 0) {
          return base.pow(exponent.intValue(), MATH_CONTEXT);
        }
        // A negative base with a fractional exponent gives NaN, which fromDouble rejects.
        return fromDouble(Math.pow(base.doubleValue(), exponent.doubleValue()));
      }
    });

    registerFunction(new AbstractFunction("NOT", 1, true) {
      @Override
      public BigDecimal eval(List<? extends Number> parameters) {
        // NOT(0) gives 1 and NOT(5) gives 0; NOT(NULL) throws.
        return truth(!isTrue(parameters.get(0)));
      }
    });
    registerFunction(new AbstractLazyFunction("IF", 3) {
      @Override
      public LazyNumber lazyEval(final List<LazyNumber> lazyParams) {
        // Only the branch the condition picks is evaluated.
        return new LazyNumber() {
          @Override
          public Number eval() {
            // IF(0, 1/0, 2) gives 2, because the division is never evaluated.
            return branch().eval();
          }

          @Override
          public String getString() {
            return branch().getString();
          }

          // The condition is evaluated again on every eval or getString call.
          private LazyNumber branch() {
            return isTrue(lazyParams.get(0).eval()) ? lazyParams.get(1)
                : lazyParams.get(2);
          }
        };
      }
    });
    registerFunction(new AbstractFunction("MIN", -1) {
      @Override
      public BigDecimal eval(List<? extends Number> parameters) {
        // Guards an empty argument list; otherwise the first argument seeds the minimum.
        if (parameters.isEmpty()) {
          throw new ExpressionException("MIN needs at least one parameter");
        }
        BigDecimal min = null;
        for (Number parameter : parameters) {
          BigDecimal value = toBigDecimal(parameter);
          // Strict less-than keeps the earlier of equal values, so MIN(2.0, 2) returns 2.0; MAX
          // below works the same way.
          if (min == null || value.compareTo(min) < 0) {
            min = value;
          }
        }
        return min;
      }
    });
    registerFunction(new AbstractFunction("MAX", -1) {
      @Override
      public BigDecimal eval(List<? extends Number> parameters) {
        if (parameters.isEmpty()) {
          throw new ExpressionException("MAX needs at least one parameter");
        }
        BigDecimal max = null;
        for (Number parameter : parameters) {
          BigDecimal value = toBigDecimal(parameter);
          if (max == null || value.compareTo(max) > 0) {
            max = value;
          }
        }
        return max;
      }
    });
    registerFunction(new AbstractFunction("ABS", 1) {
      @Override
      public BigDecimal eval(List<? extends Number> parameters) {
        return toBigDecimal(parameters.get(0)).abs();
      }
    });
    // ROUND(value, decimals), halves rounded away from zero.
    registerFunction(new AbstractFunction("ROUND", 2) {
      @Override
      public BigDecimal eval(List<? extends Number> parameters) {
        // intValue drops the fraction, so 1.7 decimals means 1. ROUND(2.345, 2) gives 2.35,
        // ROUND(-2.5, 0) gives -3, and ROUND(1250, -2) gives 1.3E+3.
        int decimals = toBigDecimal(parameters.get(1)).intValue();
        return toBigDecimal(parameters.get(0)).setScale(decimals, RoundingMode.HALF_UP);
      }
    });
    registerFunction(new AbstractFunction("FLOOR", 1) {
      @Override
      public BigDecimal eval(List<? extends Number> parameters) {
        // FLOOR(-1.5) gives -2; CEILING(-1.5) below gives -1.
        return toBigDecimal(parameters.get(0)).setScale(0, RoundingMode.FLOOR);
      }
    });
    registerFunction(new AbstractFunction("CEILING", 1) {
      @Override
      public BigDecimal eval(List<? extends Number> parameters) {
        return toBigDecimal(parameters.get(0)).setScale(0, RoundingMode.CEILING);
      }
    });
    registerFunction(new AbstractFunction("SQRT", 1) {
      @Override
      public BigDecimal eval(List<? extends Number> parameters) {
        // Goes through double, so the result keeps only double precision, and a negative argument
        // gives NaN, which is rejected.
        return fromDouble(Math.sqrt(toBigDecimal(parameters.get(0)).doubleValue()));
      }
    });
  }
}
