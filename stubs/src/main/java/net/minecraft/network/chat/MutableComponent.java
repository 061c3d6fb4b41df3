// Stand-in for Minecraft 1.21.1's MutableComponent: plain, written from the mod's callers.
package net.minecraft.network.chat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    enum Kind { LITERAL, TRANSLATABLE, KEYBIND }

    private final Kind kind;
    private final String text;
    private final Object[] args;

    MutableComponent(Kind kind, String text, Object... args) {
        this.kind = kind;
        this.text = text;
        this.args = args;
    }

    /** Styles only colour the text, and the text is all {@link #getString} shows. */
    public MutableComponent withStyle(ChatFormatting... formatting) {
        return this;
    }

    @Override
    public String getString() {
        return switch (kind) {
            case LITERAL -> text;
            case KEYBIND -> KeybindResolver.resolve(text);
            case TRANSLATABLE -> format(Language.getInstance().getOrDefault(text));
        };
    }

    private String format(String pattern) {
        Matcher matcher = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement;
            if ("%".equals(matcher.group(2))) {
                replacement = "%";
            } else {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                Object arg = index >= 0 && index < args.length ? args[index] : "";
                replacement = arg instanceof Component component ? component.getString() : String.valueOf(arg);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    /**
     * Returns the displayed text. Minecraft's components print their contents, style and siblings
     * instead, so logged output differs there.
     */
    @Override
    public String toString() {
        return getString();
    }
}
