// Stand-in for Minecraft 1.21.1's Entity: plain, written from the mod's callers.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * Anything in the world that is not a block: position and rotations (with the previous tick's
 * values for interpolation), motion, a box from the type's size, movement that stops at solid
 * blocks, riding, synced data, fire, and saving to NBT.
 *
 * <p>Each tick the level calls {@link #tick()}; {@link #baseTick()} first keeps the previous
 * position and rotation and counts {@link #tickCount} up.
 */
public abstract class Entity {
    protected static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double zOld;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.containing(0.0, 0.0, 0.0);
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private Pose pose = Pose.STANDING;

    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean noPhysics;
    public boolean hasImpulse;
    public boolean hurtMarked;
    public boolean noCulling;
    public float fallDistance;
    public int tickCount;
    public int invulnerableTime;
    private int remainingFireTicks;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean shiftKeyDown;
    @Nullable
    private RemovalReason removalReason;

    @Nullable
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.eyeHeight = dimensions.eyeHeight();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    // ---- identity ----

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public RandomSource getRandom() {
        return random;
    }

    /** Called whenever a synced value changes. */
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    /** True for this entity itself; part entities also count their parent. */
    public boolean is(Entity entity) {
        return this == entity;
    }

    /** Entities of no team are allied to nobody. */
    public boolean isAlliedTo(Entity other) {
        // This stub returns false whatever the teams, unlike Minecraft, which compares the two
        // entities' scoreboard teams.
        return false;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    // ---- position and rotation ----

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double getEyeY() {
        return position.y + eyeHeight;
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    /** The position between the previous tick's and this tick's. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()),
                Mth.lerp(partialTick, zo, getZ()));
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public Vec3 getEyePosition(float partialTick) {
        return getPosition(partialTick).add(0.0, eyeHeight, 0.0);
    }

    /** Sets the position without moving the box (callers then call {@link #setPos}). */
    public final void setPosRaw(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        setBoundingBox(makeBoundingBox());
    }

    public final void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    /** Places the entity and its rotation, and makes this its previous position too (no interpolation). */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPosRaw(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
        setPos(x, y, z);
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, getYRot(), getXRot());
        for (Entity passenger : getPassengers()) {
            positionRider(passenger);
        }
    }

    public void setOldPosAndRot() {
        xo = xOld = getX();
        yo = getY();
        zo = zOld = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) {
            this.xRot = xRot;
        }
    }

    protected void setRot(float yRot, float xRot) {
        setYRot(yRot % 360.0F);
        setXRot(xRot % 360.0F);
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? getYRot() : Mth.lerp(partialTick, yRotO, getYRot());
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? getXRot() : Mth.lerp(partialTick, xRotO, getXRot());
    }

    /** The unit vector for a pitch and yaw in degrees: yaw 0 looks along +z, pitch 90 down. */
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * Mth.DEG_TO_RAD;
        float yaw = -yRot * Mth.DEG_TO_RAD;
        float cosPitch = Mth.cos(pitch);
        return new Vec3(Mth.sin(yaw) * cosPitch, -Mth.sin(pitch), Mth.cos(yaw) * cosPitch);
    }

    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick));
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    /** The unit vector of the entity's own pitch and yaw. */
    public Vec3 getForward() {
        return calculateViewVector(getXRot(), getYRot());
    }

    public double distanceTo(Entity other) {
        return Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 point) {
        return distanceToSqr(point.x, point.y, point.z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- size ----

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    /** Asks {@link #getDimensions} again and rebuilds the box around the same feet position. */
    public void refreshDimensions() {
        dimensions = getDimensions(getPose());
        eyeHeight = dimensions.eyeHeight();
        setBoundingBox(makeBoundingBox());
    }

    protected AABB makeBoundingBox() {
        return dimensions.makeBoundingBox(position);
    }

    public final AABB getBoundingBox() {
        return bb;
    }

    public final void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public AABB getBoundingBoxForCulling() {
        return getBoundingBox();
    }

    public boolean shouldRender(double x, double y, double z) {
        return shouldRenderAtSqrDistance(distanceToSqr(x, y, z));
    }

    /** Seen up to 64 times its mean box size. */
    public boolean shouldRenderAtSqrDistance(double distance) {
        AABB box = getBoundingBox();
        double size = (box.getXsize() + box.getYsize() + box.getZsize()) / 3.0;
        if (Double.isNaN(size)) {
            size = 1.0;
        }
        // This stub uses no view scale, unlike Minecraft, which also multiplies by
        // Entity.getViewScale (set from the entity distance option).
        size *= 64.0;
        return distance < size * size;
    }

    // ---- ticking ----

    public void tick() {
        baseTick();
    }

    /** Keeps the previous position, counts the tick, burns and counts the hurt cooldown down. */
    public void baseTick() {
        setOldPosAndRot();
        tickCount++;
        if (remainingFireTicks > 0) {
            // Fire in this stub has no water, rain or fire-immunity checks, unlike Minecraft,
            // where these put the fire out or stop the damage.
            if (remainingFireTicks % 20 == 0 && !level.isClientSide) {
                hurt(damageSources().onFire(), 1.0F);
            }
            remainingFireTicks--;
        }
    }

    /** A tick while riding: no motion of its own, then seated on the vehicle again. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) {
            vehicle.positionRider(this);
        }
    }

    /** What an entity event (sent with Level.broadcastEntityEvent) does on this side. */
    public void handleEntityEvent(byte event) {
    }

    // ---- motion ----

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public boolean onGround() {
        return onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return isNoGravity() ? 0.0 : getDefaultGravity();
    }

    protected void applyGravity() {
        double gravity = getGravity();
        if (gravity != 0.0) {
            setDeltaMovement(deltaMovement.add(0.0, -gravity, 0.0));
        }
    }

    /** How high it walks up onto a block without jumping. */
    public float maxUpStep() {
        return 0.0F;
    }

    /** Adds the input, turned by the yaw, at the given speed (input longer than 1 is shortened to 1). */
    public void moveRelative(float speed, Vec3 input) {
        double lengthSqr = input.lengthSqr();
        if (lengthSqr < 1.0E-7) {
            return;
        }
        Vec3 scaled = (lengthSqr > 1.0 ? input.normalize() : input).scale(speed);
        float sin = Mth.sin(getYRot() * Mth.DEG_TO_RAD);
        float cos = Mth.cos(getYRot() * Mth.DEG_TO_RAD);
        setDeltaMovement(deltaMovement.add(scaled.x * cos - scaled.z * sin, scaled.y, scaled.z * cos + scaled.x * sin));
    }

    /**
     * Moves by the offset as far as solid blocks allow (each axis stops at the first block face in
     * its way; {@link #maxUpStep()} lets it walk up a low step), then updates the collision flags,
     * ground state and fall distance.
     */
    public void move(MoverType moverType, Vec3 offset) {
        if (noPhysics) {
            setPos(getX() + offset.x, getY() + offset.y, getZ() + offset.z);
            horizontalCollision = false;
            verticalCollision = false;
            return;
        }
        Vec3 allowed = collide(getBoundingBox(), offset);
        boolean blockedX = !same(offset.x, allowed.x);
        boolean blockedZ = !same(offset.z, allowed.z);
        float step = maxUpStep();
        if (step > 0.0F && (blockedX || blockedZ) && (onGround || offset.y < 0.0 && allowed.y != offset.y)) {
            Vec3 stepped = stepUp(offset, step);
            if (stepped.horizontalDistanceSqr() > allowed.horizontalDistanceSqr()) {
                allowed = stepped;
                blockedX = !same(offset.x, allowed.x);
                blockedZ = !same(offset.z, allowed.z);
            }
        }
        if (allowed.lengthSqr() > 1.0E-7) {
            setPos(getX() + allowed.x, getY() + allowed.y, getZ() + allowed.z);
        }
        horizontalCollision = blockedX || blockedZ;
        verticalCollision = offset.y != allowed.y;
        onGround = verticalCollision && offset.y < 0.0;
        if (onGround) {
            if (fallDistance > 0.0F) {
                causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            }
            fallDistance = 0.0F;
        } else if (allowed.y < 0.0) {
            fallDistance -= (float) allowed.y;
        }
        Vec3 motion = getDeltaMovement();
        if (horizontalCollision || verticalCollision) {
            setDeltaMovement(blockedX ? 0.0 : motion.x, verticalCollision ? 0.0 : motion.y, blockedZ ? 0.0 : motion.z);
        }
    }

    private Vec3 stepUp(Vec3 offset, float step) {
        AABB box = getBoundingBox();
        Vec3 up = collide(box, new Vec3(0.0, step, 0.0));
        AABB raised = box.move(up);
        Vec3 across = collide(raised, new Vec3(offset.x, 0.0, offset.z));
        AABB moved = raised.move(across);
        Vec3 down = collide(moved, new Vec3(0.0, -up.y + Math.min(0.0, offset.y), 0.0));
        return new Vec3(across.x, up.y + down.y, across.z);
    }

    /** The part of the offset the box can move before touching a solid block, axis by axis (y, x, z). */
    protected Vec3 collide(AABB box, Vec3 offset) {
        List<AABB> solids = new ArrayList<>();
        AABB swept = box.expandTowards(offset);
        int minX = Mth.floor(swept.minX - 1.0E-7);
        int maxX = Mth.floor(swept.maxX + 1.0E-7);
        int minY = Mth.floor(swept.minY - 1.0E-7);
        int maxY = Mth.floor(swept.maxY + 1.0E-7);
        int minZ = Mth.floor(swept.minZ - 1.0E-7);
        int maxZ = Mth.floor(swept.maxZ + 1.0E-7);
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    // Every non-air block counts as a full cube in this stub, unlike Minecraft,
                    // which uses each block's own collision shape and also collides with the world
                    // border and some entities.
                    if (!level.getBlockState(new BlockPos(x, y, z)).isAir()) {
                        solids.add(new AABB(x, y, z, x + 1, y + 1, z + 1));
                    }
                }
            }
        }
        double dy = offset.y;
        for (AABB solid : solids) {
            dy = clipAxis(dy, box.minY, box.maxY, solid.minY, solid.maxY,
                    overlaps(box.minX, box.maxX, solid.minX, solid.maxX) && overlaps(box.minZ, box.maxZ, solid.minZ, solid.maxZ));
        }
        box = box.move(0.0, dy, 0.0);
        // This stub always clips x before z, unlike Minecraft, which clips the axis with the
        // larger horizontal offset first.
        double dx = offset.x;
        for (AABB solid : solids) {
            dx = clipAxis(dx, box.minX, box.maxX, solid.minX, solid.maxX,
                    overlaps(box.minY, box.maxY, solid.minY, solid.maxY) && overlaps(box.minZ, box.maxZ, solid.minZ, solid.maxZ));
        }
        box = box.move(dx, 0.0, 0.0);
        double dz = offset.z;
        for (AABB solid : solids) {
            dz = clipAxis(dz, box.minZ, box.maxZ, solid.minZ, solid.maxZ,
                    overlaps(box.minX, box.maxX, solid.minX, solid.maxX) && overlaps(box.minY, box.maxY, solid.minY, solid.maxY));
        }
        return new Vec3(dx, dy, dz);
    }

    private static boolean same(double a, double b) {
        return Math.abs(b - a) < 1.0E-5;
    }

    private static boolean overlaps(double min, double max, double otherMin, double otherMax) {
        return max > otherMin + 1.0E-7 && min < otherMax - 1.0E-7;
    }

    private static double clipAxis(double delta, double min, double max, double solidMin, double solidMax, boolean inLine) {
        if (!inLine) {
            return delta;
        }
        if (delta > 0.0 && max <= solidMin + 1.0E-7) {
            return Math.min(delta, solidMin - max);
        }
        if (delta < 0.0 && min >= solidMax - 1.0E-7) {
            return Math.max(delta, solidMax - min);
        }
        return delta;
    }

    /** Falling damage on landing; a plain entity takes none. */
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    public boolean isInWater() {
        // This stub always returns false, as does isInLava, with no fluid test, unlike Minecraft,
        // which checks the fluids touching the box.
        return false;
    }

    public boolean isInLava() {
        return false;
    }

    // ---- damage, fire ----

    /** A plain entity takes no damage. */
    public boolean hurt(DamageSource source, float amount) {
        // This stub changes no state, unlike Minecraft's Entity, which also returns false but
        // first sets hurtMarked unless the entity is invulnerable to the source.
        return false;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public boolean isInvulnerableTo(DamageSource source) {
        // This stub ignores the source, unlike Minecraft, which lets invulnerability-bypassing and
        // creative-player sources through and also counts fire and fall immunity.
        return isRemoved() || invulnerable;
    }

    public void setRemainingFireTicks(int ticks) {
        remainingFireTicks = ticks;
    }

    public void igniteForTicks(int ticks) {
        if (remainingFireTicks < ticks) {
            setRemainingFireTicks(ticks);
        }
    }

    public final void igniteForSeconds(float seconds) {
        igniteForTicks(Mth.floor(seconds * 20.0F));
    }

    public boolean isPickable() {
        return false;
    }

    public boolean canBeHitByProjectile() {
        return isAlive() && isPickable();
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // ---- sounds, events ----

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // This stub plays the sound even for a silent entity, unlike Minecraft, which plays
        // nothing when isSilent() is true.
        level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    /** A game event with no listener in this world: nothing hears it. */
    public void gameEvent(Holder<GameEvent> event) {
    }

    // ---- removal ----

    public boolean isAlive() {
        return !isRemoved();
    }

    public final boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        // This stub has only two reasons and always ends the entity's own ride, unlike Minecraft,
        // which adds unload and dimension-change reasons and calls stopRiding only for reasons
        // that destroy the entity.
        if (removalReason == null) {
            removalReason = reason;
        }
        stopRiding();
        ejectPassengers();
    }

    public final void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED
    }

    // ---- riding ----

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false);
    }

    /** Seats this entity on the vehicle if the vehicle takes it (or if forced). */
    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle == this.vehicle || vehicle.isRemoved() || isRemoved()) {
            return false;
        }
        for (Entity root = vehicle; root != null; root = root.vehicle) {
            if (root == this) {
                return false;
            }
        }
        if (!force && !vehicle.canAddPassenger(this)) {
            return false;
        }
        if (isPassenger()) {
            stopRiding();
        }
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        vehicle.positionRider(this);
        return true;
    }

    /** Leaves the vehicle and stands on top of it. */
    public void stopRiding() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
            // This stub sets every rider on top of the vehicle's box, unlike Minecraft, where a
            // plain entity keeps its place and a living entity searches for a free dismount spot.
            setPos(old.getX(), old.getBoundingBox().maxY, old.getZ());
            setOldPosAndRot();
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : getPassengers()) {
            passenger.stopRiding();
        }
    }

    protected void addPassenger(Entity passenger) {
        passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) {
        passengers.remove(passenger);
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    @Nullable
    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null) {
            root = root.vehicle;
        }
        return root;
    }

    public boolean isPassengerOfSameVehicle(Entity other) {
        return getRootVehicle() == other.getRootVehicle();
    }

    /** The passenger that steers this entity; none for a plain entity. */
    @Nullable
    public LivingEntity getControllingPassenger() {
        return null;
    }

    /** Whether this side moves the entity: one world here, so the server side or a player's steering. */
    public boolean isControlledByLocalInstance() {
        return getControllingPassenger() instanceof Player || !level.isClientSide;
    }

    public boolean shouldRiderSit() {
        return true;
    }

    /** Puts the passenger at its seat. */
    public void positionRider(Entity passenger) {
        if (hasPassenger(passenger)) {
            passenger.setPos(getPassengerRidingPosition(passenger));
        }
    }

    /**
     * The seat: the type's passenger attachment for this passenger's place (the last one serves the
     * rest; none means the top of the box), turned by this entity's yaw.
     */
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        List<Vec3> attachments = type.getPassengerAttachments();
        Vec3 local;
        if (attachments.isEmpty()) {
            local = new Vec3(0.0, getBbHeight(), 0.0);
        } else {
            int index = Math.max(0, Math.min(passengers.indexOf(passenger), attachments.size() - 1));
            local = attachments.get(index);
        }
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        float sin = Mth.sin(yaw);
        float cos = Mth.cos(yaw);
        return position().add(local.x * cos - local.z * sin, local.y, local.x * sin + local.z * cos);
    }

    // ---- tracking ----

    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    /** Entities reach the client by being shared in this one process, so no add packet is made. */
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        throw new UnsupportedOperationException("entities are shared with the client, not sent");
    }

    // ---- parts ----

    public boolean isMultipartEntity() {
        return false;
    }

    @Nullable
    public PartEntity<?>[] getParts() {
        return null;
    }

    // ---- saving ----

    public boolean shouldBeSaved() {
        return !isRemoved() && !isPassenger() && type.canSerialize();
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // These keys differ from Minecraft's save format, which stores position, motion and
        // rotation as lists named Pos, Motion and Rotation and also saves Air and PortalCooldown.
        tag.putDouble("X", getX());
        tag.putDouble("Y", getY());
        tag.putDouble("Z", getZ());
        tag.putDouble("MotionX", deltaMovement.x);
        tag.putDouble("MotionY", deltaMovement.y);
        tag.putDouble("MotionZ", deltaMovement.z);
        tag.putFloat("Yaw", getYRot());
        tag.putFloat("Pitch", getXRot());
        tag.putFloat("FallDistance", fallDistance);
        tag.putInt("Fire", remainingFireTicks);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putBoolean("NoGravity", noGravity);
        tag.putUUID("UUID", uuid);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        setDeltaMovement(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getInt("Fire");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        noGravity = tag.getBoolean("NoGravity");
        if (tag.hasUUID("UUID")) {
            uuid = tag.getUUID("UUID");
        }
        moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), tag.getFloat("Yaw"), tag.getFloat("Pitch"));
        readAdditionalSaveData(tag);
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%s[id=%d, x=%.2f, y=%.2f, z=%.2f]",
                type, id, getX(), getY(), getZ());
    }
}
