// Stand-in for Minecraft's TitleScreen: Singleplayer (creates or loads the world "New World") and
// Quit Game.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.literal("Minecraft"));
    }

    @Override
    protected void init() {
        int x = width / 2 - 100, y = height / 4 + 48;
        // Minecraft's Singleplayer button opens the world list; this stub goes straight to the
        // survival world "New World", loading it if it exists.
        addRenderableWidget(Button.builder(Component.literal("Singleplayer"), b -> {
            LevelSettings settings = new LevelSettings("New World", GameType.SURVIVAL,
                    new LevelSettings.DifficultySettings(Difficulty.NORMAL, false, false), false, WorldDataConfiguration.DEFAULT);
            minecraft.createWorldOpenFlows().createFreshLevel(settings.levelName(), settings, new WorldOptions(0L, true, false),
                    regs -> regs.lookupOrThrow(Registries.WORLD_PRESET).getOrThrow(WorldPresets.NORMAL).value().createWorldDimensions(),
                    this);
        }).bounds(x, y, 200, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Quit Game"), b -> minecraft.stop()).bounds(x, y + 24, 200, 20).build());
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        // Plain text replaces Minecraft's logo, splash text and panorama.
        g.centeredText(font, Component.literal("MINECRAFT"), width / 2, height / 4, 0xFFFFFFFF);
        g.text(font, "Minecraft " + minecraft.getLaunchedVersion(), 2, height - 10, 0xFFFFFFFF, true);
    }
}
