package com.zenritec.zodiac

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasSetTextAction
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivationTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnTheActivationScreen() {
        rule.onNodeWithText("ACTIVATION DE L'ABONNEMENT").assertExists()
        rule.onNodeWithText("ACTIVER").performClick()
        rule.onNodeWithText("Code d'activation invalide ou vide").assertExists()
    }
}
