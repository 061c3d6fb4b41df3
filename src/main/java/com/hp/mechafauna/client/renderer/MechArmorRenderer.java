package com.hp.mechafauna.client.renderer;

import com.hp.mechafauna.client.model.MechArmorModel;
import com.hp.mechafauna.item.MechArmorItem;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

/**
 * GeckoLib armour renderer for every mech armour piece; GeckoLib shows the bones of the worn slot.
 */
public final class MechArmorRenderer extends GeoArmorRenderer<MechArmorItem> {
    /**
     * One renderer serves every slot; MechArmorModel supplies the shared model.
     */
    public MechArmorRenderer() {
        super(new MechArmorModel());
    }
}
