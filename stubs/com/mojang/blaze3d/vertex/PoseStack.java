// Stand-in for Blaze3D's PoseStack: the transform applied to later drawing, with a stack to restore it.
package com.mojang.blaze3d.vertex;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<AffineTransform> saved = new ArrayDeque<>();
    private AffineTransform current = new AffineTransform();

    public void pushPose() {
        saved.push(new AffineTransform(current));
    }

    public void popPose() {
        current = saved.pop();
    }

    public void translate(double x, double y, double z) {
        current.translate(x, y);
    }

    public void scale(float x, float y, float z) {
        current.scale(x, y);
    }

    public AffineTransform transform() {
        return current;
    }
}
