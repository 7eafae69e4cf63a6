package com.rsa.jcm.ec;

/**
 * Point arithmetic which implements additive group operations
 * on elliptic curves over prime fields (y^2 = x^3 + ax + b).
 * The subgroup check is the one of PointArithmetic.
 */
class PrimePointArithmetic extends PointArithmetic
{
    PrimePointArithmetic(CurveFactory fact)
    {
        super(fact);
    }

    /**
     * Doubles the point p
     * @param p point to double
     * @return the doubled point
     */
    @Override
    public ECPoint twice(ECPoint p)
    {
        // A point with y = 0 is its own negation, so it doubles to infinity.
        if(p.isInfinite() || p.getAffineY().isZero())
        {
            return p.isInfinite() ? (ECPoint) p.clone()
                : curveFactory.getPointFactory(p.getCurveParams()).getPointAtInfinity();
        }
        FieldElement x1 = p.getAffineX();
        FieldElement y1 = p.getAffineY();

        // lambda = (3*x1^2 + a)/(2*y1)
        FieldElement x1Sq = x1.square();
        FieldElement numerator = x1Sq.add(x1Sq).add(x1Sq).add(p.getCurveParams().getCurve().getA());
        FieldElement denominator = y1.add(y1);
        FieldElement lambda = numerator.divide(denominator);

        Zeroizer.zeroize(new Object[] { x1Sq, numerator, denominator });
        return thirdPoint(p, lambda, x1);
    }

    /**
     * Negates the specified point: (x, -y)
     * @param p Point to negate
     * @return the negated point
     */
    @Override
    public ECPoint negate(ECPoint p)
    {
        FieldElement zero = p.getAffineY().subtract(p.getAffineY());
        FieldElement y3 = zero.subtract(p.getAffineY());
        return curveFactory.getPointFactory(p.getCurveParams()).createPoint((FieldElement) p.getAffineX().clone(), y3);
    }

    /**
     * Adds the points p and q
     * @param p Point to add
     * @param q Point to add
     * @return the sum of the points
     */
    @Override
    public ECPoint add(ECPoint p, ECPoint q)
    {
        if(p.isInfinite() || q.isInfinite())
        {
            return (ECPoint) (p.isInfinite() ? q : p).clone();
        }
        FieldElement x1 = p.getAffineX();
        FieldElement y1 = p.getAffineY();
        FieldElement x2 = q.getAffineX();
        FieldElement y2 = q.getAffineY();

        // Equal x means q is p or its negation.
        if(x1.equals(x2))
        {
            return y1.equals(y2) ? twice(p)
                : curveFactory.getPointFactory(p.getCurveParams()).getPointAtInfinity();
        }

        // lambda = (y2 - y1)/(x2 - x1)
        FieldElement deltaY = y2.subtract(y1);
        FieldElement deltaX = x2.subtract(x1);
        FieldElement lambda = deltaY.divide(deltaX);

        Zeroizer.zeroize(new Object[] { deltaY, deltaX });
        return thirdPoint(p, lambda, x2);
    }

    /**
     * Returns the sum of p and the point with x-coordinate x2 on the line of
     * slope lambda through p (x2 is p's own for doubling); clears lambda
     */
    private ECPoint thirdPoint(ECPoint p, FieldElement lambda, FieldElement x2)
    {
        FieldElement x1 = p.getAffineX();

        // x3 = lambda^2 - x1 - x2; y3 = lambda*(x1 - x3) - y1
        FieldElement lambdaSq = lambda.square();
        FieldElement x3 = lambdaSq.subtract(x1).subtract(x2);
        FieldElement difference = x1.subtract(x3);
        FieldElement product = lambda.multiply(difference);
        FieldElement y3 = product.subtract(p.getAffineY());

        Zeroizer.zeroize(new Object[] { lambda, lambdaSq, difference, product });
        return curveFactory.getPointFactory(p.getCurveParams()).createPoint(x3, y3);
    }

    /**
     * Validates that a point belongs to the curve
     * @param p point to be validated
     * @return true if point belongs to the curve; false otherwise
     */
    @Override
    public boolean isOnCurve(ECPoint p)
    {
        if(p.isInfinite() || !p.getAffineX().isValid() || !p.getAffineY().isValid())
        {
            return false;
        }
        FieldElement x = p.getAffineX();
        FieldElement ySq = p.getAffineY().square();
        FieldElement xSq = x.square();
        FieldElement xCube = xSq.multiply(x);
        FieldElement ax = p.getCurveParams().getCurve().getA().multiply(x);
        FieldElement right = xCube.add(ax).add(p.getCurveParams().getCurve().getB());
        boolean result = ySq.equals(right);

        Zeroizer.zeroize(new Object[] { ySq, xSq, xCube, ax, right });
        return result;
    }
}
