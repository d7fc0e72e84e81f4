package com.norbevan.pddkazakhstanexam.animation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A path of cubic Bezier curves for ObjectAnimator: its points are the keyframes that
 * PathEvaluator runs along. */
public class AnimatorPath {
    private final List<PathPoint> points = new ArrayList<>();

    public void moveTo(float x, float y) {
        points.add(new PathPoint(x, y, x, y, x, y));
    }

    public void curveTo(float control0X, float control0Y, float control1X, float control1Y, float x, float y) {
        points.add(new PathPoint(control0X, control0Y, control1X, control1Y, x, y));
    }

    public Collection<PathPoint> getPoints() {
        return points;
    }

    /** A point reached along a cubic curve from the point before it, with the curve's control points. */
    public static class PathPoint {
        public final float control0X, control0Y, control1X, control1Y, x, y;

        public PathPoint(float control0X, float control0Y, float control1X, float control1Y, float x, float y) {
            this.control0X = control0X;
            this.control0Y = control0Y;
            this.control1X = control1X;
            this.control1Y = control1Y;
            this.x = x;
            this.y = y;
        }
    }
}
