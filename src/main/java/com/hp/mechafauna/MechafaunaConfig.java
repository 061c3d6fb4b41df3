/*
 * Builds one server-side ModConfigSpec in a static initializer, grouping the values into nested
 * sections with push and pop. The sections are flying_saucer_boss, which holds percent_damage,
 * gravity_well, halo_sweep and plasma_rain, then heavy_mech and mechanical_tank, each with its own
 * subsections. Every public field is a handle into that spec. Callers read the handles through
 * get(), which returns the loaded value once the spec is loaded and the declared default before
 * that.
 */
package com.hp.mechafauna;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * 模组配置（服务端）：生物属性、Boss 平衡等。
 */
public final class MechafaunaConfig {
    /** 服务端配置规格。 */
    public static final ModConfigSpec SPEC;

    /**
     * 飞碟母舰的最大生命值。
     *
     * <p>四个独立武器部件的血量各继承本体的 80/300：本体 300 时每个部件 80，
     * 改为 700 时每个部件约为 186.67。
     */
    public static final ModConfigSpec.IntValue FLYING_SAUCER_MAX_HEALTH;

    /**
     * 飞碟母舰的基础攻击力。
     *
     * <p>新技能伤害 = 本值 × 技能倍率。
     */
    public static final ModConfigSpec.DoubleValue FLYING_SAUCER_ATTACK_DAMAGE;

    /**
     * 残骸暴走：每摧毁一个武器部件，技能与下射激光冷却缩短的比例。
     */
    public static final ModConfigSpec.DoubleValue FLYING_SAUCER_RAGE_REDUCTION;

    /** 两次特殊技能之间的最短间隔（tick），同样受残骸暴走缩短。 */
    public static final ModConfigSpec.IntValue FLYING_SAUCER_SKILL_INTERVAL;

    /** 是否启用百分比伤害（对非玩家生物造成最大生命值百分比的额外伤害）。 */
    public static final ModConfigSpec.BooleanValue FLYING_SAUCER_PERCENT_DAMAGE;

    /** 每 1.0 攻击倍率对应的最大生命值百分比（0.04 = 4%）。 */
    public static final ModConfigSpec.DoubleValue FLYING_SAUCER_PERCENT_PER_MULTIPLIER;

    /** 是否启用引力奇点。 */
    public static final ModConfigSpec.BooleanValue FLYING_SAUCER_GRAVITY_WELL;

    /** 坍缩爆发伤害倍率。 */
    public static final ModConfigSpec.DoubleValue FLYING_SAUCER_GRAVITY_WELL_MULTIPLIER;

    /** 引力奇点冷却时间（tick）。 */
    public static final ModConfigSpec.IntValue FLYING_SAUCER_GRAVITY_WELL_COOLDOWN;

    /** 是否启用光环扫射。 */
    public static final ModConfigSpec.BooleanValue FLYING_SAUCER_HALO_SWEEP;

    /** 每次被光束扫中的伤害倍率。 */
    public static final ModConfigSpec.DoubleValue FLYING_SAUCER_HALO_SWEEP_MULTIPLIER;

    /** 光环扫射冷却时间（tick）。 */
    public static final ModConfigSpec.IntValue FLYING_SAUCER_HALO_SWEEP_COOLDOWN;

    /** 是否启用等离子暴雨（范围轰炸）。 */
    public static final ModConfigSpec.BooleanValue FLYING_SAUCER_PLASMA_RAIN;

    /** 单发等离子弹伤害倍率。 */
    public static final ModConfigSpec.DoubleValue FLYING_SAUCER_PLASMA_RAIN_MULTIPLIER;

    /** 等离子暴雨冷却时间（tick）。 */
    public static final ModConfigSpec.IntValue FLYING_SAUCER_PLASMA_RAIN_COOLDOWN;

    /** 重装机甲最大生命值。 */
    public static final ModConfigSpec.DoubleValue HEAVY_MECH_MAX_HEALTH;

    /** 重装机甲自身基础攻击力。 */
    public static final ModConfigSpec.DoubleValue HEAVY_MECH_ATTACK_DAMAGE;

    /** 是否启用轨道导弹齐射。 */
    public static final ModConfigSpec.BooleanValue HEAVY_MECH_ORBITAL_BARRAGE;
    /** 每枚轨道导弹伤害倍率。 */
    public static final ModConfigSpec.DoubleValue HEAVY_MECH_ORBITAL_BARRAGE_MULTIPLIER;
    /** 轨道导弹技能冷却（tick）。 */
    public static final ModConfigSpec.IntValue HEAVY_MECH_ORBITAL_BARRAGE_COOLDOWN;

    /** 是否启用火箭冲撞。 */
    public static final ModConfigSpec.BooleanValue HEAVY_MECH_ROCKET_CHARGE;
    /** 冲撞伤害倍率。 */
    public static final ModConfigSpec.DoubleValue HEAVY_MECH_ROCKET_CHARGE_MULTIPLIER;
    /** 火箭冲撞冷却（tick）。 */
    public static final ModConfigSpec.IntValue HEAVY_MECH_ROCKET_CHARGE_COOLDOWN;

    /** 是否启用核心过载阶段。 */
    public static final ModConfigSpec.BooleanValue HEAVY_MECH_OVERLOAD;
    /** 触发过载的血量比例。 */
    public static final ModConfigSpec.DoubleValue HEAVY_MECH_OVERLOAD_HEALTH_RATIO;
    /** 过载 EMP 伤害倍率。 */
    public static final ModConfigSpec.DoubleValue HEAVY_MECH_OVERLOAD_PULSE_MULTIPLIER;
    /** 过载持续时间（tick）。 */
    public static final ModConfigSpec.IntValue HEAVY_MECH_OVERLOAD_DURATION;

    /** 机械坦克最大生命值。 */
    public static final ModConfigSpec.DoubleValue MECHANICAL_TANK_MAX_HEALTH;

    /** 机械坦克自身基础攻击力。 */
    public static final ModConfigSpec.DoubleValue MECHANICAL_TANK_ATTACK_DAMAGE;

    /** 是否启用电磁轨道炮。 */
    public static final ModConfigSpec.BooleanValue MECHANICAL_TANK_RAILGUN;
    /** 贯穿光束伤害倍率。 */
    public static final ModConfigSpec.DoubleValue MECHANICAL_TANK_RAILGUN_MULTIPLIER;
    /** 电磁轨道炮冷却（tick）。 */
    public static final ModConfigSpec.IntValue MECHANICAL_TANK_RAILGUN_COOLDOWN;

    /** 是否启用集束迫击炮。 */
    public static final ModConfigSpec.BooleanValue MECHANICAL_TANK_CLUSTER_MORTAR;
    /** 每枚子弹伤害倍率。 */
    public static final ModConfigSpec.DoubleValue MECHANICAL_TANK_CLUSTER_MORTAR_MULTIPLIER;
    /** 集束迫击炮冷却（tick）。 */
    public static final ModConfigSpec.IntValue MECHANICAL_TANK_CLUSTER_MORTAR_COOLDOWN;

    /** 是否启用能量护盾。 */
    public static final ModConfigSpec.BooleanValue MECHANICAL_TANK_SHIELD;
    /** 第一次展开护盾的血量比例。 */
    public static final ModConfigSpec.DoubleValue MECHANICAL_TANK_SHIELD_FIRST_RATIO;
    /** 第二次展开护盾的血量比例，0 表示关闭第二次。 */
    public static final ModConfigSpec.DoubleValue MECHANICAL_TANK_SHIELD_SECOND_RATIO;
    /** 护盾持续时间（tick）。 */
    public static final ModConfigSpec.IntValue MECHANICAL_TANK_SHIELD_DURATION;
    /** 护盾期间的减伤比例。 */
    public static final ModConfigSpec.DoubleValue MECHANICAL_TANK_SHIELD_REDUCTION;
    /** 护盾结束时的爆炸伤害倍率。 */
    public static final ModConfigSpec.DoubleValue MECHANICAL_TANK_SHIELD_BURST_MULTIPLIER;

    static {
        // All fields are static finals, so each must be assigned exactly once inside this block,
        // and every define must happen before build() below.
        final ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // A comment given just before push() attaches to the section itself, so entries below get
        // paths such as flying_saucer_boss.maxHealth.
        builder.comment("机械生物设置").push("flying_saucer_boss");
        // This is an int entry while the other maxHealth entries are doubles. By the 80/300 rule
        // in the text, a body of 150 gives each part 150 × 80 / 300 = 40.
        FLYING_SAUCER_MAX_HEALTH = builder
                .comment("飞碟母舰最大生命值。", "四个独立武器部件的血量各继承本体的 80/300。", "本体 300 时每个部件 80；改为 700 时每个部件约为 186.67。")
                .defineInRange("maxHealth", 300, 1, 1_000_000);
        FLYING_SAUCER_ATTACK_DAMAGE = builder
                .comment("基础攻击力。新技能伤害 = 基础攻击力 × 技能倍率。")
                .defineInRange("attackDamage", 10.0D, 0.0D, 10_000.0D);
        // The range only bounds the per-part value to 0 through 0.25, and this spec applies no 40%
        // floor. At the cap, four parts give 4 × 0.25 = 1.0.
        FLYING_SAUCER_RAGE_REDUCTION = builder
                .comment("残骸暴走：每摧毁一个武器部件，技能与下射激光冷却缩短的比例。",
                        "0.15 = 每个部件 -15%，四个全毁时冷却为原来的 40%（最低不低于 40%）。")
                .defineInRange("cooldownReductionPerDestroyedWeapon", 0.15D, 0.0D, 0.25D);
        // Zero is allowed here, unlike the skill cooldowns, whose minimum is 20 ticks. The 72_000
        // cap is one hour at 20 ticks per second.
        FLYING_SAUCER_SKILL_INTERVAL = builder
                .comment("两次特殊技能之间的最短间隔（tick），同样受残骸暴走缩短。")
                .defineInRange("skillIntervalTicks", 80, 0, 72_000);

        // A section nested inside flying_saucer_boss, giving keys such as
        // flying_saucer_boss.percent_damage.enabled.
        builder.push("percent_damage");
        // Worked with defaults: a hit of 18 against a base of 10 is multiplier 1.8, and 1.8 × 0.04
        // gives an extra 7.2% of the target's maximum health.
        FLYING_SAUCER_PERCENT_DAMAGE = builder
                .comment("是否启用百分比伤害：飞碟的所有攻击命中非玩家生物时，额外造成目标最大生命值百分比的伤害。",
                        "每次命中的百分比 = 该次攻击倍率 × percentPerMultiplier，攻击倍率 = 该次伤害 ÷ 飞碟基础攻击力。")
                .define("enabled", true);
        FLYING_SAUCER_PERCENT_PER_MULTIPLIER = builder
                .comment("每 1.0 攻击倍率对应的最大生命值百分比（0.04 = 4%）。")
                .defineInRange("percentPerMultiplier", 0.04D, 0.0D, 1.0D);
        // Each push needs a matching pop; a missing one would nest every later section inside this
        // one and change their paths.
        builder.pop();

        // Plain "enabled" and "cooldownTicks" keys repeat across sections, but they stay distinct
        // because each sits under its own pushed section path.
        builder.push("gravity_well");
        FLYING_SAUCER_GRAVITY_WELL = builder.comment("是否启用引力奇点：向目标投下奇点，持续牵引周围单位后坍缩爆发。").define("enabled", true);
        // With defaults the collapse deals 1.8 × 10 = 18, and the 10% core damage from the text is
        // 1.8.
        FLYING_SAUCER_GRAVITY_WELL_MULTIPLIER = builder.comment("坍缩爆发伤害倍率，奇点核心的持续伤害为其 10%。")
                .defineInRange("damageMultiplier", 1.8D, 0.0D, 100.0D);
        FLYING_SAUCER_GRAVITY_WELL_COOLDOWN = builder.comment("冷却时间（tick）。")
                .defineInRange("cooldownTicks", 360, 20, 72_000);
        builder.pop();

        builder.push("halo_sweep");
        FLYING_SAUCER_HALO_SWEEP = builder.comment("是否启用光环扫射：悬停后从舰体边缘射出六道旋转光束，螺旋向外扫过地面。").define("enabled", true);
        // With defaults each beam hit deals 0.6 × 10 = 6.
        FLYING_SAUCER_HALO_SWEEP_MULTIPLIER = builder.comment("每次被光束扫中的伤害倍率。")
                .defineInRange("damageMultiplier", 0.6D, 0.0D, 100.0D);
        FLYING_SAUCER_HALO_SWEEP_COOLDOWN = builder.comment("冷却时间（tick）。")
                .defineInRange("cooldownTicks", 320, 20, 72_000);
        builder.pop();

        builder.push("plasma_rain");
        FLYING_SAUCER_PLASMA_RAIN = builder.comment("是否启用等离子暴雨：连续标记落点，等离子弹从天而降，部分落点预判目标走位。").define("enabled", true);
        // With defaults each plasma shell deals 1.0 × 10 = 10.
        FLYING_SAUCER_PLASMA_RAIN_MULTIPLIER = builder.comment("每发等离子弹的伤害倍率。")
                .defineInRange("damageMultiplier", 1.0D, 0.0D, 100.0D);
        FLYING_SAUCER_PLASMA_RAIN_COOLDOWN = builder.comment("冷却时间（tick）。")
                .defineInRange("cooldownTicks", 280, 20, 72_000);
        builder.pop();

        // Closes flying_saucer_boss; without it, heavy_mech would land inside the saucer section.
        builder.pop();

        builder.comment("重装机甲（精英）设置。新技能伤害 = 基础攻击力 × 技能倍率。").push("heavy_mech");
        HEAVY_MECH_MAX_HEALTH = builder.comment("最大生命值，仅对新生成的机甲生效。").defineInRange("maxHealth", 180.0D, 1.0D, 1_000_000.0D);
        HEAVY_MECH_ATTACK_DAMAGE = builder.comment("基础攻击力。").defineInRange("attackDamage", 8.0D, 0.0D, 10_000.0D);
        // With defaults each missile deals 1.5 × 8 = 12.
        builder.push("orbital_barrage");
        HEAVY_MECH_ORBITAL_BARRAGE = builder.comment("是否启用轨道导弹齐射：向天发射导弹，在目标周围标记警示圈后集中轰炸。").define("enabled", true);
        HEAVY_MECH_ORBITAL_BARRAGE_MULTIPLIER = builder.comment("每枚落弹的伤害倍率。").defineInRange("damageMultiplier", 1.5D, 0.0D, 100.0D);
        HEAVY_MECH_ORBITAL_BARRAGE_COOLDOWN = builder.comment("冷却时间（tick）。").defineInRange("cooldownTicks", 260, 20, 72_000);
        builder.pop();
        builder.push("rocket_charge");
        HEAVY_MECH_ROCKET_CHARGE = builder.comment("是否启用火箭冲撞：蓄力后沿地面警示线高速冲刺。").define("enabled", true);
        // With defaults the charge deals 1.4 × 8 = 11.2, and the 60% wall shockwave from the text
        // is 6.72.
        HEAVY_MECH_ROCKET_CHARGE_MULTIPLIER = builder.comment("冲撞伤害倍率，撞墙震波为其 60%。").defineInRange("damageMultiplier", 1.4D, 0.0D, 100.0D);
        HEAVY_MECH_ROCKET_CHARGE_COOLDOWN = builder.comment("冷却时间（tick）。").defineInRange("cooldownTicks", 200, 20, 72_000);
        builder.pop();
        builder.push("overload");
        HEAVY_MECH_OVERLOAD = builder.comment("是否启用核心过载阶段：血量降到阈值时释放 EMP 冲击波并进入过载状态。").define("enabled", true);
        // With defaults the overload starts at 0.5 × 180 = 90 health, and the pulse deals 1.2 × 8
        // = 9.6.
        HEAVY_MECH_OVERLOAD_HEALTH_RATIO = builder.comment("触发阈值，按最大生命值百分比计算（0.5 = 半血）。").defineInRange("healthRatio", 0.5D, 0.0D, 1.0D);
        HEAVY_MECH_OVERLOAD_PULSE_MULTIPLIER = builder.comment("EMP 冲击波伤害倍率。").defineInRange("pulseDamageMultiplier", 1.2D, 0.0D, 100.0D);
        HEAVY_MECH_OVERLOAD_DURATION = builder.comment("过载状态持续时间（tick），期间移速提升、技能冷却缩短。").defineInRange("durationTicks", 400, 20, 72_000);
        builder.pop();
        // Two pops are needed here, one for overload and one for heavy_mech itself.
        builder.pop();

        builder.comment("机械坦克（精英）设置。新技能伤害 = 基础攻击力 × 技能倍率。").push("mechanical_tank");
        MECHANICAL_TANK_MAX_HEALTH = builder.comment("最大生命值，仅对新生成的坦克生效。").defineInRange("maxHealth", 105.0D, 1.0D, 1_000_000.0D);
        MECHANICAL_TANK_ATTACK_DAMAGE = builder.comment("基础攻击力。").defineInRange("attackDamage", 6.0D, 0.0D, 10_000.0D);
        builder.push("railgun");
        MECHANICAL_TANK_RAILGUN = builder.comment("是否启用电磁轨道炮：蓄能并用激光锁定后发射贯穿光束。").define("enabled", true);
        // With defaults the beam deals 2.4 × 6 = 14.4, and each mortar bomblet below deals 1.3 × 6
        // = 7.8.
        MECHANICAL_TANK_RAILGUN_MULTIPLIER = builder.comment("贯穿光束伤害倍率。").defineInRange("damageMultiplier", 2.4D, 0.0D, 100.0D);
        MECHANICAL_TANK_RAILGUN_COOLDOWN = builder.comment("冷却时间（tick）。").defineInRange("cooldownTicks", 220, 20, 72_000);
        builder.pop();
        builder.push("cluster_mortar");
        MECHANICAL_TANK_CLUSTER_MORTAR = builder.comment("是否启用集束迫击炮：高抛子母弹，在目标周围连环落弹。").define("enabled", true);
        MECHANICAL_TANK_CLUSTER_MORTAR_MULTIPLIER = builder.comment("每枚子弹的伤害倍率。").defineInRange("damageMultiplier", 1.3D, 0.0D, 100.0D);
        MECHANICAL_TANK_CLUSTER_MORTAR_COOLDOWN = builder.comment("冷却时间（tick）。").defineInRange("cooldownTicks", 240, 20, 72_000);
        builder.pop();
        builder.push("aegis_shield");
        MECHANICAL_TANK_SHIELD = builder.comment("是否启用能量护盾阶段：血量降到阈值时展开护盾，结束时爆裂产生冲击波。").define("enabled", true);
        // With defaults the shield thresholds fall at 0.5 × 105 = 52.5 health and 0.25 × 105 =
        // 26.25 health.
        MECHANICAL_TANK_SHIELD_FIRST_RATIO = builder.comment("第一次展开阈值，按最大生命值百分比计算。").defineInRange("firstHealthRatio", 0.5D, 0.0D, 1.0D);
        MECHANICAL_TANK_SHIELD_SECOND_RATIO = builder.comment("第二次展开阈值，按最大生命值百分比计算，设为 0 关闭第二次。").defineInRange("secondHealthRatio", 0.25D, 0.0D, 1.0D);
        MECHANICAL_TANK_SHIELD_DURATION = builder.comment("护盾持续时间（tick）。").defineInRange("durationTicks", 160, 20, 72_000);
        // With the default 0.6 reduction, a 10-damage hit during the shield leaves 4, and the
        // burst deals 1.0 × 6 = 6.
        MECHANICAL_TANK_SHIELD_REDUCTION = builder.comment("护盾期间的减伤比例（0.6 = 减免 60%）。").defineInRange("damageReduction", 0.6D, 0.0D, 1.0D);
        MECHANICAL_TANK_SHIELD_BURST_MULTIPLIER = builder.comment("护盾爆裂冲击波伤害倍率。").defineInRange("burstDamageMultiplier", 1.0D, 0.0D, 100.0D);
        builder.pop();
        builder.pop();

        // SPEC is assigned last, after every value has been defined on the builder, so the built
        // spec contains all of them.
        SPEC = builder.build();
    }

    /**
     * A private constructor, because the class only holds static handles and helpers and is never
     * instantiated.
     */
    private MechafaunaConfig() {}

    /**
     * 读取飞碟最大生命值；配置未加载时给出默认值 300。
     */
    public static double flyingSaucerMaxHealth() {
        // The IntValue yields an Integer that is unboxed and widened, so the default 300 comes
        // back as 300.0.
        return get(FLYING_SAUCER_MAX_HEALTH);
    }

    /**
     * 安全读取配置值；配置未加载时回退到默认值。
     */
    public static <T> T get(final ModConfigSpec.ConfigValue<T> value) {
        // A server config is loaded only once a server has started. Before that, for example
        // during startup registration, isLoaded() is false, and the default passed to define or
        // defineInRange is returned instead of any value from the file.
        return SPEC.isLoaded() ? value.get() : value.getDefault();
    }
}
