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
     * Same content as lambdaMinus236863497 but a separate instance, so editing one leaves the
     * other unchanged. maxLines = 1 clips a long label rather than wrapping it.
     */
    val lambda2040113326: @Composable RowScope.() -> Unit = {
        Text(
            text = "REGARDER",
            color = Color.Black,
            fontWeight = FontWeight.Bold,
            fontSize = 12.sp,
            maxLines = 1
        )
    }

    /**
     * Duplicates lambdaMinus1221385064. The RowScope receiver means it only fits Row-scoped slots
     * such as button content.
     */
    val lambdaMinus956183159: @Composable RowScope.() -> Unit = {
        Text(
            text = "FERMER",
            color = Color.Black,
            fontWeight = FontWeight.Bold
        )
    }

    val lambdaMinus2028994230: @Composable () -> Unit = {
        Text("Entrez un titre...", color = Color.Gray)
    }

    val lambdaMinus834019220: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = "Rechercher",
            tint = Color(0xFF00D2FF),
            modifier = Modifier.size(20.dp)
        )
    }

    val lambdaMinus732863721: @Composable () -> Unit = {
        Text("Entrez un nom...", color = Color.Gray)
    }

    val lambda560780372: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = "Rechercher une sous-catégorie",
            tint = Color(0xFF00D2FF),
            modifier = Modifier.size(20.dp)
        )
    }

    val lambdaMinus1221385064: @Composable RowScope.() -> Unit = {
        Text(
            text = "FERMER",
            color = Color.Black,
            fontWeight = FontWeight.Bold
        )
    }

    val lambdaMinus236863497: @Composable RowScope.() -> Unit = {
        Text(
            text = "REGARDER",
            color = Color.Black,
            fontWeight = FontWeight.Bold,
            fontSize = 12.sp,
            maxLines = 1
        )
    }

    val lambda129406481: @Composable RowScope.() -> Unit = {
        Text(
            text = "▶ JOUER",
            color = Color.Black,
            fontWeight = FontWeight.Bold
        )
    }

    val lambda1612288289: @Composable () -> Unit = {
        Text("X", color = Color.White, fontWeight = FontWeight.Bold)
    }

    val lambda778398103: @Composable RowScope.() -> Unit = {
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
    val lambda1589033847: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            tint = Color(0xFF00D2FF)
        )
    }

    val lambdaMinus560762784: @Composable () -> Unit = {
        Text(
            "REGARDER",
            color = Color.Black,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp)
        )
    }

    val lambdaMinus1744377218: @Composable () -> Unit = {
        ZIptvApp()
    }

    val lambdaMinus1333963730: @Composable () -> Unit = {
    }

    /**
     * Root content: a dark theme whose background matches the Surface below. lambda2087737955 is
     * read only when this lambda runs, after the object has finished initializing, so its later
     * declaration is fine; reading it directly in an initializer placed above it would get null.
     */
    val lambdaMinus944553801: @Composable () -> Unit = {
        MaterialTheme(
            colorScheme = darkColorScheme(background = Color(0xFF0B0F19)),
            content = lambda2087737955
        )
    }

    /**
     * Fills the whole screen with the theme's background colour, so the app never shows a
     * different backdrop.
     */
    val lambda2087737955: @Composable () -> Unit = {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = Color(0xFF0B0F19),
            content = lambdaMinus1744377218
        )
    }
}
