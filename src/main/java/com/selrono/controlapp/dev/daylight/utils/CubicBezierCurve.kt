package com.selrono.controlapp.dev.daylight.utils

import android.graphics.PointF
import android.util.Log

/**
 * The [CubicBezierCurve] class provides a class that gives, from a series of co-planar points,
 * a way to calculate a series of cubic bezier curves that connect the points by using optimal
 * control points.
 *
 * Since the [points] setter takes a [List] of [PointF], any adjustment to the list that changes
 * what is calculated inside the [points] setter will be lost. Therefore, List.add() and List.remove()
 * should not be used on the [points] property.
 *
 * Example:
 * This is what should NOT be done since [points] doesn't hold the adjusted list.
 *   cubicBezierCurve.points.add( anotherPoint )
 *
 * This is how setting the [points] property should be done. Adding a point and then setting it.
 *   val tempList = cubicBezierCurve.points.toMutableList()
 *   tempList.add( anotherPoint )
 *   cubicBezierCurve.points = tempList
 */
class CubicBezierCurve {
    /**
     * Retrieve all the points used to calculate cubic bezier curves
     */
    var points: List<PointF> = listOf()
        /**
         * Set the points of the cubic bezier curve, sorted by their x-value.
         *
         * When set, it will calculate so that the old list of [points] is replaced by the new list.
         */
        set(points) {
            // A minimum of 3 points are required to make a curve
            if (points.size >= 3) {
                // Sorted by x so each segment runs left to right between neighbouring knots;
                // computeCurve relies on this order.
                field = points.sortedBy { it.x }

                segments = computeCurve(field)
            } else {
                // Fewer than 3 points clears both lists, so an earlier curve is dropped rather
                // than kept.
                field = listOf()
                segments = listOf()
                Log.w("CubicBezierCurve", "At least 3 points are required to compute the bezier curve.")
            }
        }

    /**
     * Retrieve all the [CubicBezierSegment] that are created from the points
     */
    var segments: List<CubicBezierSegment> = listOf()
        private set

    /**
     * Approximate the path that the curve would take
     */
    fun approximatePath(stepSize: Float = 0.05f): FloatArray {
        // Each segment gets (1 / stepSize + 1) x,y pairs stored one after another; with the
        // default 0.05 that is 21 pairs, 42 floats per segment. Slots never written keep -1f.
        val floatArraySize = (segments.size * 2) * ((1 / stepSize) + 1).toInt()
        val path = FloatArray(floatArraySize) { -1f }
        var index = 0

        for (segment in segments) {
            var t = 0.0f
            while (t <= 1.0) {
                val x = segment.computeX( t )
                val y = segment.computeY( t )
                path[index] = x
                index ++
                path[index] = y
                index ++
                t += stepSize
            }
        }

        return path
    }

    /**
     * Compute the cubic bezier segments from the current list of [points]
     */
    private fun computeCurve( points: List<PointF> ) : ArrayList<CubicBezierSegment> {
        val segments = ArrayList<CubicBezierSegment>( points.size - 1)

        // X and y are solved as two independent one-dimensional systems over the same knots.
        var xPoints = points.map { it.x }.toFloatArray()
        var yPoints = points.map { it.y }.toFloatArray()

        val (xCp1, xCp2) = computeControlPoints( xPoints )
        val (yCp1, yCp2) = computeControlPoints( yPoints )

        val lastPoint = points.size - 1

        for ( i in 0 until lastPoint ) {
            // Only the y of each control point is clamped to 0..1; x is kept as solved.
            segments.add(
                CubicBezierSegment(
                    points[ i ],
                    PointF( xCp1[ i ], yCp1[ i ].coerceIn( 0.0f, 1.0f )),
                    PointF( xCp2[ i ], yCp2[ i ].coerceIn( 0.0f, 1.0f )),
                    points[ i + 1 ]
                )
            )
        }

        // This changes control points in place and must run before any computeX or computeY call,
        // because segment coefficients are cached on first use. Neighbouring control points get
        // the same y, so the tangent at each shared knot stays flat on both sides.
        segments.forEachIndexed { index, segment ->
            if ( segment.p0.y == segment.p3.y ) {
                // Start and end point have the same y-value
                // Set all control points to be same y value so the bezier curve will be flat

                // Set self control points
                segment.p1.y = segment.p0.y
                segment.p2.y = segment.p0.y

                // Set the control point with the same y value for the next curve
                segments.getOrNull( index + 1 )?.run {
                    p1.y = segment.p0.y
                }

                // Set the control point with the same y value for the previous curve
                segments.getOrNull( index - 1 )?.run {
                    p2.y = segment.p0.y
                }
            }
        }

        return segments
    }

    /**
     * Compute the control points to successfully draw a series of bezier curves from the points that are given.
     *
     * @return The first and the second control points of each segment.
     */
    private fun computeControlPoints(knots: FloatArray): Pair<FloatArray, FloatArray> {
        // n is the segment count; the setter guarantees at least 3 knots, so n >= 2 and the first
        // and last rows below never overwrite each other.
        val n = knots.size - 1
        val p1 = FloatArray(n)
        val p2 = FloatArray(n)

        // Tridiagonal system: a is the sub-diagonal, b the diagonal, c the super-diagonal
        val a = FloatArray(n)
        val b = FloatArray(n)
        val c = FloatArray(n)
        // Right hand side values for the matrix
        val rhs = FloatArray(n)

        // Left-most segment
        a[0] = 0f
        b[0] = 2f
        c[0] = 1f
        rhs[0] = knots[0] + 2 * knots[1]

        // Internal segments
        for (i in 1 until n - 1) {
            a[i] = 1f
            b[i] = 4f
            c[i] = 1f
            rhs[i] = 4 * knots[i] + 2 * knots[i + 1]
        }

        // Right-most segment
        a[n - 1] = 2f
        b[n - 1] = 7f
        c[n - 1] = 0f
        rhs[n - 1] = (8 * knots[n - 1] + knots[n])

        // Solve the system
        var m: Float

        // Elimination without pivoting; every row is diagonally dominant (2 > 1, 4 > 2, 7 > 2), so
        // no divisor is zero. Example knots 0, 1, 2 give p1 = 1/3, 4/3 and p2 = 2/3, 5/3, evenly
        // spaced as for a straight line.
        for (i in 1 until n) {
            m = a[i] / b[i - 1]
            b[i] = b[i] - m * c[i - 1]
            rhs[i] = rhs[i] - m * rhs[i - 1]
        }

        // First control points
        p1[n - 1] = rhs[n - 1] / b[n - 1]

        // Back substitution. Each earlier second control point is then 2 * knot - next first
        // control point, mirroring about the shared knot so the slope stays continuous.
        for (i in n - 2 downTo 0) p1[i] = (rhs[i] - c[i] * p1[i + 1]) / b[i]

        // Second control points
        for (i in 0 until n - 1) p2[i] = 2 * knots[i + 1] - p1[i + 1]
        // The last segment has no successor, so its second control point sits halfway between the
        // end knot and its first control point.
        p2[n - 1] = (knots[n] + p1[n - 1]) * 0.5f

        return Pair( p1, p2 )
    }
}
