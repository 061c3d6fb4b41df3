// Stand-in for Minecraft's client entry point: the stand-in game (mod loading, a flat world, one player, typed commands).
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * One process playing the client and its integrated server. {@link #boot} loads the mods (once),
 * loads the SERVER configs from run/serverconfig, makes the flat world with the player at 0,0,0
 * in survival; {@link #run} executes one command line and returns what it printed.
 */
public class Main {
    public ServerLevel level;
    public LocalPlayer player;
    /** What booting printed (mods, registries, config, world). */
    public String bootLog;
    private final StringBuilder out = new StringBuilder();

    /**
     * In this stub, unlike Minecraft's real client entry point, which parses launch options and
     * opens the game window, main boots a windowless world from the run directory, prints the boot
     * log, then runs one text command per input line and prints what each command printed.
     */
    public static void main(String[] args) throws IOException {
        Main game = boot(Path.of("run"));
        System.out.print(game.bootLog);
        // When a first argument is given it names a UTF-8 command file; otherwise commands are
        // read from standard input until it ends.
        BufferedReader in = args.length > 0
                ? Files.newBufferedReader(Path.of(args[0]), StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        try (in) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                // Lines that are blank, or that start with # once trimmed, never reach run; every
                // other line is echoed after "> " before its output.
                if (!line.isBlank() && !line.strip().startsWith("#")) {
                    System.out.println("> " + line.strip());
                    System.out.print(game.run(line));
                }
            }
        }
    }

    /** Loads the mods (the first time), the SERVER config and a new flat world with its player. */
    public static Main boot(Path runDir) {
        Main game = new Main();
        List<String> loading = ModLoader.load(Dist.CLIENT);
        loading.forEach(game::println);
        if (!loading.isEmpty()) {
            Minecraft.getInstance().loadClient().forEach(game::println);
        }
        for (ModContainer mod : ModLoader.getMods()) {
            for (ModConfig config : mod.getConfigs()) {
                if (config.getType() == ModConfig.Type.SERVER) {
                    game.println("config " + config.getFileName() + ": " + config.load(runDir.resolve("serverconfig")));
                }
            }
        }
        game.level = new ServerLevel();
        game.player = Minecraft.getInstance().startGame(game.level);
        game.player.moveTo(0.0, 0.0, 0.0, 0.0F, 0.0F);
        game.player.setGameMode(GameType.SURVIVAL);
        game.level.addFreshEntity(game.player);
        NetworkRegistry.setPlayer(() -> game.player);
        game.println("world: flat, player #" + game.player.getId() + " at 0 0 0 in survival; mods "
                + ModLoader.getMods().stream().map(ModContainer::getModId).toList());
        game.bootLog = game.takeOutput();
        return game;
    }

    /** Runs one command line; returns what it printed. A bad command prints an error line. */
    public String run(String line) {
        Args args = new Args(line.strip().split("\\s+"));
        try {
            execute(args);
        } catch (RuntimeException e) {
            println("error: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
        }
        return takeOutput();
    }

    public void println(String text) {
        out.append(text).append('\n');
    }

    private String takeOutput() {
        String text = out.toString();
        out.setLength(0);
        return text;
    }

    private void execute(Args a) {
        switch (a.name()) {
            case "summon" -> summon(a);
            case "give" -> give(item(a.get(1)), a.size() > 2 ? a.integer(2) : 1);
            case "equip" -> equip(a);
            case "tp" -> {
                player.teleportTo(a.number(1), a.number(2), a.number(3));
                println("player at " + pos(player));
            }
            case "look" -> {
                player.setYRot((float) a.number(1));
                player.setXRot((float) a.number(2));
                player.setYHeadRot(player.getYRot());
                player.setYBodyRot(player.getYRot());
                println("player looks yaw " + player.getYRot() + " pitch " + player.getXRot());
            }
            case "gamemode" -> {
                GameType mode = switch (a.get(1)) {
                    case "creative" -> GameType.CREATIVE;
                    case "survival" -> GameType.SURVIVAL;
                    default -> throw new IllegalArgumentException("unknown game mode " + a.get(1));
                };
                player.setGameMode(mode);
                println("game mode " + a.get(1));
            }
            case "use" -> use(a.size() > 1 ? a.integer(1) : -1);
            case "useon" -> {
                Direction face = Direction.byName(a.get(4));
                if (face == null) {
                    throw new IllegalArgumentException("unknown face " + a.get(4) + " (up, down, north, south, east, west)");
                }
                useOn(new BlockPos(a.integer(1), a.integer(2), a.integer(3)), face);
            }
            case "interact" -> {
                Entity target = entity(a.get(1));
                InteractionResult result = player.interactOn(target, InteractionHand.MAIN_HAND);
                println("interact " + describe(target) + ": " + result);
            }
            case "sneak" -> {
                player.setShiftKeyDown(a.choice(1, "off", "on"));
                println("sneaking " + player.isShiftKeyDown());
            }
            case "key" -> {
                println(Minecraft.getInstance().key(a.get(1), a.choice(2, "release", "press")));
            }
            case "anvil" -> anvil(item(a.get(1)), item(a.get(2)));
            case "tick" -> {
                int n = a.size() > 1 ? a.integer(1) : 1;
                int before = entityCount();
                for (int i = 0; i < n; i++) {
                    tick();
                }
                println("ticked " + n + " (game time " + level.getGameTime() + ", entities " + before + " -> " + entityCount() + ")");
            }
            case "list" -> list();
            case "inv" -> inventory();
            case "tooltip" -> tooltip(item(a.get(1)));
            case "hurt" -> {
                Entity target = entity(a.get(1));
                DamageSource source = a.size() > 3 ? level.damageSources().source(
                        ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.parse(a.get(3)))) : level.damageSources().generic();
                boolean hurt = target.hurt(source, (float) a.number(2));
                println("hurt " + describe(target) + ": " + (hurt ? "took damage" : "no damage") + health(target));
            }
            case "reload" -> reload();
            case "tabs" -> tabs();
            case "render" -> Minecraft.getInstance().render().forEach(this::println);
            case "hud" -> Minecraft.getInstance().hud().forEach(this::println);
            case "music" -> println(Minecraft.getInstance().music());
            case "particles" -> Minecraft.getInstance().particles().forEach(this::println);
            default -> throw new IllegalArgumentException("unknown command '" + a.name() + "'");
        }
    }

    /** One game tick: the client tick events around the world's tick. */
    public void tick() {
        Minecraft.getInstance().tick(level::tick);
    }

    // --- commands ---

    private void summon(Args a) {
        EntityType<?> type = lookup(BuiltInRegistries.ENTITY_TYPE, a.get(1), "entity type");
        if (!type.canSummon()) {
            throw new IllegalArgumentException(type + " cannot be summoned");
        }
        Entity entity = type.create(level);
        if (entity == null) {
            throw new IllegalArgumentException(type + " cannot be created");
        }
        entity.moveTo(a.number(2), a.number(3), a.number(4), 0.0F, 0.0F);
        if (!level.addFreshEntity(entity)) {
            throw new IllegalStateException("the world refused " + type);
        }
        println("summoned " + describe(entity) + " at " + pos(entity));
    }

    /** The stack goes to the main hand; what was there moves into the inventory. */
    private void give(Item item, int count) {
        ItemStack held = player.getMainHandItem();
        if (!held.isEmpty()) {
            player.getInventory().add(held);
        }
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
        println("gave " + player.getMainHandItem() + " (main hand)");
    }

    private void equip(Args a) {
        EquipmentSlot slot = EquipmentSlot.byName(a.get(1));
        player.setItemSlot(slot, new ItemStack(item(a.get(2))));
        println("equipped " + player.getItemBySlot(slot) + " in " + slot.getName());
    }

    /** Use the main-hand item; while it is being used, hold it {@code ticks} ticks (or to the end) and release. */
    private void use(int ticks) {
        ItemStack stack = player.getMainHandItem();
        if (stack.isEmpty()) {
            throw new IllegalStateException("nothing in the main hand");
        }
        Item item = stack.getItem();
        int before = entityCount();
        InteractionResultHolder<ItemStack> result = stack.use(level, player, InteractionHand.MAIN_HAND);
        if (result.getObject() != stack) {
            player.setItemInHand(InteractionHand.MAIN_HAND, result.getObject());
        }
        println("use " + item + ": " + result.getResult() + newEntities(before));
        if (!player.isUsingItem()) {
            return;
        }
        int held = 0;
        int limit = ticks >= 0 ? ticks : player.getUseItemRemainingTicks();
        while (held < limit && player.isUsingItem()) {
            tick();
            held++;
        }
        if (player.isUsingItem()) {
            player.releaseUsingItem();
            println("held " + held + " ticks, released" + newEntities(before));
        } else {
            println("held " + held + " ticks, finished" + newEntities(before));
        }
    }

    private void useOn(BlockPos pos, Direction face) {
        ItemStack stack = player.getMainHandItem();
        Item item = stack.getItem();
        int before = entityCount();
        Vec3 hit = pos.getCenter().add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        UseOnContext context = new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos));
        InteractionResult result = stack.useOn(context);
        println("useon " + item + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " "
                + face.getName() + ": " + result + newEntities(before));
    }

    /** The left stack is the player's own (hand, armour or inventory) when there is one; the output replaces it. */
    private void anvil(Item left, Item right) {
        ItemStack base = findOwn(left);
        boolean own = base != null;
        if (!own) {
            base = new ItemStack(left);
        }
        AnvilUpdateEvent event = NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(base, new ItemStack(right), 0L));
        if (event.isCanceled() || event.getOutput().isEmpty()) {
            println("anvil " + left + " + " + right + ": no output");
            return;
        }
        ItemStack output = event.getOutput();
        println("anvil " + left + " + " + right + ": output " + output + data(output) + ", cost " + event.getCost()
                + ", material cost " + event.getMaterialCost());
        if (own) {
            replaceOwn(base, output);
        } else {
            give(output.getItem(), output.getCount());
            player.setItemInHand(InteractionHand.MAIN_HAND, output);
        }
    }

    private void tooltip(Item item) {
        ItemStack stack = findOwn(item);
        if (stack == null) {
            stack = new ItemStack(item);
        }
        for (Component line : stack.getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL)) {
            println(line.getString());
        }
    }

    private void list() {
        for (Entity entity : level.getAllEntities()) {
            StringBuilder line = new StringBuilder(describe(entity)).append(" at ").append(pos(entity)).append(health(entity));
            if (entity instanceof Mob mob && mob.getTarget() != null) {
                line.append(" target ").append(describe(mob.getTarget()));
            }
            Object action = action(entity);
            if (action != null) {
                line.append(" action ").append(action);
            }
            if (entity.getVehicle() != null) {
                line.append(" riding ").append(describe(entity.getVehicle()));
            }
            println(line.append(entity.isRemoved() ? " removed" : "").toString());
        }
    }

    private void inventory() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = player.getItemBySlot(slot);
            if (!stack.isEmpty()) {
                println(slot.getName() + ": " + stack + damage(stack) + data(stack));
            }
        }
        List<ItemStack> items = player.getInventory().items;
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty() && i != player.getInventory().selected) {
                println("slot " + i + ": " + items.get(i) + damage(items.get(i)) + data(items.get(i)));
            }
        }
        player.getCooldowns().active().forEach((item, left) -> println("cooldown " + item + ": " + left + " ticks"));
        println("health " + player.getHealth() + "/" + player.getMaxHealth());
    }

    /** Saves every entity to NBT and loads it back as a new object; unsaved kinds are gone, as after a real reload. */
    private void reload() {
        List<Entity> entities = new ArrayList<>();
        level.getAllEntities().forEach(entities::add);
        Map<Entity, UUID> vehicles = new LinkedHashMap<>();
        Map<UUID, Entity> loaded = new LinkedHashMap<>();
        for (Entity entity : entities) {
            if (entity.getVehicle() != null) {
                vehicles.put(entity, entity.getVehicle().getUUID());
            }
        }
        entities.forEach(Entity::stopRiding);
        int dropped = 0;
        for (Entity entity : entities) {
            CompoundTag tag = entity.saveWithoutId(new CompoundTag());
            if (entity == player) {
                player.load(tag);
                loaded.put(player.getUUID(), player);
                continue;
            }
            entity.discard();
            if (!entity.getType().canSerialize()) {
                dropped++;
                continue;
            }
            Entity copy = entity.getType().create(level);
            copy.load(tag);
            copy.setId(entity.getId());
            loaded.put(copy.getUUID(), copy);
        }
        level.dropRemoved();
        loaded.values().stream().filter(entity -> entity != player).forEach(level::addFreshEntity);
        vehicles.forEach((rider, vehicle) -> {
            Entity newRider = loaded.get(rider.getUUID());
            Entity mount = loaded.get(vehicle);
            if (newRider != null && mount != null) {
                newRider.startRiding(mount, true);
            }
        });
        println("reloaded " + (loaded.size() - 1) + " entities and the player from NBT" + (dropped > 0 ? ", " + dropped + " not saved" : ""));
    }

    private void tabs() {
        for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
            println("tab " + id + " \"" + tab.getDisplayName().getString() + "\" (icon " + tab.getIconItem().getItem() + "): "
                    + tab.getDisplayItems().stream().map(stack -> stack.getItem().toString()).toList());
        }
    }

    // --- lookups ---

    /** {@code x} or {@code ns:x}; a bare name is looked up in each mod's namespace first, then minecraft. */
    private static <T> T lookup(Registry<T> registry, String name, String what) {
        List<String> namespaces = new ArrayList<>();
        if (name.contains(":")) {
            namespaces.add("");
        } else {
            ModLoader.getMods().forEach(mod -> namespaces.add(mod.getModId() + ":"));
            namespaces.add("minecraft:");
        }
        for (String namespace : namespaces) {
            ResourceLocation id = ResourceLocation.tryParse(namespace + name);
            if (id != null && registry.containsKey(id)) {
                return registry.get(id);
            }
        }
        throw new IllegalArgumentException("unknown " + what + " '" + name + "'");
    }

    private static Item item(String name) {
        return lookup(BuiltInRegistries.ITEM, name, "item");
    }

    private Entity entity(String id) {
        Entity entity;
        try {
            entity = level.getEntity(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not an entity id: " + id);
        }
        if (entity == null) {
            throw new IllegalArgumentException("no entity #" + id);
        }
        return entity;
    }

    /** The player's own stack of that item: main hand, offhand, armour, then inventory; null when none. */
    private ItemStack findOwn(Item item) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (player.getItemBySlot(slot).is(item)) {
                return player.getItemBySlot(slot);
            }
        }
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(item)) {
                return stack;
            }
        }
        return null;
    }

    private void replaceOwn(ItemStack old, ItemStack replacement) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (player.getItemBySlot(slot) == old) {
                player.setItemSlot(slot, replacement);
                return;
            }
        }
        List<ItemStack> items = player.getInventory().items;
        items.set(items.indexOf(old), replacement);
    }

    // --- printing ---

    private int entityCount() {
        int n = 0;
        for (Entity ignored : level.getAllEntities()) {
            n++;
        }
        return n;
    }

    /** The entities added since there were {@code before}: each one, or a count per type when many. */
    private String newEntities(int before) {
        List<Entity> added = new ArrayList<>();
        int i = 0;
        for (Entity entity : level.getAllEntities()) {
            if (i++ >= before) {
                added.add(entity);
            }
        }
        if (added.isEmpty()) {
            return "";
        }
        if (added.size() <= 4) {
            return ", new: " + String.join(", ", added.stream().map(e -> describe(e) + " at " + pos(e)).toList());
        }
        Map<String, Integer> perType = new LinkedHashMap<>();
        added.forEach(e -> perType.merge(e.getType().toString(), 1, Integer::sum));
        return ", new: " + String.join(", ", perType.entrySet().stream().map(e -> e.getValue() + " " + e.getKey()).toList());
    }

    public static String describe(Entity entity) {
        return "#" + entity.getId() + " " + entity.getType();
    }

    public static String pos(Entity entity) {
        return String.format(Locale.ROOT, "%.2f %.2f %.2f", entity.getX(), entity.getY(), entity.getZ());
    }

    private static String health(Entity entity) {
        return entity instanceof LivingEntity living
                ? String.format(Locale.ROOT, " health %.2f/%.2f", living.getHealth(), living.getMaxHealth()) + (living.isDeadOrDying() ? " dead" : "")
                : "";
    }

    private static String damage(ItemStack stack) {
        return stack.isDamageableItem() ? " damage " + stack.getDamageValue() + "/" + stack.getMaxDamage() : "";
    }

    private static String data(ItemStack stack) {
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        return custom == null ? "" : " " + custom;
    }

    /** The mod's combat action, for entities that have one (a public no-argument getActiveAction). */
    private static Object action(Entity entity) {
        try {
            Method method = entity.getClass().getMethod("getActiveAction");
            return method.invoke(entity);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Words of one command line. */
    public record Args(String[] words) {
        public String name() {
            return words[0].toLowerCase(Locale.ROOT);
        }

        public int size() {
            return words.length;
        }

        public String get(int i) {
            if (i >= words.length) {
                throw new IllegalArgumentException("missing argument " + i + " of " + words[0]);
            }
            return words[i];
        }

        /** false for {@code no}, true for {@code yes}; anything else is an error. */
        public boolean choice(int i, String no, String yes) {
            if (!get(i).equals(no) && !get(i).equals(yes)) {
                throw new IllegalArgumentException("expected " + no + " or " + yes + ", got " + get(i));
            }
            return get(i).equals(yes);
        }

        public int integer(int i) {
            try {
                return Integer.parseInt(get(i));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("not a whole number: " + get(i));
            }
        }

        public double number(int i) {
            try {
                return Double.parseDouble(get(i));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("not a number: " + get(i));
            }
        }
    }
}
