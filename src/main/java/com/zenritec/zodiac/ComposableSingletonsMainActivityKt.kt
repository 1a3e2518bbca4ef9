@file:Suppress("unused")

package com.zenritec.zodiac

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable lambdas that capture nothing and are reused across recompositions.
internal object ComposableSingletonsMainActivityKt {
    /**
     * Same content as continueWatchLabel but a separate instance, so editing one leaves the
     * other unchanged. maxLines = 1 clips a long label rather than wrapping it.
     */
    val detailsWatchLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "REGARDER",
            color = Color.Black,
            fontWeight = FontWeight.Bold,
            fontSize = 12.sp,
            maxLines = 1
        )
    }

    /**
     * Duplicates resumeCloseLabel. The RowScope receiver means it only fits Row-scoped slots
     * such as button content.
     */
    val detailsCloseLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "FERMER",
            color = Color.Black,
            fontWeight = FontWeight.Bold
        )
    }

    val titleSearchPlaceholder: @Composable () -> Unit = {
        Text("Entrez un titre...", color = Color.Gray)
    }

    val titleSearchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = "Rechercher",
            tint = Accent,
            modifier = Modifier.size(20.dp)
        )
    }

    val subCategorySearchPlaceholder: @Composable () -> Unit = {
        Text("Entrez un nom...", color = Color.Gray)
    }

    val subCategorySearchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = "Rechercher une sous-catégorie",
            tint = Accent,
            modifier = Modifier.size(20.dp)
        )
    }

    val resumeCloseLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "FERMER",
            color = Color.Black,
            fontWeight = FontWeight.Bold
        )
    }

    val continueWatchLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "REGARDER",
            color = Color.Black,
            fontWeight = FontWeight.Bold,
            fontSize = 12.sp,
            maxLines = 1
        )
    }

    val playLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "▶ JOUER",
            color = Color.Black,
            fontWeight = FontWeight.Bold
        )
    }

    val closePlayerLabel: @Composable () -> Unit = {
        Text("X", color = Color.White, fontWeight = FontWeight.Bold)
    }

    val removeRecentLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "✕ RETIRER",
            color = Color.White,
            fontWeight = FontWeight.Bold,
            fontSize = 9.sp
        )
    }

    /**
     * A null contentDescription leaves this icon without a spoken label for accessibility
     * services.
     */
    val searchToggleIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            tint = Accent
        )
    }

    val watchBadge: @Composable () -> Unit = {
        Text(
            "REGARDER",
            color = Color.Black,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp)
        )
    }

    val appContent: @Composable () -> Unit = {
        ZIptvApp()
    }

    val emptyIcon: @Composable () -> Unit = {
    }

    /**
     * Root content: a dark theme whose background matches the Surface below. screenSurface is
     * read only when this lambda runs, after the object has finished initializing, so its later
     * declaration is fine; reading it directly in an initializer placed above it would get null.
     */
    val themedContent: @Composable () -> Unit = {
        MaterialTheme(
            colorScheme = darkColorScheme(background = Color(0xFF0B0F19)),
            content = screenSurface
        )
    }

    /**
     * Fills the whole screen with the theme's background colour, so the app never shows a
     * different backdrop.
     */
    val screenSurface: @Composable () -> Unit = {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = Color(0xFF0B0F19),
            content = appContent
        )
    }
}
