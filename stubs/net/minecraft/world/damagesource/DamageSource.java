// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource: the kind of damage, the entity that dealt it and the one responsible.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity directEntity, causingEntity;

    public DamageSource(String msgId) { this(msgId, null, null); }
    public DamageSource(String msgId, Entity entity) { this(msgId, entity, entity); }
    public DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public String getMsgId() { return msgId; }
    public Entity getEntity() { return causingEntity; }
    public Entity getDirectEntity() { return directEntity; }

    @Override public String toString() { return "DamageSource (" + msgId + ")"; }
}
