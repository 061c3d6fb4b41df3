package com.hp.mechafauna.entity;

/**
 * The saucer's four weapons. The ordinal is the index of the weapon's synced health, yaw and pitch,
 * so the order must not change. Bone names share a prefix: "left_gatling_yaw",
 * "left_gatling_muzzle_0" and so on.
 */
public enum FlyingSaucerWeapon {
    /**
     * Each bone prefix must match the mount's bone names, since muzzle and barrel bones are built
     * from it.
     */
    LEFT_GATLING(WeaponMount.SAUCER_LEFT_GATLING, "left_gatling", false),
    RIGHT_GATLING(WeaponMount.SAUCER_RIGHT_GATLING, "right_gatling", false),
    LEFT_MISSILES(WeaponMount.SAUCER_LEFT_MISSILES, "left_missiles", true),
    RIGHT_MISSILES(WeaponMount.SAUCER_RIGHT_MISSILES, "right_missiles", true);

    private final WeaponMount mount;
    private final String bones;
    private final boolean missile;

    FlyingSaucerWeapon(WeaponMount mount, String bones, boolean missile) {
        this.mount = mount;
        this.bones = bones;
        this.missile = missile;
    }

    public WeaponMount mount() {
        return mount;
    }

    /** One of the six muzzle bones, 0 to 5. */
    public String muzzleBone(int index) {
        // No range check is made; callers keep the index within 0 to 5.
        return bones + "_muzzle_" + index;
    }

    public boolean isMissile() {
        return missile;
    }

    public String yawBone() {
        // Yaw and pitch bones come from the mount, not from the prefix.
        return mount.yawBone();
    }

    public String pitchBone() {
        return mount.pitchBone();
    }

    /** The gatlings' spinning barrel bone; null for missile pods. */
    public String barrelBone() {
        return missile ? null : bones + "_barrel";
    }
}
