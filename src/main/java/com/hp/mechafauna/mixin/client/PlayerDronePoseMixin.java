/*
 * Overrides the player model's pose for a player riding a MechanicalDrone they own. It runs after
 * the model's normal animation setup, raises both arms straight overhead with a small mirrored
 * roll, and zeroes the body and legs. The sleeve, pants and jacket layers are then copied from
 * their base parts so they match. A static set of entity ids makes the debug log fire once per
 * ride, and an id is dropped when its entity stops riding an owned drone, so the next ride logs
 * again.
 */
package com.hp.mechafauna.mixin.client;

import com.hp.mechafauna.entity.MechanicalDrone;
import com.mojang.logging.LogUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
public abstract class PlayerDronePoseMixin {
    private static final Logger mechafauna$logger = LogUtils.getLogger();
    /**
     * Ids of riders whose pose has already been logged. The set is static, so every model instance
     * shares it, and it is a concurrent key set so adds and removes from different threads keep it
     * consistent.
     */
    private static final Set<Integer> mechafauna$loggedDroneRiders = ConcurrentHashMap.newKeySet();

    /**
     * Injecting at TAIL means the vanilla animation has already written every part rotation, so
     * the values set here are the final ones; injecting earlier would let vanilla overwrite them.
     */
    @Inject(method = "setupAnim", at = @At("TAIL"), remap = false)
    private void mechafauna$setDroneGripPose(
            LivingEntity entity,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks,
            float netHeadYaw,
            float headPitch,
            CallbackInfo callbackInfo
    ) {
        // A null vehicle fails the instanceof check, as does a drone owned by someone else.
        // Removing the id on every such frame re-arms the one-time log for this entity.
        if (!(entity.getVehicle() instanceof MechanicalDrone drone) || !drone.isOwnedBy(entity)) {
            mechafauna$loggedDroneRiders.remove(entity.getId());
            return;
        }

        // The mixin class is not statically a PlayerModel, so the cast goes through Object to
        // reach the model's public parts.
        PlayerModel<?> model = (PlayerModel<?>) (Object) this;
        model.body.xRot = 0.0F;
        model.body.yRot = 0.0F;

        // A pitch of -PI swings each arm from hanging down to pointing straight up. The rolls of
        // 0.18 and -0.18 rad (about 10 degrees) mirror each other across the two arms.
        model.rightArm.xRot = -Mth.PI;
        model.rightArm.yRot = 0.0F;
        model.rightArm.zRot = 0.18F;
        model.leftArm.xRot = -Mth.PI;
        model.leftArm.yRot = 0.0F;
        model.leftArm.zRot = -0.18F;
        model.rightLeg.xRot = 0.0F;
        model.rightLeg.yRot = 0.0F;
        model.rightLeg.zRot = 0.0F;
        model.leftLeg.xRot = 0.0F;
        model.leftLeg.yRot = 0.0F;
        model.leftLeg.zRot = 0.0F;

        // Overlay layers must be copied after their base parts are final, or they would keep the
        // vanilla walking pose while the base parts show the grip.
        model.rightSleeve.copyFrom(model.rightArm);
        model.leftSleeve.copyFrom(model.leftArm);
        model.rightPants.copyFrom(model.rightLeg);
        model.leftPants.copyFrom(model.leftLeg);
        model.jacket.copyFrom(model.body);

        // add returns true only when the id was absent, so this logs on the first posed frame of
        // each ride.
        if (mechafauna$loggedDroneRiders.add(entity.getId())) {
            mechafauna$logger.debug("Applied straight overhead drone grip pose entity={} riderOffset={} rightArmPitch={} rightArmRoll={} leftArmPitch={} leftArmRoll={}",
                    entity.getId(),
                    entity.position().subtract(drone.position()),
                    model.rightArm.xRot,
                    model.rightArm.zRot,
                    model.leftArm.xRot,
                    model.leftArm.zRot);
        }
    }
}
