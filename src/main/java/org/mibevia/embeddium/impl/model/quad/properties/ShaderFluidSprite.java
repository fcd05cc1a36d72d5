package org.mibevia.embeddium.impl.model.quad.properties;

import java.util.Locale;

public enum ShaderFluidSprite {
  NONE,
  WATER,
  LAVA;

  public static ShaderFluidSprite classify(String spriteName) {
    if (spriteName == null)
      return NONE;

    // Locale.ROOT keeps lowercasing independent of the default locale; for example,
    // "Minecraft:Blocks\\Water_Still" becomes "minecraft:blocks/water_still".
    String name = spriteName.toLowerCase(Locale.ROOT).replace('\\', '/');
    if (name.equals("farmers_future_delight:blocks/modern_water_still")
        || name.equals("farmers_future_delight:blocks/modern_water_flow"))
      return WATER;

    int namespaceEnd = name.indexOf(':');
    // A name without a colon is treated as the minecraft namespace, so "blocks/lava_still" gives
    // LAVA.
    String namespace = namespaceEnd < 0 ? "minecraft" : name.substring(0, namespaceEnd);
    String path = namespaceEnd < 0 ? name : name.substring(namespaceEnd + 1);
    boolean vanillaNamespace = namespace.equals("minecraft");

    // The aquaacrobatics namespace matches water only; lava matches only the minecraft namespace.
    if ((vanillaNamespace || namespace.equals("aquaacrobatics"))
        && (path.equals("blocks/water_still") || path.equals("blocks/water_flow")))
      return WATER;
    if (vanillaNamespace && (path.equals("blocks/lava_still") || path.equals("blocks/lava_flow")))
      return LAVA;

    return NONE;
  }
}
