// Stand-in for JourneyMap's journeymap.api.v2.client.entity.WrappedEntity: an entity the radar may show.
package journeymap.api.v2.client.entity;

import java.lang.ref.WeakReference;

import net.minecraft.world.entity.LivingEntity;

public final class WrappedEntity {
    private final WeakReference<LivingEntity> entityRef;
    private boolean disable;

    public WrappedEntity(LivingEntity entity) {
        entityRef = new WeakReference<>(entity);
    }

    public WeakReference<LivingEntity> getEntityRef() { return entityRef; }

    public boolean isDisabled() { return disable; }

    public void setDisable(boolean disable) { this.disable = disable; }
}
