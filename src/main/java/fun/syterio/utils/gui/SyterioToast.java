/*
 * Implements class_368 to show a notification with a background sprite, an icon, the fixed name
 * "Syterio Utils" and the given text. The text is split once, at construction, by method_1728 with
 * 250. The resulting rows decide both the drawn lines and the size that method_29049 and
 * method_29050 report. method_61989 switches wantedVisibility by elapsed time, and method_61988
 * returns it.
 */
package fun.syterio.utils.gui;

import fun.syterio.utils.ShbuClient;

import java.awt.Color;
import java.util.List;

import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_368;
import net.minecraft.class_374;
import net.minecraft.class_5481;

import org.jetbrains.annotations.NotNull;

public class SyterioToast implements class_368 {
    private static final class_2561 NAME = class_2561.method_43470("Syterio Utils");
    private static final class_2960 TOAST = ShbuClient.id("shb_toast");
    private static final class_2960 SYTERIO = ShbuClient.id("syterio");
    /**
     * Starts as field_2210 and changes only in method_61989.
     */
    private class_368.class_369 wantedVisibility;
    private boolean updateToast;
    private final class_310 minecraft;
    /**
     * Read once in the constructor, so later changes to the option do not affect a toast already
     * created.
     */
    private final double notificationDisplayTimeMultiplier;
    private final List<class_5481> text;
    private final int nameWidth;

    public SyterioToast(String text) {
        this(class_2561.method_43470(text));
    }

    public SyterioToast(class_2561 text) {
        this.text = class_310.method_1551().field_1772.method_1728(text, 250);
        this.wantedVisibility = class_368.class_369.field_2210;
        this.minecraft = class_310.method_1551();
        this.notificationDisplayTimeMultiplier = minecraft.field_1690.method_48191().method_41753();
        this.nameWidth = minecraft.field_1772.method_27525(NAME);
    }

    @NotNull
    @Override
    public class_368.class_369 method_61988() {
        return wantedVisibility;
    }

    // Stays visible for 5 seconds, scaled by the notification display time option
    @Override
    public void method_61989(class_374 manager, long time) {
        // With a multiplier of 1.5 the switch to field_2209 happens once time reaches 7500.
        this.wantedVisibility = time < 5000.0 * this.notificationDisplayTimeMultiplier ? class_368.class_369.field_2210 : class_368.class_369.field_2209;
    }

    @Override
    public void method_1986(class_332 context, class_327 textRenderer, long startTime) {
        // The background fills the reported width and a height three less than method_29050
        // returns.
        context.method_52706(class_10799.field_56883, TOAST, 0, 0, method_29049(), method_29050() - 3);
        context.method_52706(class_10799.field_56883, SYTERIO, 6, 6, 20, 20);
        context.method_51439(textRenderer, NAME, 30, 6, Color.WHITE.getRGB(), true);
        // Rows start at y 18, 12 apart, so the third row is drawn at 42.
        for (var i = 0; i < text.size(); i++) context.method_51430(textRenderer, text.get(i), 30, 18 + i * 12, -1, true);
    }

    private static int getWidth(class_2561 text, class_327 textRenderer) {
        return 30 + textRenderer.method_27525(text) + 7;
    }

    @Override
    public int method_29049() {
        var leftPadding = 30;
        var textPadding = 8;
        // Widest text row, or 0 when there are no rows.
        var maxTextWidth = text.stream().mapToInt(minecraft.field_1772::method_30880).max().orElse(0);
        var maxNameWidth = minecraft.field_1772.method_27525(NAME);
        // A widest row of 120 and a name of 70 give 30 + 120 + 8 = 158.
        return leftPadding + Math.max(maxTextWidth, maxNameWidth) + textPadding;
    }

    @Override
    public int method_29050() {
        var topPadding = 6;
        var nameHeight = 10;
        var spacing = 2;
        var textHeight = text.size() * 12;
        var bottomPadding = 6;
        // One row gives 6 + 10 + 2 + 12 + 6 = 36. With no rows the sum is 24, so the 32 minimum
        // applies.
        return Math.max(32, topPadding + nameHeight + spacing + textHeight + bottomPadding);
    }
}
