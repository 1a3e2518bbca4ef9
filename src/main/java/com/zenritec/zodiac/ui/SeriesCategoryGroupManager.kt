/*
 * Turns a flat JSON array of series categories into an ordered list of SuperCategory groups, each
 * holding VirtualSubCategory entries with the category IDs they cover. getSeriesSuperCategories
 * first builds a fixed WATCH NOW group from hard-coded IDs. It then adds each later group only
 * when the private name-matching helpers find at least one category for it. The helpers read only
 * the "id", "name", "icon" and "logo" fields of each object. Nothing is stored between calls, so
 * every call rebuilds the groups from its own input.
 */
package com.zenritec.zodiac.ui

import org.json.JSONArray
import org.json.JSONObject

object SeriesCategoryGroupManager {

    /**
     * A null or empty array returns an empty list, so even WATCH NOW is left out. Otherwise the
     * groups come back in the fixed order of the numbered sections below, minus any that matched
     * nothing.
     */
    fun getSeriesSuperCategories(cats: JSONArray?): List<SuperCategory> {
        if (cats == null || cats.length() == 0) return emptyList()

        // The objects are read out once so each helper can scan a plain list many times. Under
        // org.json, getJSONObject throws JSONException when an element is not an object, and that
        // aborts the whole call.
        val catList = (0 until cats.length()).map { cats.getJSONObject(it) }
        val finalSuperCategories = mutableListOf<SuperCategory>()

        // ══════════════════════════════════════════════════════════════════
        // SUPER 1: WATCH NOW (5 categories with exact IDs)
        //   cat_2675 → Séries à jour
        //   cat_1655 → الأن عربي
        //   cat_2677 → الأن مترجم
        //   cat_4164 → الأن تركي مدبلج
        //   cat_2366 → الأن تركي مترجم
        // ══════════════════════════════════════════════════════════════════
        val watchNowSubs = listOf(
            VirtualSubCategory(
                "wn_2675",
                "Séries à jour",
                findIconForCategory(catList, 2675, "http://media.example:80/logo/cat/2675.png"),
                listOf(2675)
            ),
            VirtualSubCategory(
                "wn_1655",
                "الأن عربي",
                findIconForCategory(catList, 1655, "http://media.example:80/logo/cat/1655.png"),
                listOf(1655)
            ),
            VirtualSubCategory(
                "wn_2677",
                "الأن مترجم",
                findIconForCategory(catList, 2677, "http://media.example:80/logo/cat/2677.png"),
                listOf(2677)
            ),
            VirtualSubCategory(
                "wn_4164",
                "الأن تركي مدبلج",
                findIconForCategory(catList, 4164, "http://media.example:80/logo/cat/4164.png"),
                listOf(4164)
            ),
            VirtualSubCategory(
                "wn_2366",
                "الأن تركي مترجم",
                findIconForCategory(catList, 2366, "http://media.example:80/logo/cat/2366.png"),
                listOf(2366)
            )
        )
        // This group is added whenever the input is non-empty. Its five sub-categories point at
        // fixed IDs even when those IDs are absent from the input; in that case only the icon
        // changes, falling back to the given URL.
        finalSuperCategories.add(SuperCategory("super_watchnow", "WATCH NOW", watchNowSubs, true))

        // ══════════════════════════════════════════════════════════════════
        // SUPER 2: Séries à jour
        // ══════════════════════════════════════════════════════════════════
        val ajourIds = findIdsByExactNames(catList, "Séries à jour")
        // Exact matching means only a category whose whole trimmed name equals the query, ignoring
        // case, is picked up. If several categories share that name, all their IDs are merged into
        // the single sub-category. The icon is left as an empty string.
        if (ajourIds.isNotEmpty()) {
            finalSuperCategories.add(
                SuperCategory("super_ajour", "Séries à jour",
                    listOf(VirtualSubCategory(
                        "sub_ajour", "Séries à Jour", "", ajourIds
                    )),
                    hasVirtualCircles = false
                )
            )
        }

        // ══════════════════════════════════════════════════════════════════
        // SUPER 3: Ramadan (رمضان 2026, 2025, 2024, 2023, Archives)
        // ══════════════════════════════════════════════════════════════════
        val ramadanSubs = mutableListOf<VirtualSubCategory>()

        // The Ramadan lookups use substring matching, so a category whose name merely contains the
        // query also counts, for example one with extra text after the year.
        val ids2026 = findIdsByNames(catList, "رمضان 2026")
        if (ids2026.isNotEmpty()) ramadanSubs.add(VirtualSubCategory(
            "r2026", "رمضان 2026",
            "https://images.unsplash.com/photo-1564507592333-c60657eea523?w=300",
            ids2026
        ))

        val ids2025 = findIdsByNames(catList, "رمضان 2025")
        if (ids2025.isNotEmpty()) ramadanSubs.add(VirtualSubCategory(
            "r2025", "رمضان 2025",
            "https://images.unsplash.com/photo-1564507592333-c60657eea523?w=300",
            ids2025
        ))

        val ids2024 = findIdsByNames(catList, "رمضان 2024")
        if (ids2024.isNotEmpty()) ramadanSubs.add(VirtualSubCategory(
            "r2024", "رمضان 2024",
            "https://images.unsplash.com/photo-1564507592333-c60657eea523?w=300",
            ids2024
        ))

        // Two queries feed one sub-category. The IDs come out in the input array's order, not the
        // order of the queries.
        val ids2023 = findIdsByNames(catList, "رمضان 2023", "رمضان مصري 2023")
        if (ids2023.isNotEmpty()) ramadanSubs.add(VirtualSubCategory(
            "r2023", "رمضان 2023",
            "https://images.unsplash.com/photo-1564507592333-c60657eea523?w=300",
            ids2023
        ))

        // 2022 and 2021 are folded into one Archives entry rather than getting their own year.
        val idsOld = findIdsByNames(catList, "رمضان 2022", "رمضان 2021")
        if (idsOld.isNotEmpty()) ramadanSubs.add(VirtualSubCategory(
            "rold", "رمضان Archives",
            "https://images.unsplash.com/photo-1564507592333-c60657eea523?w=300",
            idsOld
        ))

        // The group appears only if at least one year matched. Its sub-categories keep the fixed
        // 2026-to-archives order, skipping empty years.
        if (ramadanSubs.isNotEmpty()) {
            finalSuperCategories.add(SuperCategory("super_ramadan", "Ramadan", ramadanSubs, true))
        }

        // ══════════════════════════════════════════════════════════════════
        // SUPER 4: Séries Turques (تركي مدبلج + تركي مترجم)
        // ══════════════════════════════════════════════════════════════════
        val turkDubbed = findIdsByExactNames(catList, "تركي مدبلج", "الأن تركي مدبلج")
        // Each exact-name list also includes the matching WATCH NOW category name. A category with
        // that name can therefore contribute its ID both to WATCH NOW and to this group.
        val turkSub = findIdsByExactNames(catList, "تركي مترجم", "الأن تركي مترجم")

        val turkSubs = mutableListOf<VirtualSubCategory>()
        if (turkDubbed.isNotEmpty()) turkSubs.add(VirtualSubCategory(
            "turk_d", "تركي مدبلج",
            "https://images.unsplash.com/photo-1541432901042-2d8bd64b4a9b?w=300",
            turkDubbed
        ))
        if (turkSub.isNotEmpty()) turkSubs.add(VirtualSubCategory(
            "turk_m", "تركي مترجم",
            "https://images.unsplash.com/photo-1541432901042-2d8bd64b4a9b?w=300",
            turkSub
        ))
        // The group is kept with one sub-category if only dubbed or only subtitled matched.
        if (turkSubs.isNotEmpty()) {
            finalSuperCategories.add(SuperCategory("super_turk", "Séries Turques", turkSubs, true))
        }

        // ══════════════════════════════════════════════════════════════════
        // SUPER 5: Séries Françaises
        // ══════════════════════════════════════════════════════════════════
        val frIds = findIdsByExactNames(catList,
            "Series Action", "Series Comédie", "Series Drame", "Series Crime",
            "Series Mystère", "Series Science-Fiction", "Series Documentaire",
            "Series Animation"
        )
        // All eight genre names are flattened into one sub-category with no icon.
        // hasVirtualCircles is false, as in every single-sub group below.
        if (frIds.isNotEmpty()) {
            finalSuperCategories.add(SuperCategory(
                "super_fr", "Séries Françaises",
                listOf(VirtualSubCategory("fr_all", "Séries Françaises", "", frIds)),
                hasVirtualCircles = false
            ))
        }

        // ══════════════════════════════════════════════════════════════════
        // SUPER 6: Séries Traduits (MTR — subtitled)
        // ══════════════════════════════════════════════════════════════════
        val mtrIds = findIdsByExactNames(catList,
            "مترجم Action", "مترجم Comedy", "مترجم Drama", "مترجم Crime",
            "مترجم Mystery", "مترجم Sci-Fi", "مترجم Documentary",
            "مترجم Animation"
        )
        // Same single-sub shape as the previous group, with the eight subtitled-genre names as
        // queries.
        if (mtrIds.isNotEmpty()) {
            finalSuperCategories.add(SuperCategory(
                "super_mtr", "Séries Traduits (MTR)",
                listOf(VirtualSubCategory("mtr_all", "Séries Traduits (MTR)", "", mtrIds)),
                hasVirtualCircles = false
            ))
        }

        // ══════════════════════════════════════════════════════════════════
        // SUPER 7: Séries Asiatiques (Corée, Chine, Japon, Asie)
        // ══════════════════════════════════════════════════════════════════
        val asiaIds = findIdsByExactNames(catList,
            "مسلسلات كورية", "مسلسلات صينية", "مسلسلات يابانية", "مسلسلات اسيوية"
        )
        // Four regional names collapse into one ID list, ordered as the categories appear in the
        // input.
        if (asiaIds.isNotEmpty()) {
            finalSuperCategories.add(SuperCategory(
                "super_asia", "Séries Asiatiques",
                listOf(VirtualSubCategory("asia_all", "Séries Asiatiques", "", asiaIds)),
                hasVirtualCircles = false
            ))
        }

        // ══════════════════════════════════════════════════════════════════
        // SUPER 8: Séries Arabes (عربية + تونسية + جزائرية)
        // ══════════════════════════════════════════════════════════════════
        val arabIds = findIdsByExactNames(catList,
            "مسلسلات عربية", "مسلسلات تونسية", "مسلسلات جزائرية"
        )
        // Three names are merged into one list.
        if (arabIds.isNotEmpty()) {
            finalSuperCategories.add(SuperCategory(
                "super_arab", "Séries Arabes",
                listOf(VirtualSubCategory("arab_all", "Séries Arabes", "", arabIds)),
                hasVirtualCircles = false
            ))
        }

        // ══════════════════════════════════════════════════════════════════
        // SUPER 9: MBC SHAHID
        // ══════════════════════════════════════════════════════════════════
        val shahidIds = findIdsByExactNames(catList, "MBC SHAHID")
        // A single exact query, so casing and surrounding spaces in the category name do not
        // matter.
        if (shahidIds.isNotEmpty()) {
            finalSuperCategories.add(SuperCategory(
                "super_shahid", "MBC SHAHID",
                listOf(VirtualSubCategory("shahid_all", "MBC SHAHID", "", shahidIds)),
                hasVirtualCircles = false
            ))
        }

        // ══════════════════════════════════════════════════════════════════
        // SUPER 10: Séries Religieuses (مسلسلات دينية)
        // ══════════════════════════════════════════════════════════════════
        val relIds = findIdsByExactNames(catList, "مسلسلات دينية")
        // Unlike the other single-sub groups, the sub-category title here differs from the group
        // title.
        if (relIds.isNotEmpty()) {
            finalSuperCategories.add(SuperCategory(
                "super_rel", "Séries Religieuses",
                listOf(VirtualSubCategory("rel_all", "مسلسلات دينية", "", relIds)),
                hasVirtualCircles = false
            ))
        }

        // A fresh mutable list is built on every call and returned through the read-only List
        // type.
        return finalSuperCategories
    }

    // ── Helpers ──────────────────────────────────────────────────────────

    private fun findIdsByNames(list: List<JSONObject>, vararg names: String): List<Int> {
        // Each category is tested once against all queries, so its ID appears at most once even if
        // several queries match it. Under org.json, optInt yields 0 when "id" is missing or not
        // numeric.
        return list.filter { obj ->
            val name = obj.optString("name", "")
            names.any { q ->
                name.equals(q, ignoreCase = true) || name.contains(q, ignoreCase = true)
            }
        }.map { it.optInt("id") }
    }

    /**
     * Both the category name and the query are trimmed before the case-insensitive comparison, so
     * " MBC SHAHID " equals "mbc shahid". A name that only contains the query does not match.
     */
    private fun findIdsByExactNames(list: List<JSONObject>, vararg names: String): List<Int> {
        return list.filter { obj ->
            val name = obj.optString("name", "").trim()
            names.any { q -> name.equals(q.trim(), ignoreCase = true) }
        }.map { it.optInt("id") }
    }

    private fun findIconForCategory(list: List<JSONObject>, id: Int, fallback: String): String {
        // Only the first object with this ID is used. Its "icon" is preferred, then "logo". If
        // neither is set, or no object has the ID, the fallback URL is returned.
        val obj = list.find { it.optInt("id") == id }
        val icon = obj?.let { it.optString("icon", "").ifEmpty { it.optString("logo", "") } } ?: ""
        return if (icon.isNotEmpty()) icon else fallback
    }
}
