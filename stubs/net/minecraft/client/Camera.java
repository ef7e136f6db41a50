// Stand-in for Minecraft's net.minecraft.client.Camera: position and rotation of the view.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float yRot, xRot;
    private final Quaternionf rotation = new Quaternionf();

    public Vec3 getPosition() { return position; }
    public Quaternionf rotation() { return rotation; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }

    public void setPosition(Vec3 position) { this.position = position; }

    /** Turns the view as the game does: yaw about Y, then pitch about X, in degrees. */
    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.PI - yRot * (float) (Math.PI / 180), -xRot * (float) (Math.PI / 180), 0f);
    }
}
