// Stand-in for Minecraft's Minecraft (the client): plain, written from the mod's callers.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.KeybindResolver;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The client: the local player and the client's view of the world, the options and key mappings,
 * the window, the HUD and the particles. The stand-in game drives it: {@link #loadClient} once
 * after the mods loaded, {@link #startGame} for each new world, {@link #tick} each game tick,
 * {@link #key} for the key command, and the render, hud, music and particles commands.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private static final Music GAME_MUSIC = new Music(SoundEvents.MUSIC_GAME, 12000, 24000, false);
    private static final Music CREATIVE_MUSIC = new Music(SoundEvents.MUSIC_CREATIVE, 12000, 24000, false);

    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    /**
     * One fixed window with handle 1; Minecraft creates its window through GLFW.
     */
    private final Window window = new Window(1L);
    @Nullable
    private ClientPacketListener connection;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    /** The connection to the world's server; null while no world runs. */
    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    // ---- driven by the stand-in game ----

    /**
     * Once, after the mods are loaded (ModLoader.load has applied their mixins): shows key mappings
     * by their bound key, and fires the client registration events on the mod buses. Returns what
     * it did.
     */
    public List<String> loadClient() {
        List<String> log = new ArrayList<>();
        KeybindResolver.setKeyResolver(name -> () -> {
            KeyMapping mapping = options.findMapping(name);
            return mapping != null ? mapping.getKey().getDisplayName() : Component.translatable(name);
        });
        EntityRenderers.register(EntityType.PLAYER, PlayerRenderer::new);
        ModLoader.postModBus(new EntityRenderersEvent.RegisterRenderers());
        ModLoader.postModBus(new RegisterParticleProvidersEvent(particleEngine));
        ModLoader.postModBus(new RegisterKeyMappingsEvent(options));
        ModLoader.postModBus(new RegisterClientExtensionsEvent());
        for (KeyMapping mapping : options.keyMappings) {
            log.add("key mapping " + mapping.getName() + " (" + mapping.getCategory() + ") on "
                    + mapping.getKey().getDisplayName().getString());
        }
        return log;
    }

    /** A new world: the local player (who is also the server's player) joins it. */
    public LocalPlayer startGame(ServerLevel serverLevel) {
        this.level = new ClientLevel(serverLevel);
        this.player = new LocalPlayer(serverLevel);
        this.connection = new ClientPacketListener();
        this.screen = null;
        particleEngine.clearParticles();
        KeyMapping.releaseAll();
        GLFW.releaseAll(window.getWindow());
        return player;
    }

    /**
     * One game tick: ClientTickEvent.Pre, the player's input from the keys, the world's tick, the
     * particles, ClientTickEvent.Post.
     */
    public void tick(Runnable levelTick) {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (player != null) {
            player.readInput(options);
        }
        levelTick.run();
        particleEngine.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * Presses or releases a key: a key mapping's name (jump, attack, forward, fire_support, or a
     * full name like key.jump) presses the key it is bound to; left_control, left_shift, left_mouse,
     * right_mouse and single letters name raw keys. Keyboard keys go down on the window and click
     * their mappings; mouse buttons first post InputEvent.MouseButton.Pre, and only if no handler
     * cancels it reach the mappings. Returns what happened.
     */
    public String key(String name, boolean press) {
        InputConstants.Key key = keyNamed(name);
        String action = press ? "pressed" : "released";
        if (key.getType() == InputConstants.Type.MOUSE) {
            int glfwAction = press ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE;
            InputEvent.MouseButton.Pre pre = NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(key.getValue(), glfwAction));
            if (pre.isCanceled()) {
                return "mouse " + key.getDisplayName().getString() + " " + action + ": cancelled by a handler, the game did not see it";
            }
            press(key, press);
            NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(key.getValue(), glfwAction));
            return "mouse " + key.getDisplayName().getString() + " " + action + mappingsOn(key);
        }
        // Keyboard keys post no InputEvent.Key here, unlike NeoForge's client.
        GLFW.setKey(window.getWindow(), key.getValue(), press);
        press(key, press);
        return "key " + key.getDisplayName().getString() + " " + action + mappingsOn(key);
    }

    private static void press(InputConstants.Key key, boolean press) {
        KeyMapping.set(key, press);
        if (press) {
            KeyMapping.click(key);
        }
    }

    private String mappingsOn(InputConstants.Key key) {
        List<String> names = new ArrayList<>();
        for (KeyMapping mapping : options.keyMappings) {
            if (mapping.getKey() == key) {
                names.add(mapping.getName() + (mapping.isDown() ? " down" : " up"));
            }
        }
        return names.isEmpty() ? " (no key mapping)" : " (" + String.join(", ", names) + ")";
    }

    private InputConstants.Key keyNamed(String name) {
        String wanted = name.toLowerCase(Locale.ROOT).replace(' ', '_');
        for (KeyMapping mapping : options.keyMappings) {
            if (mapping.getName().equals(wanted) || mapping.getName().endsWith("." + wanted)) {
                return mapping.getKey();
            }
        }
        return switch (wanted) {
            case "left_control" -> InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_LEFT_CONTROL);
            case "left_shift" -> InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_LEFT_SHIFT);
            case "space" -> InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_SPACE);
            case "left_mouse" -> InputConstants.Type.MOUSE.getOrCreate(GLFW.GLFW_MOUSE_BUTTON_LEFT);
            case "right_mouse" -> InputConstants.Type.MOUSE.getOrCreate(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
            default -> {
                if (wanted.length() == 1 && Character.isLetterOrDigit(wanted.charAt(0))) {
                    yield InputConstants.Type.KEYSYM.getOrCreate(Character.toUpperCase(wanted.charAt(0)));
                }
                throw new IllegalArgumentException("no key or key mapping named " + name);
            }
        };
    }

    // ---- the render, hud, music and particles commands ----

    /** Renders every entity of the world; returns, per entity, what was drawn. */
    public List<String> render() {
        return levelRenderer.renderEntities(1.0F);
    }

    /** Draws the HUD's boss bars; returns the bars and every fill and text drawn. */
    public List<String> hud() {
        GuiGraphics graphics = new GuiGraphics();
        List<String> lines = new ArrayList<>(gui.renderBossOverlay(graphics));
        if (lines.isEmpty()) {
            lines.add("no boss bars");
        }
        graphics.drawn().forEach(drawn -> lines.add("  " + drawn));
        return lines;
    }

    /** Picks the music as the client does: the situation's music, then SelectMusicEvent. */
    public String music() {
        // Only creative or game music here; Minecraft also picks by screen, dimension, biome and
        // boss fight.
        Music situational = player != null && player.isCreative() ? CREATIVE_MUSIC : GAME_MUSIC;
        SelectMusicEvent event = NeoForge.EVENT_BUS.post(new SelectMusicEvent(situational));
        Music chosen = event.getMusic();
        if (chosen == null) {
            return "music: none";
        }
        return "music: " + describe(chosen) + (chosen == situational ? "" : " (chosen by a handler instead of " + describe(situational) + ")");
    }

    private static String describe(Music music) {
        return BuiltInRegistries.SOUND_EVENT.getKey(music.getEvent().value()) + ", delay " + music.getMinDelay() + ".."
                + music.getMaxDelay() + (music.replaceCurrentMusic() ? ", replaces the current music" : "");
    }

    /** The live particles and what was made. */
    public List<String> particles() {
        return particleEngine.describe();
    }
}
