package com.rsa.jcm.ec;

/**
 * Point arithmetic which implements additive group operations
 * on elliptic curves over binary fields (y^2 + xy = x^3 + ax^2 + b).
 */
class PointArithmetic implements PointOperations
{
    final CurveFactory curveFactory;
    
    /**
     * constructor with CurveFactory
     */
    PointArithmetic(CurveFactory fact)
    {
        curveFactory = fact;
    }

    /**
     * Doubles the point p
     * @param p point to double
     * @return the doubled point
     */
    @Override
    public ECPoint twice(ECPoint p)
    {
        ECPoint ptDblResult = null;
        FieldElement sum = null;
        
        // If p is point at infinity return p
        if(p.isInfinite())
        {
            ptDblResult = (ECPoint) p.clone();
        }
        // a point with x-coordinate zero doubles to the point at infinity
        else if(p.getX().isZero())
        {
            // Here the negation (0, 0 + y) equals p itself, so p + p is the point at infinity.
            // This branch also keeps the later division y1/x1 from dividing by zero.
            ptDblResult = curveFactory.getPointFactory(p.getCurveParams()).getPointAtInfinity();
        }
        else
        {
            FieldElement x1 = p.getAffineX();
            FieldElement y1 = p.getAffineY();
            FieldElement a = p.getCurveParams().getCurve().getA();
        
            FieldElement quotient = null;
            FieldElement lambda = null;
            FieldElement lambdaSq = null;
            FieldElement lambdaSum = null;
            FieldElement x1Sq = null;
            FieldElement product = null;
        
            try
            {
                // lambda = x1 + y1/x1
                quotient = y1.divide(x1);
                lambda = quotient.add(x1);
            
                // x3 = lambda^2 + lambda + a
                lambdaSq = lambda.square();
                lambdaSum = lambdaSq.add(lambda);
                FieldElement x3 = lambdaSum.add(a);
                
                // y3 = x1^2 + lambda*x3 + x3
                x1Sq = x1.square();
                product = lambda.multiply(x3);
                sum = x1Sq.add(product);
                FieldElement y3 = sum.add(x3);
                
                // create the point
                ptDblResult = curveFactory.getPointFactory(p.getCurveParams()).createPoint(x3, y3);
            }
            finally
            {
                // Intermediates are zeroized in finally so they are cleared even if a field
                // operation throws. Any of them still null at that point is passed to zeroize as
                // null. x3 and y3 are handed to createPoint and are not zeroized.
                Zeroizer.zeroize(quotient);
                Zeroizer.zeroize(lambda);
                Zeroizer.zeroize(lambdaSq);
                Zeroizer.zeroize(lambdaSum);
                Zeroizer.zeroize(x1Sq);
                Zeroizer.zeroize(product);
                Zeroizer.zeroize(sum);
            }
        }
        
        return ptDblResult;
    }

    /**
     * Negates the specified point
     * @param p Point to negate
     * @return the negated point
     */
    @Override
    public ECPoint negate(ECPoint p)
    {
        FieldElement x3 = p.getX();
        // The negative of (x, y) on this curve is (x, x + y). Substituting x + y for y gives (x +
        // y)^2 + x(x + y) = y^2 + xy, so the negated point stays on the curve.
        FieldElement y3 = p.getAffineX().add(p.getAffineY());
        return curveFactory.getPointFactory(p.getCurveParams()).createPoint(x3, y3);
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
        ECPoint result = null;
        FieldElement product = null;
        
        // If p is the point at infinity, return q
        if(p.isInfinite())
        {
            result = (ECPoint) q.clone();
        }
        // If q is the point at infinity, return p
        else if(q.isInfinite())
        {
            result = (ECPoint) p.clone();
        }
        else
        {
            FieldElement x1 = p.getAffineX();
            FieldElement y1 = p.getAffineY();
            FieldElement x2 = q.getAffineX();
            FieldElement y2 = q.getAffineY();
            FieldElement a = p.getCurveParams().getCurve().getA();
            
            // For a given x the curve holds at most the two points (x, y) and (x, x + y). Equal x
            // with unequal y therefore means q is the negation of p.
            if(x1.equals(x2))
            {
                // points are identical
                if(y1.equals(y2))
                {
                   // Doubling handles x1 = 0 itself, so that case needs no check here.
                   result = twice(p);
                }
                // points are opposites
                else
                {
                    result = curveFactory.getPointFactory(p.getCurveParams()).getPointAtInfinity();
                }
            }
            else
            {
                FieldElement x1PlusX3 = null;
                FieldElement lambdaSq = null;
                FieldElement withX2 = null;
                FieldElement withX1 = null;
                FieldElement lambdaSum = null;
                FieldElement lambda = null;
                FieldElement sumY = null;
                FieldElement sumX = null;
            
                try
                {
                    // lambda = (y1 + y2)/(x1 + x2)
                    sumX = x1.add(x2);
                    sumY = y1.add(y2);
                    lambda = sumY.divide(sumX);
                    
                    // x3 = lambda^2 + lambda + x1 + x2 + a
                    lambdaSq = lambda.square();
                    lambdaSum = lambdaSq.add(lambda);
                    withX1 = lambdaSum.add(x1);
                    withX2 = withX1.add(x2);
                    FieldElement x3 = withX2.add(a);
                
                    // y3 = lambda*(x1 + x3) + x3 + y1
                    x1PlusX3 = x1.add(x3);
                    product = lambda.multiply(x1PlusX3);
                    FieldElement y3 = product.add(x3).add(y1);
            
                    // create the point
                    result = curveFactory.getPointFactory(p.getCurveParams()).createPoint(x3, y3);
                }
                finally
                {
                    // sumX..product are cleared on every exit path. x3 and y3 belong to the
                    // created point.
                    Zeroizer.zeroize(sumX);
                    Zeroizer.zeroize(sumY);
                    Zeroizer.zeroize(lambda);
                    Zeroizer.zeroize(lambdaSum);
                    Zeroizer.zeroize(withX1);
                    Zeroizer.zeroize(withX2);
                    Zeroizer.zeroize(lambdaSq);
                    Zeroizer.zeroize(x1PlusX3);
                    Zeroizer.zeroize(product);
                }
            }
        }
        
        return result;
    }

    /**
     * Validates that a point belongs to the curve
     * @param p point to be validated
     * @return true if point belongs to the curve; false otherwise
     */
    @Override
    public boolean isOnCurve(ECPoint p)
    {
        boolean result = false;
        FieldElement right = null;
        
        // The point at infinity is reported as not on the curve. isInSubgroup, by contrast,
        // accepts it.
        if(!p.isInfinite())
        {
            FieldElement a = p.getCurveParams().getCurve().getA();
            FieldElement b = p.getCurveParams().getCurve().getB();
            FieldElement x = p.getAffineX();
            FieldElement y = p.getAffineY();
            
            // Coordinates that fail isValid make the result false without any arithmetic.
            if(x.isValid() && y.isValid())
            {
                FieldElement cubicSum = null;
                FieldElement axSq = null;
                FieldElement xCube = null;
                FieldElement xSq = null;
                FieldElement left = null;
                FieldElement xy = null;
                FieldElement ySq = null;
                
                try
                {
                    // left = y^2 + xy
                    ySq = y.square();
                    xy = x.multiply(y);
                    left = ySq.add(xy);
                    
                    // right = x^3 + a*x^2 + b
                    xSq = x.square();
                    xCube = xSq.multiply(x);
                    axSq = a.multiply(xSq);
                    cubicSum = xCube.add(axSq);
                    right = cubicSum.add(b);
                    
                    result = left.equals(right);
                }
                finally
                {
                    Zeroizer.zeroize(ySq);
                    Zeroizer.zeroize(xy);
                    Zeroizer.zeroize(left);
                    Zeroizer.zeroize(xSq);
                    Zeroizer.zeroize(xCube);
                    Zeroizer.zeroize(axSq);
                    Zeroizer.zeroize(cubicSum);
                    Zeroizer.zeroize(right);
                }
            }
        }
        
        return result;
    }

    /**
     * Determines if a point is in the correct group order
     * @param p point to validate
     * @param validate when true and the cofactor is 1, the order multiplication check is skipped
     */
    @Override
    public boolean isInSubgroup(ECPoint p, boolean validate)
    {
        // The point at infinity counts as a member of the subgroup.
        boolean result = true;

        if(!p.isInfinite())
        {
            if(!p.isOnCurve())
            {
                result = false;
            }
            else if(!validate || p.getCurveParams().getCofactor() != 1)
            {
                // multiplying by the group order must give the point at infinity
                ECPoint q = p.multiplyByOrder();
                result = q.isInfinite();
                // q is cleared only after its infinity flag has been read.
                Zeroizer.zeroize(q);
            }
        }
        return result;
    }
}
