/*
 * Checks each prior of Priors against a central-difference estimate of its own derivative and
 * against a few fixed values. Method, mu and sigma are static, so each test sets all three before
 * it checks anything.
 */
package de.fendedor.scai.bio.crf.opt.Priors;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PriorsTest {

	/** sets the prior and checks the derivative against a central difference of the prior */
	private static void select(int method, double mu, double sigma) {
		Priors.setMethod(method);
		Priors.setMu(mu);
		Priors.setSigma(sigma);
		// 0.75 is exact in binary, so x reaches 6 exactly and 17 points are checked.
		for (double x = -6; x <= 6; x += 0.75) {
			double h = 1e-5;
			double numeric = (Priors.prior(x + h) - Priors.prior(x - h)) / (2 * h);
			assertEquals("x=" + x, numeric, Priors.priorderivation(x), 1e-6);
		}
	}

	@Test
	public void linear() {
		select(Priors.LINEAR, 3, 5);
		assertEquals(1, Priors.prior(-2), 0);
		assertEquals(0, Priors.priorderivation(4), 0);
	}

	@Test
	public void bimodal() {
		select(Priors.BIMODAL, 3, 5);
		// both modes at +-mu, symmetric in x
		assertEquals(Math.log(1 + Math.exp(-3.6)), Priors.prior(3), 1e-12);
		assertEquals(Priors.prior(3), Priors.prior(-3), 1e-12);
		assertEquals(0, Priors.priorderivation(0), 1e-12);
	}

	@Test
	public void gaussian() {
		select(Priors.GAUSSIAN, 1, 2);
		assertEquals(-1, Priors.prior(3), 1e-12);
		assertEquals(-1, Priors.priorderivation(3), 1e-12);
		assertEquals(0, Priors.prior(1), 0);
	}
}
