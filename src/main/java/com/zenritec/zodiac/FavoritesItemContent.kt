/*
 * Renders one favorites tab as a clickable card in a lazy list. The item at the given index is a
 * triple: the first value is the tab id, the second is the label, and the third is the image
 * model. Clicking a card writes its id into the shared selectedFavTab state. Every card compares
 * itself against that state, so recomposition moves the highlight to the new card and clears it
 * from the old one. Selection tints the card and its text, while focus only adds the border.
 */
package com.zenritec.zodiac

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

/**
 * Holds the list and the shared selection, so invoke needs only an index.
 */
internal class FavoritesItemContent(
    private val items: List<Triple<String, String, String>>,
    private val selectedFavTab: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be inside items, or the lookup throws.
        val triple = items[index]
        // For example, with selectedFavTab holding "news", only the card whose first value is
        // "news" is selected.
        val isSelected = triple.first == selectedFavTab.value
        // Focus is remembered per card, starts false and is not shared.
        val isFocused = remember { mutableStateOf(false) }
        val shape = RoundedCornerShape(10.dp)
        val cardColors = CardDefaults.cardColors(
            containerColor = if (isSelected) Accent else CardColor
        )
        // The border is transparent unless the card is selected or focused.
        val modifier = Modifier
            .width(130.dp)
            .height(70.dp)
            .border(
                width = 2.dp,
                color = if (isSelected || isFocused.value) Accent else Color.Transparent,
                shape = RoundedCornerShape(10.dp)
            )
            .onFocusChanged { isFocused.value = it.isFocused }
            .clickable(onClick = { selectedFavTab.value = triple.first })
        // The container colour shows only where the cropped image leaves the card uncovered.
        Card(
            modifier = modifier,
            shape = shape,
            colors = cardColors
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                AsyncImage(
                    model = triple.third,
                    contentDescription = triple.second,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
                // A gradient darkens from the top to the bottom so the label stays readable over
                // the image.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                colors = listOf(Color.Transparent, Color(0xEC090D16))
                            )
                        )
                )
                // Selected cards switch to black text to contrast with the accent tint.
                Text(
                    text = triple.second,
                    color = if (isSelected) Color.Black else Color.White,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(6.dp)
                )
            }
        }
    }
}
