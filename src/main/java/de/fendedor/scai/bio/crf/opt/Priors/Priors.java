/*
 * Computes a log-prior value and its derivative for a weight x, choosing a linear, bimodal or
 * Gaussian form from static state shared by every caller. Callers must set the method code first,
 * and for the bimodal and Gaussian forms also mu and sigma. Otherwise prior and priorderivation
 * print an error and end the JVM. In both curved forms the squared distance is divided by 2*sigma,
 * so sigma acts as a variance.
 */
package de.fendedor.scai.bio.crf.opt.Priors;

import java.text.DecimalFormat;

public final class Priors {
    /**
     * Zero matches no constant, so prior and priorderivation exit until setMethod is called.
     */
    private static int method = 0;
    public static final int LINEAR = 1;
    public static final int BIMODAL = 2;
    public static final int GAUSSIAN = 3;

    private static double mu, sigma;

    private Priors() {
        // Prevent instantiation.
    }

    /**
     * Returns the log-prior of x for the current method. The return after System.exit is never
     * reached, but Java requires it to compile.
     */
    public static double prior(final double x) {
        switch (method) {
            case LINEAR:
                return linearOne();
            case BIMODAL:
                return bimodal(x, mu, sigma);
            case GAUSSIAN:
                return gaussian(x, mu, sigma);
            default:
                System.err.println("Prior not initialized, please do that! Quitting...");
                System.exit(1);
                return Double.NEGATIVE_INFINITY;
        }
    }

    public static double priorderivation(final double x) {
        switch (method) {
            case LINEAR:
                return linearOneDerivation();
            case BIMODAL:
                return bimodalderivation(x, mu, sigma);
            case GAUSSIAN:
                return gaussian1stderivation(x, mu, sigma);
            default:
                System.err.println("Prior not initialized, please do that! Quitting...");
                System.exit(1);
                return Double.NEGATIVE_INFINITY;
        }
    }

    /**
     * Log of the sum of two unnormalised Gaussians centred at +mu and -mu. For example, at x = 0
     * it gives log(2*exp(-mu^2/(2*sigma))).
     */
    private static double bimodal(final double x, final double mu, final double sigma) {
        return Math.log(Math.exp(-1d * Math.pow(x - mu, 2d) / (2d * sigma))
                + Math.exp(-1d * Math.pow(x + mu, 2d) / (2d * sigma)));
    }

    /**
     * Derivative of bimodal: each component's slope, weighted by that component's share of the
     * sum. At x = 0 the shares are equal, so mu/sigma and -mu/sigma cancel to 0.
     */
    private static double bimodalderivation(final double x, final double mu, final double sigma) {
        return (1d / (Math.exp(-1d * Math.pow(x - mu, 2d) / (2d * sigma)) + Math
                .exp(-1d * Math.pow(x + mu, 2d) / (2d * sigma))))
                * ((Math.exp(-1d * Math.pow(x - mu, 2d) / (2d * sigma)) * (-(1d / sigma) * x + mu
                / sigma))
                + (Math.exp(-1d * Math.pow(x + mu, 2d) / (2d * sigma)) * (-(1d / sigma) * x - mu
                        / sigma)));
    }

    /**
     * Example: mu = 0, sigma = 2, x = 2 gives -(4)/(4) = -1, and gaussian1stderivation gives
     * (0-2)/2 = -1.
     */
    private static double gaussian(final double x, final double mu, final double sigma) {
        return -1d * Math.pow(x - mu, 2d) / (2d * sigma);
    }

    private static double gaussian1stderivation(final double x, final double mu, final double sigma) {
        return (mu - x) / sigma;
    }

    private static double linearOne() {
        return 1;
    }

    private static double linearOneDerivation() {
        return 0;
    }

    private static void main(String args[]) {
        DecimalFormat f = new DecimalFormat("#.##############");
        setMu(3);
        setSigma(5);
        setMethod(BIMODAL);
        for (double i = -10; i <= 10; i += 0.001) {
            System.out.println(i + "\t" + f.format(prior(i)));
        }
        for (double i = -10; i <= 10; i += 0.001) {
            System.out.println(i + "\t" + f.format(priorderivation(i)));
        }
    }

    private static double getMu() {
        return mu;
    }

    public static void setMu(double mu) {
        Priors.mu = mu;
    }

    private static double getSigma() {
        return sigma;
    }

    public static void setSigma(double sigma) {
        Priors.sigma = sigma;
    }

    private static int getMethod() {
        return method;
    }

    public static void setMethod(int method) {
        Priors.method = method;
    }
}
