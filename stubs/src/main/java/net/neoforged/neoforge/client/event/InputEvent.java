// Stand-in for NeoForge's InputEvent: plain, written from the mod's callers.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Fired on the game bus for raw input. */
public abstract class InputEvent extends Event {
    protected InputEvent() {
    }

    /** A mouse button went down (GLFW_PRESS) or up (GLFW_RELEASE). */
    public abstract static class MouseButton extends InputEvent {
        private final int button;
        private final int action;
    
        protected MouseButton(int button, int action) {
            this.button = button;
            this.action = action;
            }

        public int getButton() {
            return button;
        }

        public int getAction() {
            return action;
        }

        /** Before the game handles the button; cancelling keeps the game from seeing it. */
        public static class Pre extends MouseButton implements ICancellableEvent {
            public Pre(int button, int action) {
                super(button, action);
            }
        }

        /** After the game handled the button. */
        public static class Post extends MouseButton {
            public Post(int button, int action) {
                super(button, action);
            }
        }
    }
}
