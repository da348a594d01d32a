package name.modid.eye;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import software.bernie.geckolib.renderer.GeoObjectRenderer;

/**
 * Draws a player's ghoul eyes from their GhoulEyeAnimatable with the one- or two-eye model that
 * GhoulEyeModel picks.
 */
@Environment(EnvType.CLIENT)
public class GhoulEyeRenderer extends GeoObjectRenderer<GhoulEyeAnimatable> {

    public GhoulEyeRenderer() {
        super(new GhoulEyeModel());
    }
}
