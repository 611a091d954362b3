/*
 * Builds the selectable light-colour menus for pool and spa lighting, one factory per light
 * family, each returning a fresh list of MenuItem entries that wrap a PoolSpaColorItem. Every
 * factory follows the same path: it creates PoolSpaColorItem values from localized string
 * resources and drawable resource ids, then wraps each in a MenuItem whose label is the item's own
 * name. No state is shared between calls, so the lists can be built in any order and as often as
 * needed. Each list starts with an "off" entry whose icon is 0, and the remaining entries differ
 * per family.
 */
package com.selrono.controlapp.services.poolspa.data

import android.content.Context
import com.selrono.controlapp.R
import com.selrono.elements.presenters.recycler.MenuItem

/**
 * Pairs a display name with a drawable resource id. The name is already resolved through the
 * Context, so it is fixed in the language active when the list was built and will not follow a
 * later locale change unless the list is regenerated. An icon of 0 is not a valid Android resource
 * id, so that entry carries no drawable.
 */
class PoolSpaColorItem(val name: String, val icon: Int) {
    /**
     * The factories live in the companion object so callers can build a menu without an instance.
     * Each needs a Context only to resolve string resources; drawable ids are compile-time
     * constants from R.
     */
    companion object {
        /**
         * Returns 15 entries: off followed by 14 colours and shows. Names and drawables come from
         * the Jandy LED resource set, while several labels match those in generateJandyColors but
         * point at different drawables.
         */
        fun generateJandyLED(context: Context): ArrayList<MenuItem<PoolSpaColorItem>> {
            // The map step turns each PoolSpaColorItem into MenuItem(name, item), so the menu
            // label and the payload name are always the same string. toCollection(ArrayList()) is
            // needed because map returns a List and the declared return type is a mutable
            // ArrayList.
            return arrayListOf(
                PoolSpaColorItem(context.getString(R.string.off), 0),
                PoolSpaColorItem(context.getString(R.string.alpine_white), R.drawable.ic_poolspa_jandy_led_alpine_white),
                PoolSpaColorItem(context.getString(R.string.sky_blue), R.drawable.ic_poolspa_jandy_led_sky_blue),
                PoolSpaColorItem(context.getString(R.string.cobalt_blue), R.drawable.ic_poolspa_jandy_led_cobalt_blue),
                PoolSpaColorItem(context.getString(R.string.caribbean_blue), R.drawable.ic_poolspa_jandy_led_caribbean_blue),
                PoolSpaColorItem(context.getString(R.string.spring_green), R.drawable.ic_poolspa_jandy_led_spring_green),
                PoolSpaColorItem(context.getString(R.string.emerald_green), R.drawable.ic_poolspa_jandy_led_emerald_green),
                PoolSpaColorItem(context.getString(R.string.emerald_rose), R.drawable.ic_poolspa_jandy_led_emerald_rose),
                PoolSpaColorItem(context.getString(R.string.magenta), R.drawable.ic_poolspa_jandy_led_magenta),
                PoolSpaColorItem(context.getString(R.string.violet), R.drawable.ic_poolspa_jandy_led_violet),
                PoolSpaColorItem(context.getString(R.string.slow_color_splash), R.drawable.ic_poolspa_jandy_led_slow_splash),
                PoolSpaColorItem(context.getString(R.string.fast_color_splash), R.drawable.ic_poolspa_jandy_led_fast_splash),
                PoolSpaColorItem(context.getString(R.string.usa), R.drawable.ic_poolspa_jandy_led_usa),
                PoolSpaColorItem(context.getString(R.string.fat_tuesday), R.drawable.ic_poolspa_jandy_led_fat_tuesday),
                PoolSpaColorItem(context.getString(R.string.disco_tech), R.drawable.ic_poolspa_jandy_led_disco_tech)
            ).map { item -> MenuItem(item.name, item) }.toCollection(ArrayList())
        }

        /**
         * Returns 12 entries: off plus 11 colours. Compared with the LED set it adds garnet red
         * and a single color splash, and drops the slow and fast splash and the three named shows.
         */
        fun generateJandyColors(context: Context): ArrayList<MenuItem<PoolSpaColorItem>> {
            // The order of entries is kept exactly as written, with off always at index 0, so any
            // caller that relates a position in this list to a light setting depends on this
            // ordering staying unchanged.
            return arrayListOf(
                PoolSpaColorItem(context.getString(R.string.off), 0),
                PoolSpaColorItem(context.getString(R.string.alpine_white), R.drawable.ic_poolspa_jandy_colors_alpine_white),
                PoolSpaColorItem(context.getString(R.string.sky_blue), R.drawable.ic_poolspa_jandy_colors_sky_blue),
                PoolSpaColorItem(context.getString(R.string.cobalt_blue), R.drawable.ic_poolspa_jandy_colors_cobalt_blue),
                PoolSpaColorItem(context.getString(R.string.caribbean_blue), R.drawable.ic_poolspa_jandy_colors_caribbean_blue),
                PoolSpaColorItem(context.getString(R.string.spring_green), R.drawable.ic_poolspa_jandy_colors_spring_green),
                PoolSpaColorItem(context.getString(R.string.emerald_green), R.drawable.ic_poolspa_jandy_colors_emerald_green),
                PoolSpaColorItem(context.getString(R.string.emerald_rose), R.drawable.ic_poolspa_jandy_colors_emerald_rose),
                PoolSpaColorItem(context.getString(R.string.magenta), R.drawable.ic_poolspa_jandy_colors_magenta),
                PoolSpaColorItem(context.getString(R.string.garnet_red), R.drawable.ic_poolspa_jandy_colors_garnet_red),
                PoolSpaColorItem(context.getString(R.string.violet), R.drawable.ic_poolspa_jandy_colors_violet),
                PoolSpaColorItem(context.getString(R.string.color_splash), R.drawable.ic_poolspa_jandy_colors_color_splash)
            ).map { item -> MenuItem(item.name, item) }.toCollection(ArrayList())
        }

        /**
         * Returns 10 entries: off plus 9, using the Pentair SAm drawables. White, green, blue and
         * magenta reuse the same string resources as other families, so renaming one of those
         * strings changes every menu that uses it.
         */
        fun generatePentairSAm(context: Context): ArrayList<MenuItem<PoolSpaColorItem>> {
            // Like the other factories, this builds a new list of freshly constructed items on
            // each call, so changes a caller makes to the returned ArrayList do not affect lists
            // built by later calls.
            return arrayListOf(
                PoolSpaColorItem(context.getString(R.string.off), 0),
                PoolSpaColorItem(context.getString(R.string.white), R.drawable.ic_poolspa_pentair_sam_white),
                PoolSpaColorItem(context.getString(R.string.light_green), R.drawable.ic_poolspa_pentair_sam_light_green),
                PoolSpaColorItem(context.getString(R.string.green), R.drawable.ic_poolspa_pentair_sam_green),
                PoolSpaColorItem(context.getString(R.string.cyan), R.drawable.ic_poolspa_pentair_sam_cyan),
                PoolSpaColorItem(context.getString(R.string.blue), R.drawable.ic_poolspa_pentair_sam_blue),
                PoolSpaColorItem(context.getString(R.string.lavender), R.drawable.ic_poolspa_pentair_sam_lavender),
                PoolSpaColorItem(context.getString(R.string.magenta), R.drawable.ic_poolspa_pentair_sam_magenta),
                PoolSpaColorItem(context.getString(R.string.light_magenta), R.drawable.ic_poolspa_pentair_sam_light_magenta),
                PoolSpaColorItem(context.getString(R.string.color_splash), R.drawable.ic_poolspa_pentair_sam_color_splash)
            ).map { item -> MenuItem(item.name, item) }.toCollection(ArrayList())
        }

        /**
         * Returns 13 entries: off plus 12, using the Pentair IntelliBrite drawables. The first
         * five after off are named shows and the rest are fixed colours.
         */
        fun generatePentairIntelliBrite(context: Context): ArrayList<MenuItem<PoolSpaColorItem>> {
            // The label for the second entry comes from the sam string resource, the same key
            // family as generatePentairSAm, but the icon is the IntelliBrite drawable for that
            // entry.
            return arrayListOf(
                PoolSpaColorItem(context.getString(R.string.off), 0),
                PoolSpaColorItem(context.getString(R.string.sam), R.drawable.ic_poolspa_pentair_intellibrite_sam),
                PoolSpaColorItem(context.getString(R.string.party), R.drawable.ic_poolspa_pentair_intellibrite_party),
                PoolSpaColorItem(context.getString(R.string.romance), R.drawable.ic_poolspa_pentair_intellibrite_romance),
                PoolSpaColorItem(context.getString(R.string.caribbean), R.drawable.ic_poolspa_pentair_intellibrite_caribbean),
                PoolSpaColorItem(context.getString(R.string.american), R.drawable.ic_poolspa_pentair_intellibrite_american),
                PoolSpaColorItem(context.getString(R.string.california_sunset), R.drawable.ic_poolspa_pentair_intellibrite_cal_sunset),
                PoolSpaColorItem(context.getString(R.string.royal), R.drawable.ic_poolspa_pentair_intellibrite_royal),
                PoolSpaColorItem(context.getString(R.string.blue), R.drawable.ic_poolspa_pentair_intellibrite_blue),
                PoolSpaColorItem(context.getString(R.string.green), R.drawable.ic_poolspa_pentair_intellibrite_green),
                PoolSpaColorItem(context.getString(R.string.red), R.drawable.ic_poolspa_pentair_intellibrite_red),
                PoolSpaColorItem(context.getString(R.string.white), R.drawable.ic_poolspa_pentair_intellibrite_white),
                PoolSpaColorItem(context.getString(R.string.magenta), R.drawable.ic_poolspa_pentair_intellibrite_magenta)
            ).map { item -> MenuItem(item.name, item) }.toCollection(ArrayList())
        }

        /**
         * Returns 13 entries: off plus 12, using the Hayward CL naming. Every entry after off is a
         * named colour or show rather than a plain colour name.
         */
        fun generateHaywardCL(context: Context): ArrayList<MenuItem<PoolSpaColorItem>> {
            // Each item's icon is taken directly from the drawable id given here, so changing an
            // id in this list changes only the icon shown for that entry in this menu.
            return arrayListOf(
                PoolSpaColorItem(context.getString(R.string.off), 0),
                PoolSpaColorItem(context.getString(R.string.voodoo_lounge), R.drawable.ic_poolspa_hayward_cl_voodoo_lounge),
                PoolSpaColorItem(context.getString(R.string.deep_blue_sea), R.drawable.ic_poolspa_hayward_cl_deep_blue_sea),
                PoolSpaColorItem(context.getString(R.string.afternoon_skies), R.drawable.ic_poolspa_hayward_cl_afternoon_skies),
                PoolSpaColorItem(context.getString(R.string.emerald), R.drawable.ic_poolspa_hayward_cl_emerald),
                PoolSpaColorItem(context.getString(R.string.sangria), R.drawable.ic_poolspa_hayward_cl_sangria),
                PoolSpaColorItem(context.getString(R.string.cloud_white), R.drawable.ic_poolspa_hayward_cl_cloud_white),
                PoolSpaColorItem(context.getString(R.string.twilight), R.drawable.ic_poolspa_hayward_cl_twilight),
                PoolSpaColorItem(context.getString(R.string.tranquility), R.drawable.ic_poolspa_hayward_cl_tranquility),
                PoolSpaColorItem(context.getString(R.string.gemstone), R.drawable.ic_poolspa_hayward_cl_gemstone),
                PoolSpaColorItem(context.getString(R.string.usa), R.drawable.ic_poolspa_hayward_cl_usa),
                PoolSpaColorItem(context.getString(R.string.mardi_gras), R.drawable.ic_poolspa_jandy_led_violet),
                PoolSpaColorItem(context.getString(R.string.cool_cabaret), R.drawable.ic_poolspa_pentair_intellibrite_red)
            ).map { item -> MenuItem(item.name, item) }.toCollection(ArrayList())
        }
    }
}
