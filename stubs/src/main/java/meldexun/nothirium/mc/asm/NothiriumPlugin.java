// Stand-in for Nothirium's core plugin: only its presence matters; the launcher shows it when nothirium is installed.
package meldexun.nothirium.mc.asm;

public class NothiriumPlugin {
}
