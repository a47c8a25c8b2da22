package com.ibm.crypto.hdwrCCA.provider;

import java.math.BigInteger;
import java.security.spec.ECFieldFp;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

/**
 * Point arithmetic on an elliptic curve y^2 = x^3 + ax + b over a prime field (ECFieldFp), in affine
 * coordinates: the public point of a private value (k times the generator).
 */
final class EcMath {

	private EcMath() {
	}

	/** k times the point, by a Montgomery ladder (an addition and a doubling for every bit of k). */
	static ECPoint scalarMultiply(BigInteger k, ECPoint point, EllipticCurve curve) {
		BigInteger p = ((ECFieldFp) curve.getField()).getP();
		ECPoint r0 = ECPoint.POINT_INFINITY;
		ECPoint r1 = point;
		for (int i = k.bitLength() - 1; i >= 0; i--) {
			if (k.testBit(i)) {
				r0 = add(r0, r1, curve.getA(), p);
				r1 = add(r1, r1, curve.getA(), p);
			} else {
				r1 = add(r0, r1, curve.getA(), p);
				r0 = add(r0, r0, curve.getA(), p);
			}
		}
		return r0;
	}

	private static ECPoint add(ECPoint s, ECPoint t, BigInteger a, BigInteger p) {
		if (s.equals(ECPoint.POINT_INFINITY)) {
			return t;
		}
		if (t.equals(ECPoint.POINT_INFINITY)) {
			return s;
		}
		BigInteger x1 = s.getAffineX(), y1 = s.getAffineY(), x2 = t.getAffineX(), y2 = t.getAffineY();
		BigInteger slope;
		if (x1.equals(x2)) {
			if (!y1.equals(y2) || y1.signum() == 0) {
				return ECPoint.POINT_INFINITY;
			}
			slope = x1.multiply(x1).multiply(BigInteger.valueOf(3)).add(a).multiply(y1.shiftLeft(1).modInverse(p)).mod(p);
		} else {
			slope = y2.subtract(y1).multiply(x2.subtract(x1).modInverse(p)).mod(p);
		}
		BigInteger x3 = slope.multiply(slope).subtract(x1).subtract(x2).mod(p);
		return new ECPoint(x3, slope.multiply(x1.subtract(x3)).subtract(y1).mod(p));
	}

	/** The point as "(x, y)" in hexadecimal, or "infinity". */
	static String pointToString(ECPoint point) {
		return point.equals(ECPoint.POINT_INFINITY) ? "infinity"
				: "(" + point.getAffineX().toString(16) + ", " + point.getAffineY().toString(16) + ")";
	}
}
