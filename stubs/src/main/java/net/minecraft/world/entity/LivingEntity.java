// Stand-in for Minecraft 1.21.1's LivingEntity: plain, written from the mod's callers.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * An entity with health: attributes from its type's registered supplier, hurt with a short
 * cooldown, death, effects, knockback, equipment, item use, and walking or flying by its input.
 */
public abstract class LivingEntity extends Entity {
    /** While invulnerableTime is above this, a new hit only deals what exceeds the last one. */
    private static final int HURT_COOLDOWN_START = 20;
    private static final int HURT_COOLDOWN_END = 10;
    /** Slowdown on the ground (times the air's 0.91) each tick. */
    private static final float GROUND_FRICTION = 0.6F;
    /** How long the last attacker is remembered. */
    private static final int LAST_HURT_MEMORY = 100;

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    protected boolean dead;
    public int hurtTime;
    public int hurtDuration = 10;
    public int deathTime;
    protected float lastHurt;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    private float speed;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type).createMap();
        this.health = getMaxHealth();
        this.yHeadRot = getYRot();
        this.yBodyRot = getYRot();
        refreshDimensions();
    }

    /** Health is kept as a field here; a living entity syncs nothing of its own. */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.SCALE)
                .add(Attributes.GRAVITY)
                .add(Attributes.SAFE_FALL_DISTANCE)
                .add(Attributes.FALL_DAMAGE_MULTIPLIER)
                .add(Attributes.JUMP_STRENGTH);
    }

    // ---- attributes, health ----

    @Nullable
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Attribute attribute) {
        return attributes.getValue(attribute);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    /** The SCALE attribute: the box grows with it. */
    public float getScale() {
        return (float) getAttributeValue(Attributes.SCALE);
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return super.getDimensions(pose).scale(getScale());
    }

    @Override
    protected double getDefaultGravity() {
        return getAttributeValue(Attributes.GRAVITY);
    }

    @Override
    public float maxUpStep() {
        return (float) getAttributeValue(Attributes.STEP_HEIGHT);
    }

    // ---- rotation ----

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    /** A living entity looks where its head points. */
    @Override
    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? yHeadRot : Mth.rotLerp(partialTick, yHeadRotO, yHeadRot);
    }

    @Override
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        super.moveTo(x, y, z, yRot, xRot);
        yHeadRot = yHeadRotO = yRot;
        yBodyRot = yBodyRotO = yRot;
    }

    /** How far the head may turn away from the body, in degrees. */
    public int getMaxHeadYRot() {
        return 75;
    }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        updatingUsingItem();
        aiStep();
        tickBodyRotation();
    }

    @Override
    public void baseTick() {
        yHeadRotO = yHeadRot;
        yBodyRotO = yBodyRot;
        super.baseTick();
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (isDeadOrDying()) {
            tickDeath();
        }
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > LAST_HURT_MEMORY)) {
            lastHurtByMob = null;
        }
        if (lastHurtMob != null && (!lastHurtMob.isAlive() || tickCount - lastHurtMobTimestamp > LAST_HURT_MEMORY)) {
            lastHurtMob = null;
        }
        tickEffects();
    }

    /** Counts the death time up; at 20 the body is removed. */
    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide && !isRemoved()) {
            level().broadcastEntityEvent(this, (byte) 60);
            remove(RemovalReason.KILLED);
        }
    }

    protected boolean isImmobile() {
        return isDeadOrDying();
    }

    /** Whether this side runs the AI: the server, unless a subclass turns it off. */
    public boolean isEffectiveAi() {
        return !level().isClientSide;
    }

    protected void serverAiStep() {
    }

    /** Thinks (on the server), jumps, then moves: ridden, seated, or by its own input. */
    public void aiStep() {
        if (isImmobile()) {
            jumping = false;
            xxa = 0.0F;
            zza = 0.0F;
        } else if (isEffectiveAi()) {
            serverAiStep();
        }
        if (jumping && onGround() && !isPassenger()) {
            jumpFromGround();
        }
        Vec3 input = new Vec3(xxa, yya, zza);
        if (isPassenger()) {
            Entity vehicle = getVehicle();
            vehicle.positionRider(this);
        } else if (getControllingPassenger() instanceof Player rider && isAlive()) {
            travelRidden(rider, input);
        } else {
            travel(input);
        }
        for (Entity passenger : getPassengers()) {
            positionRider(passenger);
        }
    }

    private void travelRidden(Player rider, Vec3 input) {
        Vec3 riddenInput = getRiddenInput(rider, input);
        tickRidden(rider, riddenInput);
        if (isControlledByLocalInstance()) {
            speed = getRiddenSpeed(rider);
            travel(riddenInput);
        }
    }

    protected void tickRidden(Player rider, Vec3 input) {
    }

    protected Vec3 getRiddenInput(Player rider, Vec3 input) {
        return input;
    }

    protected float getRiddenSpeed(Player rider) {
        return getSpeed();
    }

    /**
     * Walks or flies by the input (x sideways, y up, z forward), speeding up by {@link #getSpeed()}
     * a tick on the ground and {@link #getFlyingSpeed()} in the air, against friction. Gravity
     * pulls unless no-gravity; a no-gravity entity is slowed by air friction on every axis.
     */
    public void travel(Vec3 input) {
        if (isControlledByLocalInstance()) {
            boolean grounded = onGround();
            // Ground friction is fixed at 0.6 × 0.91 in this stub. Minecraft takes the friction of
            // the block underfoot, so ice is slippier, and its travel also handles water, lava and
            // elytra gliding.
            float friction = grounded ? GROUND_FRICTION * 0.91F : 0.91F;
            float acceleration = grounded ? getSpeed() : getFlyingSpeed();
            moveRelative(acceleration, input);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 motion = getDeltaMovement();
            double vertical = isNoGravity() ? motion.y * friction : (motion.y - getGravity()) * 0.98;
            setDeltaMovement(motion.x * friction, vertical, motion.z * friction);
        }
        calculateEntityAnimation(false);
    }

    protected float getFlyingSpeed() {
        return getControllingPassenger() instanceof Player ? getSpeed() * 0.1F : 0.02F;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setXxa(float xxa) {
        this.xxa = xxa;
    }

    public void setYya(float yya) {
        this.yya = yya;
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    protected float getJumpPower() {
        return (float) getAttributeValue(Attributes.JUMP_STRENGTH);
    }

    public void jumpFromGround() {
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x, Math.max(getJumpPower(), motion.y), motion.z);
        hasImpulse = true;
    }

    /** Limb swing from the distance moved since the last tick. */
    public void calculateEntityAnimation(boolean includeHeight) {
        double dx = getX() - xo;
        double dy = includeHeight ? getY() - yo : 0.0;
        double dz = getZ() - zo;
        float distance = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        walkAnimation.update(Math.min(distance * 4.0F, 1.0F), 0.4F);
    }

    /** The body turns to the way it faces while it moves, and never lags the head by more than the head's reach. */
    protected void tickBodyRotation() {
        double dx = getX() - xo;
        double dz = getZ() - zo;
        if (dx * dx + dz * dz > 2.5E-7) {
            yBodyRot = getYRot();
        }
        float offset = Mth.wrapDegrees(yHeadRot - yBodyRot);
        int max = getMaxHeadYRot();
        if (offset > max) {
            yBodyRot = yHeadRot - max;
        } else if (offset < -max) {
            yBodyRot = yHeadRot + max;
        }
    }

    // ---- hurt, death ----

    /**
     * Takes damage. Within the cooldown after a hit (about 10 ticks) only the part of a stronger
     * hit above the last one counts, unless the damage type bypasses the cooldown. Remembers the
     * attacker, knocks back away from the direct source, and dies at zero health.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) {
            return false;
        }
        if (amount < 0.0F) {
            amount = 0.0F;
        }
        boolean fullHit = true;
        if (invulnerableTime > HURT_COOLDOWN_END && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt) {
                return false;
            }
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            fullHit = false;
        } else {
            lastHurt = amount;
            invulnerableTime = HURT_COOLDOWN_START;
            actuallyHurt(source, amount);
            hurtTime = hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living && living != this) {
            setLastHurtByMob(living);
            living.setLastHurtMob(this);
        }
        if (fullHit && !source.is(DamageTypeTags.IS_EXPLOSION)) {
            Vec3 from = source.getDirectEntity() != null ? source.getDirectEntity().position() : source.getSourcePosition();
            if (from != null) {
                double dx = from.x - getX();
                double dz = from.z - getZ();
                if (dx * dx + dz * dz > 1.0E-8) {
                    knockback(0.4, dx, dz);
                }
            }
        }
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** Takes the amount off the health. */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || amount <= 0.0F) {
            return;
        }
        // In this stub the full amount comes off health. Minecraft first reduces it for armor, the
        // resistance effect and enchantments, and takes it from absorption hearts before health.
        setHealth(getHealth() - amount);
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        // This stub only marks the death, broadcasts the event and sets the dying pose.
        // Minecraft's die also drops loot and experience and credits the killer.
        dead = true;
        level().broadcastEntityEvent(this, (byte) 3);
        setPose(Pose.DYING);
    }

    /**
     * Pushed away, against x and z (which point from this entity to the source), by the strength
     * less the knockback resistance.
     */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) {
            return;
        }
        hasImpulse = true;
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
                motion.z / 2.0 - push.z);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        float damage = (float) Math.ceil((fallDistance - getAttributeValue(Attributes.SAFE_FALL_DISTANCE))
                * multiplier * getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER));
        if (damage <= 0.0F) {
            return false;
        }
        hurt(source, damage);
        return true;
    }

    /** Whether this entity may take the target on. */
    public boolean canAttack(LivingEntity target) {
        return target.canBeSeenAsEnemy();
    }

    public boolean canBeSeenAsEnemy() {
        return !isInvulnerable() && isAlive();
    }

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(@Nullable LivingEntity attacker) {
        lastHurtByMob = attacker;
        lastHurtByMobTimestamp = tickCount;
    }

    @Nullable
    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public void setLastHurtMob(Entity target) {
        if (target instanceof LivingEntity living) {
            lastHurtMob = living;
            lastHurtMobTimestamp = tickCount;
        }
    }

    /** A block-clip from eye to eye: nothing solid in between, and within 128 blocks. */
    public boolean hasLineOfSight(Entity entity) {
        if (entity.level() != level()) {
            return false;
        }
        Vec3 from = getEyePosition();
        Vec3 to = entity.getEyePosition();
        if (from.distanceToSqr(to) > 128.0 * 128.0) {
            return false;
        }
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    // ---- effects ----

    /** Adds the effect, or strengthens or lengthens the one it has; its attribute change applies at once. */
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectInstance current = activeEffects.get(effect.getEffect());
        boolean changed;
        if (current == null) {
            current = new MobEffectInstance(effect.getEffect(), effect.getDuration(), effect.getAmplifier());
            activeEffects.put(effect.getEffect(), current);
            changed = true;
        } else {
            changed = current.update(effect);
        }
        if (changed) {
            effect.getEffect().addAttributeModifiers(attributes, current.getAmplifier());
        }
        return changed;
    }

    @Nullable
    public MobEffectInstance getEffect(MobEffect effect) {
        return activeEffects.get(effect);
    }

    private void tickEffects() {
        Iterator<MobEffectInstance> iterator = activeEffects.values().iterator();
        while (iterator.hasNext()) {
            MobEffectInstance effect = iterator.next();
            if (!effect.tick()) {
                iterator.remove();
                effect.getEffect().removeAttributeModifiers(attributes);
            }
        }
    }

    // ---- equipment, item use ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(getSlotForHand(hand));
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(getSlotForHand(hand), stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public HumanoidArm getMainArm() {
        // Always the right arm in this stub. In Minecraft each kind of living entity decides its
        // main arm, so players and mobs can be left-handed.
        return HumanoidArm.RIGHT;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public InteractionHand getUsedItemHand() {
        return usedHand;
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    /** Starts using the item in that hand for its use duration. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            useItem = stack;
            useItemRemaining = stack.getUseDuration(this);
            usedHand = hand;
        }
    }

    /** Each tick of use: the item's onUseTick, then the count down; at zero the use finishes. */
    private void updatingUsingItem() {
        if (!isUsingItem()) {
            return;
        }
        if (getItemInHand(usedHand) != useItem) {
            stopUsingItem();
            return;
        }
        useItem.onUseTick(level(), this, useItemRemaining);
        if (--useItemRemaining <= 0 && !level().isClientSide && isUsingItem()) {
            completeUsingItem();
        }
    }

    protected void completeUsingItem() {
        ItemStack used = useItem;
        InteractionHand hand = usedHand;
        ItemStack result = used.finishUsingItem(level(), this);
        stopUsingItem();
        if (result != used) {
            setItemInHand(hand, result);
        }
    }

    /** Lets go of the item before it finished: its releaseUsing with the ticks left. */
    public void releaseUsingItem() {
        if (isUsingItem()) {
            ItemStack used = useItem;
            int remaining = useItemRemaining;
            stopUsingItem();
            used.releaseUsing(level(), this, remaining);
        }
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    // ---- saving ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // This stub does not save active effects, and it keeps attribute base values by
        // description id. Minecraft saves the effects, and it stores attributes as a list that
        // also holds their modifiers.
        tag.putFloat("Health", getHealth());
        tag.putInt("HurtTime", hurtTime);
        tag.putInt("DeathTime", deathTime);
        CompoundTag bases = new CompoundTag();
        for (AttributeInstance instance : attributes.getInstances()) {
            bases.putDouble(instance.getAttribute().getDescriptionId(), instance.getBaseValue());
        }
        tag.put("Attributes", bases);
        CompoundTag items = new CompoundTag();
        for (Map.Entry<EquipmentSlot, ItemStack> entry : equipment.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                items.put(entry.getKey().getName(), entry.getValue().save());
            }
        }
        tag.put("Equipment", items);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Attributes")) {
            CompoundTag bases = tag.getCompound("Attributes");
            for (AttributeInstance instance : attributes.getInstances()) {
                String key = instance.getAttribute().getDescriptionId();
                if (bases.contains(key)) {
                    instance.setBaseValue(bases.getDouble(key));
                }
            }
        }
        if (tag.contains("Health")) {
            setHealth(tag.getFloat("Health"));
        }
        hurtTime = tag.getInt("HurtTime");
        deathTime = tag.getInt("DeathTime");
        if (tag.contains("Equipment")) {
            CompoundTag items = tag.getCompound("Equipment");
            for (String key : items.getAllKeys()) {
                setItemSlot(EquipmentSlot.byName(key), ItemStack.parse(items.getCompound(key)));
            }
        }
    }
}
