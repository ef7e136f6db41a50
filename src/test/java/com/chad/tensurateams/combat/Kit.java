package com.chad.tensurateams.combat;

import host.Host;
import host.Session;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Shared steps of the combat tests: groups through the host, mobs by name, mixin handlers called as Mixin would. */
final class Kit {
    private Kit() {}

    static ServerPlayer player(String name) { return Session.host().player(name); }

    /**
     * Finds the mob by the UUID Host derives from its name, in the level of the player named by
     * near.
     */
    static LivingEntity mob(String name, String near) { return (LivingEntity) player(near).serverLevel().getEntity(Host.uuid(name)); }

    /** The printed lines that start with the prefix. */
    static List<String> lines(String printed, String prefix) { return printed.lines().filter(line -> line.startsWith(prefix)).toList(); }

    /** Calls a mixin's static handler, last argument being the callback; the value it set, or null when the original runs. */
    static Object answer(Class<?> mixin, String handler, Object... args) throws Exception {
        // Cancellable, so a handler can set a return value; a null answer means it let the
        // original run.
        CallbackInfoReturnable<Boolean> callback = new CallbackInfoReturnable<>(handler, true);
        Object[] all = java.util.Arrays.copyOf(args, args.length + 1);
        all[args.length] = callback;
        call(mixin, handler, all);
        return callback.isCancelled() ? callback.getReturnValue() : null;
    }

    static void call(Class<?> mixin, String handler, Object... args) throws Exception {
        // Takes the first declared method with the name, so handler names must be unique within a
        // mixin; it is invoked with no instance, so handlers must be static.
        for (Method method : mixin.getDeclaredMethods()) if (method.getName().equals(handler)) {
            // Mixin handlers are often private.
            method.setAccessible(true);
            method.invoke(null, args);
            return;
        }
        throw new NoSuchMethodException(handler);
    }
}
