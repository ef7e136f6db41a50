// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexConsumer: the buffer a renderer draws into (a type only here;
// the buffer source's batches implement it and keep what was drawn).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {}
