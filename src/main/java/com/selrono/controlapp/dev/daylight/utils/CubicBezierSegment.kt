/*
 * Holds the four points of one cubic Bezier segment and evaluates its x and y coordinates at a
 * parameter t. Each axis is expanded once into power-basis coefficients, cached lazily, and then
 * evaluated as a cubic polynomial by computeX and computeY. The points are mutable PointF objects,
 * so any change to them has to happen before the first computeX or computeY call, because the
 * cached coefficients are never recomputed.
 */
package com.selrono.controlapp.dev.daylight.utils

import android.graphics.PointF
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sign
import kotlin.math.sqrt

/**
 * The [CubicBezierSegment] provides a class that can hold the points to a cubic bezier curve
 * segment and calculate the path of that cubic bezier curve
 */
data class CubicBezierSegment( val p0: PointF, val p1: PointF, val p2: PointF, val p3: PointF ) {

    /**
     * Built from the x values on first use; later edits to the x values of p0 to p3 are not picked
     * up.
     */
    private val xCoefficients: FloatArray by lazy {
        bezierCoefficients(p0.x, p1.x, p2.x, p3.x)
    }

    private val yCoefficients: FloatArray by lazy {
        bezierCoefficients(p0.y, p1.y, p2.y, p3.y)
    }

    /**
     * t = 0 gives p0.x and t = 1 gives p3.x, because the four coefficients sum to p3.x; values in
     * between trace the curve.
     */
    fun computeX( t: Float ): Float {
        return computePoint( t, xCoefficients )
    }

    fun computeY( t: Float ): Float {
        return computePoint( t, yCoefficients )
    }

    // Solving a cubic equation, finding only the real roots
    private fun cubicRoots( coefficients: FloatArray ): FloatArray {
        val result = FloatArray( 3 )
        val a = coefficients[ 1 ].toDouble() / coefficients[ 0 ].toDouble()
        val b = coefficients[ 2 ].toDouble() / coefficients[ 0 ].toDouble()
        val c = coefficients[ 3 ].toDouble() / coefficients[ 0 ].toDouble()

        val p = ( b * 3 - a.pow( 2 )) / 9
        val q = ( 9 * a * b - c * 27 - a.pow( 3 ) * 2 ) / 54

        val discriminant = p.pow( 3 ) + q.pow( 2 )
        if ( discriminant >= 0 ) {
            val posSqrt = sign( ( sqrt( discriminant ) + q ) * abs( sqrt( discriminant ) + q ).pow( 1.0 / 3.0 ))
            val negSqrt = sign( ( sqrt( discriminant ) + q ) * abs( q - sqrt( discriminant )).pow( 1.0 / 3.0 ))

            result[ 0 ] = (( -a / 3 ) + (( posSqrt + negSqrt ))).toFloat()
            if( abs(( sqrt(3.0) * ( posSqrt - negSqrt ) / 2 )) != 0.0 ) {
                result[ 1 ] = -1.0f
            } else {
                result[ 1 ] = (( -a / 3 ) - (( posSqrt + negSqrt ) / 2)).toFloat()
            }
            result[ 2 ] = result[ 1 ]
        } else {
            val theta = acos( q / sqrt( -p.pow( 3 )))

            result[ 0 ] = ( 2 * sqrt( -p ) * cos( theta / 3 ) - ( a / 3 )).toFloat()
            result[ 1 ] = ( 2 * sqrt( -p ) * cos(( theta + 2 * PI ) / 3 ) - ( a / 3 )).toFloat()
            result[ 2 ] = ( 2 * sqrt( -p ) * cos(( theta + 4 * PI ) / 3 ) - ( a / 3 )).toFloat()
        }

        return result
    }

    /**
     * Coefficients are ordered highest power first, so this evaluates a·t³ + b·t² + c·t + d.
     */
    private fun computePoint( t: Float, coefficients: FloatArray ): Float {
        return coefficients[ 0 ] * t * t * t + coefficients[ 1 ] * t * t + coefficients[ 2 ]* t + coefficients[ 3 ]
    }

    /**
     * Expands the Bernstein form into power basis. Example: inputs 0, 0, 1, 1 give a = -2, b = 3,
     * c = 0, d = 0, so t = 0.5 yields -0.25 + 0.75 = 0.5.
     */
    private fun bezierCoefficients( p0: Float, p1: Float, p2: Float, p3: Float ): FloatArray {
        val result = FloatArray( 4 )
        // a
        result[ 0 ] = -p0 + 3 * p1 + -3 * p2 + p3
        // b
        result[ 1 ] = 3 * p0 + -6 *p1 + 3 * p2
        // c
        result[ 2 ] = -3 * p0 + 3 * p1
        // d
        result[ 3 ] = p0

        return result
    }
}
