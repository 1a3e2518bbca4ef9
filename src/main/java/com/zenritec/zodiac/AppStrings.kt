/*
 * Holds every user-visible label as three fixed key-to-text tables, one per language, and resolves
 * a key for a requested language through get. A caller passes a key and an AppLanguage. get
 * selects that language's table, then falls back to the French table and finally to the key
 * itself, so a lookup never yields null. The tables are built once when the singleton is first
 * accessed and never change afterward, so lookups share no mutable state and need no call order.
 */
package com.zenritec.zodiac

/**
 * Kotlin object, so one instance and its three maps are shared by every caller, and get can be
 * called without a Context or any setup.
 */
object AppStrings {
    /**
     * French labels, which are also the second step of the fallback in get, so a key added here
     * first already shows French text in every language until it is translated. In a mapOf call a
     * repeated key keeps only its last pair, so duplicating a key replaces the earlier text
     * without any warning.
     */
    private val fr = mapOf(
        "app_name" to "Zodiac",
        "activation_title" to "ACTIVATION DE L'ABONNEMENT",
        "activation_sub" to "Entrez votre code d'activation",
        "activation_code_label" to "Code d'activation",
        "activate_btn" to "ACTIVER",
        "restore_btn" to "RESTORE",
        "settings" to "PARAMÈTRES",
        "settings_sub" to "INFORMATIONS APPAREIL",
        "sub_details" to "DÉTAILS DE L'ABONNEMENT",
        "model_name" to "Nom du Modèle",
        "mac_address" to "Adresse MAC",
        "serial_num" to "Numéro de Série",
        "act_code" to "Code de Connexion",
        "exp_date" to "Date d'Expiration",
        "reset_btn" to "\u26a0\ufe0f DÉCONNECTER L'ABONNEMENT",
        "sub_active" to "Abonnement Actif",
        "live_tv" to "TV EN DIRECT",
        "live_tv_sub" to "Direct & Guide EPG",
        "movies" to "FILMS VOD",
        "movies_sub" to "Cinéma, Classiques, Récents",
        "series" to "SÉRIES TV",
        "series_sub" to "Saisons Intégrales & Box Sets",
        "coran" to "CORAN",
        "coran_sub" to "القرآن الكريم • Récitations, Radios & Histoires",
        "sports" to "SPORTS",
        "sports_sub" to "Direct, Replay & Calendrier",
        "kids" to "KIDS CLUB",
        "kids_sub" to "Dessins Animés & Famille",
        "music" to "MUSIQUE & RADIO",
        "music_sub" to "Clips & Stations Audio",
        "docs" to "DOCUMENTAIRES",
        "docs_sub" to "Nature, Histoire, Science",
        "watch_now" to "WATCH NOW",
        "watch_now_sub" to "Dernières Nouveautés Films & Séries",
        "favorites" to "MES FAVORIS",
        "favorites_sub" to "Chaînes & Contenus Enregistrés",
        "continue_watching" to "CONTINUER LA LECTURE",
        "continue_sub" to "Reprendre vos programmes (max 5)",
        "sub_cat_hint" to "SOUS-CATÉGORIES",
        "channels" to "Chaînes",
        "episodes" to "ÉPISODES",
        "seasons" to "SAISONS",
        "watch" to "REGARDER FILM",
        "play" to "JOUER",
        "fullscreen" to "Plein Écran",
        "synopsis" to "Synopsis / Résumé",
        "no_favorites" to "Aucun favori enregistré.",
        "search_hint" to "Rechercher une chaîne, un film ou une série...",
        "search_title" to "RECHERCHE GLOBALE",
        "resume_title" to "Reprendre la lecture ?",
        "resume_desc" to "Vous avez déjà commencé la lecture de ce contenu.",
        "resume_at" to "Reprendre à",
        "start_over" to "Recommencer du début",
        "fav_add" to "⭐ Ajouter aux Favoris",
        "fav_remove" to "★ Retirer des Favoris",
        "explore" to "Explorer"
    )

    /**
     * English labels, listing the same keys in the same order as the French table; while the key
     * sets stay aligned, the French fallback is never reached for English.
     */
    private val en = mapOf(
        "app_name" to "Zodiac",
        "activation_title" to "SUBSCRIPTION ACTIVATION",
        "activation_sub" to "Enter your activation code",
        "activation_code_label" to "Activation Code",
        "activate_btn" to "ACTIVATE",
        "restore_btn" to "RESTORE",
        "settings" to "SETTINGS",
        "settings_sub" to "DEVICE INFORMATION",
        "sub_details" to "SUBSCRIPTION DETAILS",
        "model_name" to "Model Name",
        "mac_address" to "MAC Address",
        "serial_num" to "Serial Number",
        "act_code" to "Connection Code",
        "exp_date" to "Expiration Date",
        "reset_btn" to "\u26a0\ufe0f DISCONNECT SUBSCRIPTION",
        "sub_active" to "Subscription Active",
        "live_tv" to "LIVE TV",
        "live_tv_sub" to "Live & EPG Guide",
        "movies" to "VOD MOVIES",
        "movies_sub" to "Cinema, Classics, Recent",
        "series" to "TV SERIES",
        "series_sub" to "Full Seasons & Box Sets",
        "coran" to "HOLY QURAN",
        "coran_sub" to "القرآن الكريم • Recitations, Radios & Stories",
        "sports" to "SPORTS",
        "sports_sub" to "Live, Replay & Schedule",
        "kids" to "KIDS CLUB",
        "kids_sub" to "Cartoons & Family",
        "music" to "MUSIC & RADIO",
        "music_sub" to "Clips & Audio Stations",
        "docs" to "DOCUMENTARIES",
        "docs_sub" to "Nature, History, Science",
        "watch_now" to "WATCH NOW",
        "watch_now_sub" to "Latest Movies & Series",
        "favorites" to "MY FAVORITES",
        "favorites_sub" to "Saved Channels & Content",
        "continue_watching" to "CONTINUE WATCHING",
        "continue_sub" to "Resume your shows (max 5)",
        "sub_cat_hint" to "SUBCATEGORIES",
        "channels" to "Channels",
        "episodes" to "EPISODES",
        "seasons" to "SEASONS",
        "watch" to "WATCH MOVIE",
        "play" to "PLAY",
        "fullscreen" to "Full Screen",
        "synopsis" to "Synopsis / Plot",
        "no_favorites" to "No favorites saved.",
        "search_hint" to "Search channel, movie or series...",
        "search_title" to "GLOBAL SEARCH",
        "resume_title" to "Resume Playback?",
        "resume_desc" to "You previously watched part of this content.",
        "resume_at" to "Resume at",
        "start_over" to "Start Over",
        "fav_add" to "⭐ Add to Favorites",
        "fav_remove" to "★ Remove Favorite",
        "explore" to "Explore"
    )

    /**
     * Arabic labels, with the same key set as the other two tables. Several values mix in Latin
     * tokens such as MAC, EPG and VOD, so how they appear on screen depends on right-to-left text
     * layout around those tokens.
     */
    private val ar = mapOf(
        "app_name" to "زودياك",
        "activation_title" to "تفعيل الاشتراك",
        "activation_sub" to "أدخل رمز التفعيل الخاص بك",
        "activation_code_label" to "رمز التفعيل",
        "activate_btn" to "تفعيل",
        "restore_btn" to "استعادة",
        "settings" to "الإعدادات",
        "settings_sub" to "معلومات الجهاز",
        "sub_details" to "تفاصيل الاشتراك",
        "model_name" to "اسم الطراز",
        "mac_address" to "عنوان MAC",
        "serial_num" to "الرقم التسلسلي",
        "act_code" to "رمز التوصيل",
        "exp_date" to "تاريخ الانتهاء",
        "reset_btn" to "\u26a0\ufe0f إلغاء ربط الاشتراك",
        "sub_active" to "الاشتراك مفعل",
        "live_tv" to "البث المباشر",
        "live_tv_sub" to "القنوات ودليل EPG",
        "movies" to "أفلام VOD",
        "movies_sub" to "أحدث الأفلام والسينما",
        "series" to "مسلسلات تلفزيونية",
        "series_sub" to "المواسم الكاملة",
        "coran" to "القرآن الكريم",
        "coran_sub" to "تلاوات - إذاعات - قصص قرآنية",
        "sports" to "الرياضة",
        "sports_sub" to "مباشر وإعادات",
        "kids" to "أطفال",
        "kids_sub" to "رسوم متحركة للعائلة",
        "music" to "موسيقى وراديو",
        "music_sub" to "أغاني ومحطات",
        "docs" to "وثائقيات",
        "docs_sub" to "طبيعة، تاريخ وعلوم",
        "watch_now" to "شاهد الآن",
        "watch_now_sub" to "أحدث الأفلام والمسلسلات",
        "favorites" to "المفضلة",
        "favorites_sub" to "محتواك المحفوظ",
        "continue_watching" to "متابعة المشاهدة",
        "continue_sub" to "استكمال برامجك (حد أقصى 5)",
        "sub_cat_hint" to "الأقسام الفرعية",
        "channels" to "القنوات",
        "episodes" to "الحلقات",
        "seasons" to "المواسم",
        "watch" to "مشاهدة",
        "play" to "تشغيل",
        "fullscreen" to "ملء الشاشة",
        "synopsis" to "الملخص / القصة",
        "no_favorites" to "لا توجد مفضلات محفظة.",
        "search_hint" to "بحث عن قناة، فيلم أو مسلسل...",
        "search_title" to "البحث الشامل",
        "resume_title" to "متابعة المشاهدة؟",
        "resume_desc" to "لقد شاهدت جزءاً من هذا المحتوى سابقاً.",
        "resume_at" to "المتابعة من",
        "start_over" to "البدء من البداية",
        "fav_add" to "⭐ إضافة للمفضلة",
        "fav_remove" to "★ إزالة من المفضلة",
        "explore" to "استكشاف"
    )

    /**
     * Returns the label for key in lang through a plain map lookup with two fallbacks; it does no
     * formatting, so callers get the stored text unchanged, including any leading symbol such as
     * the star in fav_add.
     */
    fun get(key: String, lang: AppLanguage): String {
        // Used as an expression, this when must cover every AppLanguage constant, so adding a
        // language fails to compile here until it is given a table.
        val map = when (lang) {
            AppLanguage.FR -> fr
            AppLanguage.EN -> en
            AppLanguage.AR -> ar
        }
        // Fallback chain: get("explore", AR) finds the Arabic text; a key present only in the
        // French table, asked for in EN, returns the French text; get("unknown", EN) finds nothing
        // in either table and returns "unknown", so a missing key shows its raw name on screen
        // instead of failing.
        return map[key] ?: fr[key] ?: key
    }
}
