/*
 * Lets an animator move a target along an AnimatorPath by returning the point at fraction t of the
 * cubic curve that joins two consecutive keyframes.
 */
package com.norbevan.pddkazakhstanexam.animation;

import android.animation.TypeEvaluator;

/** Evaluates the cubic Bezier curve between two points of an AnimatorPath. */
public class PathEvaluator implements TypeEvaluator<AnimatorPath.PathPoint> {
    @Override
    public AnimatorPath.PathPoint evaluate(float t, AnimatorPath.PathPoint start, AnimatorPath.PathPoint end) {
        float u = 1 - t;
        // t = 0 gives the start point and t = 1 gives end's point.
        float x = u * u * u * start.x + 3 * u * u * t * end.control0X + 3 * u * t * t * end.control1X + t * t * t * end.x;
        float y = u * u * u * start.y + 3 * u * u * t * end.control0Y + 3 * u * t * t * end.control1Y + t * t * t * end.y;
        return new AnimatorPath.PathPoint(x, y, x, y, x, y);
    }
}
