/*
 * Computes the mean, the sample standard deviation and the correlation of a list of longs with
 * their positions, for LoadGenerator's response-time report.
 */
package com.ibm.piri.tool.ldap;

import java.util.ArrayList;
import java.util.List;

class SimpleStats {

  public static double getMean(List<Long> x) {

    int n = x.size();
    double mean = 0;
    for (int i=0;i<n;i++) {
      double d = x.get(i).doubleValue();
      mean += d;
    }

    // An empty list gives 0/0, which is NaN.
    mean /= n;
    return mean;
  }

  public static double getStandartDeviation(List<Long> x) {

    if (x == null) return Double.NaN;
    int n = x.size();
    if (n < 2) return Double.NaN;

    double sum = 0;
    double mean = getMean(x);
    for (int i=0;i<n;i++ ) {
      double d = x.get(i).doubleValue() - mean;
      sum += d * d;
    }

    // Example: 2, 4, 6 has mean 4 and squared deviations summing to 8, giving sqrt(8/2) = 2.
    return Math.sqrt( sum / (n - 1) );  // by n-1 for sample data
  }

  public static double getCorrelationCoefficient(List<Long> y) {

    if (y==null) return Double.NaN;
    int n = y.size();  
    if (n < 2) return Double.NaN;

    // Positions 1..n, so the result is Pearson's coefficient of y against its order; if all values
    // are equal, sy is zero and the result is NaN.
    List<Long> x = new ArrayList<Long>();
    for (int i=0;i<n;i++) {
      x.add((new Long(i+1)));
    }

    double sx = getStandartDeviation(x);
    double meanx = getMean(x);
    double sy = getStandartDeviation(y);
    double meany = getMean(y);

    double sum = 0d;
    for (int i=0;i<n;i++) {
      double ssx = (x.get(i).doubleValue() - meanx) / sx;
      double ssy = (y.get(i).doubleValue() - meany) / sy;
      sum += ssx * ssy;
    }

    double c = 1.0d / (n - 1.0d); 
    return  c * sum;
  }
}
