// Stand-in for the TaCZ x Guns Lights Addon's API class: a plain stand-in, not the real class.
package starlight_lnk.tacz_x_guns_lights_addon.api;

/** The add-on's API entry; its presence is what the bridge checks. Lights are client rendering, not rebuilt. */
public final class GunsLightsAPI {
    private GunsLightsAPI() {}
}
