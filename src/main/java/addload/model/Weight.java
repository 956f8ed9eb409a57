/*
 * Immutable decimal weight held as a BigDecimal at two decimal places, rounded half up whenever
 * one is built. Every arithmetic method returns a new Weight through valueOf, so results are
 * rescaled too: 1.50 times 2 is 3.0000 in BigDecimal but 3.00 as a Weight. The fixed scale keeps
 * equals and hashCode, which also compare scale, in line with compareTo.
 */
package addload.model;

import java.math.BigDecimal;

public class Weight implements Comparable<Weight>{

  public static final Weight ZERO = valueOf(0);

  private final BigDecimal weight;

  private Weight(int weight) {
    this(BigDecimal.valueOf(weight));
  }

  private Weight(double weight) {
    this(BigDecimal.valueOf(weight));
  }

  private Weight(BigDecimal weight) {
    // Every value passes through here, so 1.005 becomes 1.01 and 7 becomes 7.00.
    this.weight = weight.setScale(2, BigDecimal.ROUND_HALF_UP);
  }

  public static Weight valueOf(int weight) {
    return new Weight(weight);
  }

  public static Weight valueOf(double weight) {
    return new Weight(weight);
  }

  public static Weight valueOf(BigDecimal weight) {
    return new Weight(weight);
  }

  public static Class<?> getGuiDisplayClass() {
    return BigDecimal.class;
  }

  /**
   * Drops the fraction, so 2.75 gives 2.
   */
  public int intValue() {
    return weight.intValue();
  }

  public double value() {
    return weight.doubleValue();
  }

  public Weight add(Weight value) {
    return valueOf(weight.add(value.weight));
  }

  /**
   * Adds the absolute value of the argument: 5.00 with -2.00 gives 7.00.
   */
  public Weight addUnsigned(Weight value) {
    return valueOf(weight.add(value.weight.abs()));
  }

  public Weight subtract(Weight value) {
    return valueOf(weight.subtract(value.weight));
  }

  public Weight multiply(Weight value) {
    return valueOf(weight.multiply(value.weight));
  }

  public Weight multiply(int value) {
    return multiply(valueOf(value));
  }

  /**
   * The quotient is rounded half up to two places, so 10.00 divided by 3 gives 3.33; a zero
   * divisor makes BigDecimal throw ArithmeticException.
   */
  public Weight divide(Weight value) {
    return valueOf(weight.divide(value.weight, 2, BigDecimal.ROUND_HALF_UP));
  }

  public Weight divide(int value) {
    return divide(valueOf(value));
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Weight) || !weight.equals(((Weight)obj).weight)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return weight.hashCode();
  }

  @Override
  public String toString() {
    return weight.toString();
  }

  @Override
  public int compareTo(Weight w2) {
    return weight.compareTo(w2.weight);
  }
}
